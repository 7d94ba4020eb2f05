/*
 * Emits a plain InkDivider as its own lazy-list item, with no arguments or extra spacing.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

@Composable
fun LazyItemScope.ArtifactSpiritDivider() {
    InkDivider()
}
