package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationConstants
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivatorData
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

// The breakthrough confirmation dialog lays out the requirements, the success chance and
// the penalties for a cultivation breakthrough.
@Composable
private fun BreakthroughConfirmDialog(
    chance: Double,
    text: String,
    cultivator: CultivatorData?,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    InkDialog(
        title = "突破确认",
        onDismiss = onDismiss,
        onConfirm = onConfirm,
        confirmText = "开始突破",
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("是否尝试突破境界？", color = InkColors.ink, style = InkTypography.bodyMedium)
                InkDivider()

                // 感悟和灵石要求
                if (cultivator != null) {
                    val breakthroughReq = CultivationConstants.getBreakthroughRequirement(cultivator.realm)

                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                        Text("感悟需求:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                        Text(
                            "${cultivator.cultivationProgress.comprehensionInsight}/${breakthroughReq.minInsight}",
                            color = if (cultivator.cultivationProgress.comprehensionInsight >= breakthroughReq.minInsight)
                                InkColors.jade else InkColors.cinnabar,
                            style = InkTypography.bodyMedium
                        )
                    }
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                        Text("灵石消耗:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                        Text(
                            "${breakthroughReq.minSpiritStones}（持有${cultivator.spiritStones}）",
                            color = if (cultivator.spiritStones >= breakthroughReq.minSpiritStones)
                                InkColors.jade else InkColors.cinnabar,
                            style = InkTypography.bodyMedium
                        )
                    }

                    Spacer(Modifier.height(4.dp))
                }

                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                    Text("成功概率:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                    // The percentage is truncated, not rounded, so 0.795 shows as 79% and gets the
                    // jade colour, since gold needs at least 0.8. Colour bands are gold at 0.8 and
                    // up, jade from 0.5, amber from 0.3, and cinnabar below that.
                    Text("${(chance * 100).toInt()}%", color = if (chance >= 0.8) InkColors.gold else if (chance >= 0.5) InkColors.jade else if (chance >= 0.3) Color(0xFFCC8800) else InkColors.cinnabar, style = InkTypography.bodyMedium)
                }
                // The label is picked from chance alone, with the same 0.8 and 0.5 cut-offs as the
                // colour above. The 0.3 colour band has no label of its own, so any change to the
                // cut-offs must be made in both places.
                val typeText = when {
                    chance >= 0.8 -> "圆满突破（修为满+感悟≥50）"
                    chance >= 0.5 -> "常规突破（修为≥80%）"
                    else -> "强行突破（修为<80%）"
                }
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                    Text("突破类型:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                    Text(typeText, color = InkColors.ink, style = InkTypography.bodyMedium)
                }
                Spacer(Modifier.height(4.dp))
                // This penalty text is fixed and is not derived from chance or realm.
                Text("失败惩罚：强破损失10-70%修为，普通损失10-50%，圆满损失10-30%。感悟可减少损失。连续3次失败触发心魔。突破成功消耗灵石。",
                    color = InkColors.inkLight, style = InkTypography.bodySmall)
                Spacer(Modifier.height(4.dp))
                Text("修为体系：突破成功后修为将归零，需从新境界重新积累。此乃修仙之常理，每次突破皆是对修为的重新淬炼。",
                    color = InkColors.inkFaint, style = InkTypography.bodySmall)
            }
        }
    )
}
