/*
 * Renders a full-width primary button as a lazy-list item that awakens the given artifact through
 * the view model and then closes the awakening dialog by setting the shared flag to false.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.bravalin.insaitjoyball.zhutian.engine.artifact.ArtifactSpiritEngine
import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant

class AwakeningButtonItem(
    private val artifact: BondedArtifact,
    private val vm: ArtifactSpiritViewModel,
    private val showAwakeningDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The cost comes from the artifact's quality, is recomputed on each composition and is
        // shown in the button label.
        val cost = ArtifactSpiritEngine.awakenCost(artifact.quality)
        // Keyed on vm and artifact, so recompositions with the same pair reuse one click lambda;
        // the awakening call runs before the dialog is hidden.
        val onClick = remember(vm, artifact) {
            {
                vm.awakenArtifact(artifact)
                showAwakeningDialog.value = false
            }
        }
        InkButton(
            text = "执行觉醒（${cost}灵石）",
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            variant = InkButtonVariant.PRIMARY,
        )
    }
}
