/*
 * Composes one awakening task card for a lazy-list index and wires its collect and challenge
 * actions to the view model for the shared artifact.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact

/** items(list) content lambda. */
public class AwakeningTaskItemContent(
    private val items: List<AwakeningTask>,
    private val vm: ArtifactSpiritViewModel,
    private val artifact: BondedArtifact,
) {
    @Composable
    public operator fun invoke(scope: LazyItemScope, index: Int) {
        val task = items[index]
        // Both handlers depend only on vm and artifact, not on the task, and are rebuilt only when
        // either of them changes.
        val onCollect = remember(vm, artifact) { { vm.collectAwakeningMaterial(artifact) } }
        val onChallenge = remember(vm, artifact) { { vm.completeAwakeningBattle(artifact) } }
        AwakeningTaskCard(task = task, onCollect = onCollect, onChallenge = onChallenge)
    }
}
