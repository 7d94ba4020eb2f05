package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * Reward popup: title switches on isFirstClear, then stones, exp, counted materials and an
 * optional milestone line.
 */
@Composable
private fun DemonTowerRewardDialog(
    reward: DemonTowerReward,
    onDismiss: () -> Unit,
) {
    InkDialog(
        title = if (reward.isFirstClear) "首通奖励！" else "通关奖励",
        onDismiss = onDismiss,
        onConfirm = onDismiss,
        confirmText = "收下",
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // 灵石 + 修为（核心奖励）
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("灵石", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
                Spacer(Modifier.width(8.dp))
                // Always drawn, so a zero reward shows as "+0".
                Text("+${reward.spiritStones}", color = InkColors.earth, style = InkTextStyles.labelLarge)
            }
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("修为", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
                Spacer(Modifier.width(8.dp))
                Text("+${reward.cultivationExp}", color = InkColors.purple, style = InkTextStyles.labelLarge)
            }

            // 掉落材料
            if (reward.materials.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                InkDivider()
                Spacer(Modifier.height(4.dp))
                Text("获得材料", color = InkColors.ink, style = InkTextStyles.labelSmall)
                Spacer(Modifier.height(4.dp))
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // Duplicate names collapse into one row in order of first appearance, e.g. [A,
                    // A, B] shows "A×2" then "B".
                    reward.materials.groupingBy { it }.eachCount().forEach { (name, count) ->
                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            // A corner radius of half the 6dp size makes the bullet a circle.
                            Box(Modifier.size(6.dp).clip(RoundedCornerShape(3.dp)).background(InkColors.azure))
                            Spacer(Modifier.width(6.dp))
                            Text(
                                if (count > 1) "$name×$count" else name,
                                color = InkColors.ink,
                                style = InkTextStyles.bodySmall,
                            )
                        }
                    }
                }
            }

            // 特殊奖励
            reward.milestoneReward?.let { milestone ->
                Spacer(Modifier.height(4.dp))
                // Reached only when milestoneReward is non-null; its text is shown as given.
                InkDivider()
                Spacer(Modifier.height(4.dp))
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The 4dp radius on an 8dp box gives a circle, drawn larger than the material
                    // bullets.
                    Box(Modifier.size(8.dp).clip(RoundedCornerShape(4.dp)).background(InkColors.earth))
                    Spacer(Modifier.width(8.dp))
                    Text(milestone, color = InkColors.earth, style = InkTextStyles.labelLarge)
                }
            }
        }
    }
}
