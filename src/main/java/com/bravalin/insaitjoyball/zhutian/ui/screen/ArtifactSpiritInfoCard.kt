/*
 * Wraps ArtifactSpiritInfoBody in an InkCard so it occupies a single lazy-list item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard

@Composable
fun LazyItemScope.ArtifactSpiritInfoCard() {
    InkCard {
        ArtifactSpiritInfoBody()
    }
}
