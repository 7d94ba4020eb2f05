/*
 * Marks target as the chosen inheritance target by writing it into the shared state, replacing any
 * earlier choice.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.MutableState
import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact

internal fun InheritTargetAction(
    target: BondedArtifact,
    inheritTargetState: MutableState<BondedArtifact?>,
) {
    inheritTargetState.value = target
}
