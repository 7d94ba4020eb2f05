package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

// Upgrade dialog for a formation: shows the current level, the experience needed to
// upgrade, and the actions to cultivate, upgrade or close.

@Composable
private fun UpgradeDialog(
    formation: Formation, data: FormationLevelData?, spiritStones: Long,
    onDismiss: () -> Unit, onUpgrade: () -> Unit, onAddExp: () -> Unit,
) {
    // With no level data the dialog treats the formation as fresh: Lv.1, 0 exp and 100 exp needed
    // for the next level.
    val level = data?.level ?: 1
    val exp = data?.exp ?: 0
    val expToNext = data?.expToNext ?: 100
    // The stone price grows linearly with level, so Lv.3 costs 150 stones. This Int is widened to
    // Long when compared with the balance below.
    val stoneCost = level * 50

    InkDialog(
        title = "${formation.name}升级",
        onDismiss = onDismiss,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(text = "当前等级：Lv.$level", color = InkColors.ink, style = InkTypography.bodyMedium)
            InkStatusBar(label = "阵法经验", value = exp, max = expToNext, barColor = InkColors.azure)
            Text(
                text = "升级需要：${expToNext}阵法经验 + ${stoneCost}灵石",
                color = InkColors.inkLight,
                style = InkTypography.bodySmall,
            )
            Text(text = "升级后效果提升10%", color = InkColors.jade, style = InkTypography.bodySmall)
            InkDivider()
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                InkButton(text = "参悟(100灵石)", variant = InkButtonVariant.GHOST, onClick = onAddExp, modifier = Modifier.weight(1f))
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Enabled only when both costs are covered. For example, Lv.2 at 100/100 exp still
                // needs at least 100 spirit stones; the close button beside it is always enabled.
                InkButton(
                    text = "升级",
                    variant = InkButtonVariant.PRIMARY,
                    enabled = exp >= expToNext && spiritStones >= stoneCost,
                    onClick = onUpgrade,
                    modifier = Modifier.weight(1f),
                )
                InkButton(text = "关闭", variant = InkButtonVariant.GHOST, onClick = onDismiss, modifier = Modifier.weight(1f))
            }
        }
    }
}
