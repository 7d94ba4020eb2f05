/*
 * Emits a single InkDivider as a lazy-list item; internal, so only this module can place it.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

@Composable
internal fun LazyItemScope.ArtifactSpiritBaseStatsDivider() {
    InkDivider()
}
