/*
 * Shows a bold cinnabar "awakened" label, then a small gap, then a lighter line listing the
 * awakening bonuses.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * The ColumnScope receiver lets it run only inside a column scope, so InkCard's content lambda
 * must supply one.
 */
@Composable
fun ColumnScope.ArtifactSpiritAwakenedContent() {
    Text("已觉醒", style = InkTextStyles.labelLarge, color = InkColors.cinnabar, fontWeight = FontWeight.Bold)
    // The 4dp spacer keeps the label and its bonus text visually grouped.
    Spacer(Modifier.height(4.dp))
    Text("技能伤害提升50%，亲密度加成最大化", style = InkTextStyles.bodySmall, color = InkColors.inkLight)
}
