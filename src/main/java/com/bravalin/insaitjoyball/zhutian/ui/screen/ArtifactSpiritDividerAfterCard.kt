/*
 * Emits an InkDivider item; its body matches ArtifactSpiritDivider, so only the name differs.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

@Composable
fun LazyItemScope.ArtifactSpiritDividerAfterCard() {
    InkDivider()
}
