/*
 * States, in the lighter ink and medium body style, that no other artifact spirit can serve as an
 * inheritance target.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
fun ColumnScope.ArtifactSpiritEmptyHint() {
    Text(
        text = "没有其他器灵可作为传承目标",
        style = InkTextStyles.bodyMedium,
        color = InkColors.inkLight
    )
}
