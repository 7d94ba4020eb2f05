/*
 * Renders the item at index as a clickable card. A click stores that target in inheritTargetState,
 * which the card content reads to show the selection.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard

@Composable
internal fun ArtifactSpiritItem(
    items: List<BondedArtifact>,
    inheritTargetState: MutableState<BondedArtifact?>,
    index: Int,
) {
    // Throws if index is outside the bounds of items.
    val target = items[index]
    val selectAction = remember(target) {
        { InheritTargetAction(target = target, inheritTargetState = inheritTargetState) }
    }
    InkCard(onClick = selectAction) {
        ArtifactSpiritCardContent(target = target, inheritTargetState = inheritTargetState)
    }
}
