/*
 * Renders a formation's action row: a setup button whose state depends on whether the formation is
 * already running and whether setup is affordable, beside an always-enabled upgrade button. All
 * inputs are fixed at construction, so the row only reflects changed state when a new instance is
 * built. Clicks go back through the callbacks.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant

class FormationSetupButtons(
    private val isActive: Boolean,
    private val canSetup: Boolean,
    private val actualSetupCost: Int,
    private val onSetup: () -> Unit,
    private val onUpgrade: () -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // An active formation gets a disabled placeholder with a no-op click, so onSetup is
            // not offered while it runs.
            if (isActive) {
                InkButton(
                    text = "阵法运转中", onClick = {},
                    modifier = Modifier.weight(1f),
                    variant = InkButtonVariant.GHOST,
                    enabled = false
                )
            } else {
                // canSetup alone picks both the label and the enabled state. A cost of 30 shows as
                // 30 in the label, and false drops the cost entirely.
                val label = if (canSetup) "布阵(${actualSetupCost}灵石)" else "灵石不足"
                InkButton(
                    text = label, onClick = onSetup,
                    modifier = Modifier.weight(1f),
                    variant = InkButtonVariant.PRIMARY,
                    enabled = canSetup
                )
            }
            InkButton(
                text = "升级", onClick = onUpgrade,
                modifier = Modifier.weight(1f),
                variant = InkButtonVariant.SECONDARY
            )
        }
    }
}
