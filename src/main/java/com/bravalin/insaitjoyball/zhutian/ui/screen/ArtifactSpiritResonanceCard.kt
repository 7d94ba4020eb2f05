/*
 * Wraps the resonance rule lines from ArtifactSpiritResonanceBody in one InkCard, forming a single
 * lazy-list item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard

@Composable
fun LazyItemScope.ArtifactSpiritResonanceCard() {
    InkCard {
        ArtifactSpiritResonanceBody()
    }
}
