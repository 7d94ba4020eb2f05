/*
 * Emits a single InkDivider as an internal lazy-list item, with the same output as the other
 * divider helpers.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

@Composable
internal fun LazyItemScope.ArtifactSpiritGrowthDivider() {
    InkDivider()
}
