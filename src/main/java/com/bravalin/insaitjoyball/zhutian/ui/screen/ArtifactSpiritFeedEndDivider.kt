package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

/**
 * A standalone divider, identical to ArtifactSpiritFeedDivider and ArtifactSpiritQuickFeedDivider.
 */
@Composable
fun LazyItemScope.ArtifactSpiritFeedEndDivider() {
    InkDivider()
}
