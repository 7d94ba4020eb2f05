package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

/**
 * Same as ArtifactSpiritFeedDivider; each call emits its own separate divider.
 */
@Composable
fun LazyItemScope.ArtifactSpiritQuickFeedDivider() {
    InkDivider()
}
