/*
 * Provides the primary button that confirms inheritance from source into target. A click asks the
 * view model to inherit, then sets both dialog flags to false, closing the inherit dialog and the
 * detail view.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant

@Composable
internal fun ArtifactSpiritConfirmButton(
    vm: ArtifactSpiritViewModel,
    source: BondedArtifact,
    target: BondedArtifact,
    showInheritDialogState: MutableState<Boolean>,
    showDetailState: MutableState<Boolean>,
) {
    // The click lambda is remembered per vm, source and target, so a new pair gives a fresh action
    // instead of reusing the old one.
    val confirmAction = remember(vm, source, target) {
        {
            vm.inheritArtifact(source, target)
            showInheritDialogState.value = false
            showDetailState.value = false
        }
    }
    InkButton(text = "确认传承", onClick = confirmAction, modifier = Modifier.fillMaxWidth(), variant = InkButtonVariant.PRIMARY)
}
