/*
 * Wraps ArtifactSpiritEmptyHint in an InkCard so the empty-state message fills one lazy-list item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard

@Composable
fun LazyItemScope.ArtifactSpiritEmptyCard() {
    InkCard {
        ArtifactSpiritEmptyHint()
    }
}
