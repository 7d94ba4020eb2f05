/*
 * Renders the artifact spirit's awakened-state details inside an InkCard as a single lazy-list
 * item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard

@Composable
fun LazyItemScope.ArtifactSpiritAwakenedCard() {
    InkCard { ArtifactSpiritAwakenedContent() }
}
