package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Text
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationBonuses
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivatorData
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.RealmBadge
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

// This file holds one section of the cultivation screen: the card that lays out
// a cultivator's name, realm, age, lifespan, vitals, attributes and bonuses.

@Composable
private fun CultivatorStatusCard(data: CultivatorData, bonuses: CultivationBonuses) {
    InkCard {
        // Row 1: Name + Realm + Stage
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Text(data.name, color = InkColors.ink, style = InkTypography.titleMedium)
            Spacer(modifier = Modifier.width(8.dp))
            RealmBadge(data.realm, data.realmStage)
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Row 2: Age + Lifespan + Spirit Stones
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("年龄: ${data.age}年", color = InkColors.inkLight, style = InkTypography.bodySmall)
            // Age 80 with lifespan 120 gives 40, shown in cinnabar because it is below 50.
            val remaining = data.lifespan - data.age
            Text("寿元: ${remaining}年", color = if (remaining < 50) InkColors.cinnabar else InkColors.inkLight, style = InkTypography.bodySmall)
            Text("灵石: ${data.spiritStones}", color = InkColors.inkLight, style = InkTypography.bodySmall)
        }

        // Lifespan warning
        val lifeRemaining = data.lifespan - data.age
        // Same test as the lifespan colour above; the limit 50 must match in both places. If age
        // exceeds lifespan, the remainder goes negative and still counts as under 50.
        if (lifeRemaining < 50) {
            Spacer(modifier = Modifier.height(4.dp))
            Text("⚠ 寿元将尽！每闭关1年消耗1年寿元", color = InkColors.cinnabar, style = InkTypography.bodySmall)
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Row 3: Vitality + Spirit
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // These are derived values, not stored ones: vitality 12 shows as 120 and spirit 12
            // shows as 96.
            Text("气血: ${data.attributes.vitality * 10}", color = InkColors.jade, style = InkTypography.bodySmall)
            Text("法力: ${data.attributes.spirit * 8}", color = InkColors.azure, style = InkTypography.bodySmall)
        }

        Spacer(modifier = Modifier.height(4.dp))

        // Row 4: Vitality + Spirit + Wisdom, then Speed + Willpower
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("体魄: ${data.attributes.vitality}", color = InkColors.inkLight, style = InkTypography.bodySmall)
            Text("灵力: ${data.attributes.spirit}", color = InkColors.inkLight, style = InkTypography.bodySmall)
            Text("悟性: ${data.attributes.wisdom}", color = InkColors.inkLight, style = InkTypography.bodySmall)
        }
        Spacer(modifier = Modifier.height(4.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("速度: ${data.attributes.speed}", color = InkColors.inkLight, style = InkTypography.bodySmall)
            Text("意志: ${data.attributes.willpower}", color = InkColors.inkLight, style = InkTypography.bodySmall)
        }

        // Spiritual root
        if (bonuses.spiritualRootGradeLabel.isNotEmpty()) {
            // The whole root block, element included, is skipped when the grade label is empty,
            // even if an element label is set.
            Spacer(modifier = Modifier.height(8.dp))
            InkDivider()
            Spacer(modifier = Modifier.height(6.dp))

            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                Text("灵根", color = InkColors.ink, style = InkTypography.labelMedium)
                // The match is on the exact label text. Any other grade label falls back to
                // inkLight.
                val gradeColor = when (bonuses.spiritualRootGradeLabel) {
                    "天灵根" -> InkColors.gold         // 天灵根 → 金色
                    "异灵根" -> InkColors.jade         // 异灵根 → 绿色
                    "真灵根" -> InkColors.cinnabar     // 真灵根 → 红色
                    else -> InkColors.inkLight
                }
                Text(bonuses.spiritualRootGradeLabel, color = gradeColor, style = InkTypography.labelMedium)
                if (bonuses.spiritualRootElementLabel.isNotEmpty()) {
                    Text("·${bonuses.spiritualRootElementLabel}系", color = InkColors.inkLight, style = InkTypography.bodySmall)
                }
            }
        }

        // Pre-heaven fate
        val fateLabels = bonuses.preHeavenFateLabels
        // This block does not depend on the root block and adds no divider of its own. Without a
        // root, it follows the attribute rows after only 4dp.
        if (fateLabels.isNotEmpty()) {
            Spacer(modifier = Modifier.height(4.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                Text("命格", color = InkColors.ink, style = InkTypography.labelMedium)
                // Labels appear in list order on one row, and a repeated label is shown each time
                // it occurs.
                for (label in fateLabels) {
                    Text(label, color = InkColors.cinnabar, style = InkTypography.bodySmall)
                }
            }
        }

        // Cultivation bonuses
        if (bonuses.cultivationExpBonus > 0 || bonuses.comprehensionBonus > 0 || bonuses.breakthroughBonus > 0) {
            // The header appears only when at least one bonus is positive. Zero and negative
            // bonuses never produce a line.
            Spacer(modifier = Modifier.height(8.dp))
            InkDivider()
            Spacer(modifier = Modifier.height(6.dp))
            Text("修炼加成", color = InkColors.cinnabar, style = InkTypography.labelMedium)
            if (bonuses.cultivationExpBonus > 0) {
                // toInt() truncates, so 0.155 shows as +15%. A bonus above 0 but below 0.01 still
                // gets a line, shown as +0%.
                Text("修为效率 +${(bonuses.cultivationExpBonus * 100).toInt()}%", color = InkColors.jade, style = InkTypography.bodySmall)
            }
            if (bonuses.comprehensionBonus > 0) {
                Text("悟性效率 +${(bonuses.comprehensionBonus * 100).toInt()}%", color = InkColors.jade, style = InkTypography.bodySmall)
            }
            if (bonuses.breakthroughBonus > 0) {
                Text("突破概率 +${(bonuses.breakthroughBonus * 100).toInt()}%", color = InkColors.jade, style = InkTypography.bodySmall)
            }
        }
    }
}
