/*
 * Lays out an action row of two equal-width buttons that only change state owned by the caller:
 * one opens the inheritance dialog and the other asks for release confirmation. The class holds
 * the three MutableState objects it was given. Its invoke operator on LazyItemScope lets an
 * instance be called like a composable inside a lazy list item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant

private class InheritReleaseRow(
    private val inheritTarget: MutableState<BondedArtifact?>,
    private val showInheritDialog: MutableState<Boolean>,
    private val showReleaseConfirm: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The target is cleared before the dialog flag is set, so the dialog opens with no
            // target carried over from before.
            InkButton(
                text = "传承",
                onClick = { inheritTarget.value = null; showInheritDialog.value = true },
                modifier = Modifier.weight(1f),
                variant = InkButtonVariant.GHOST
            )
            // This button only raises the confirmation flag and releases nothing itself.
            InkButton(
                text = "释放",
                onClick = { showReleaseConfirm.value = true },
                modifier = Modifier.weight(1f),
                variant = InkButtonVariant.DANGER
            )
        }
    }
}
