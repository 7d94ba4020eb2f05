/*
 * Emits a single InkDivider as a lazy-list item; public, unlike the base-stats and growth
 * dividers.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

@Composable
fun LazyItemScope.ArtifactSpiritFeedDivider() {
    InkDivider()
}
