package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationResult
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

// ── 闭关结果卡片 ────────────────────────────

/**
 * 闭关结果展示：修为与感悟的增长，以及顿悟、瓶颈、可突破等提示。
 */
@Composable
private fun CultivationResultCard(result: CultivationResult) {
    val summary = result.summary
    InkCard {
        Text("闭关结果", color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(Modifier.height(8.dp))

        // SpaceBetween keeps the label at the left edge and pushes the value to the right.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("修为获得:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
            Text(
                "+${summary.expGained}", color = InkColors.cinnabar,
                style = InkTypography.bodyMedium,
            )
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("感悟增长:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
            Text(
                "+${summary.insightGained}", color = InkColors.azure,
                style = InkTypography.bodyMedium,
            )
        }

        // The three flags are checked independently, so any combination can show at once, always
        // in this order: epiphany, bottleneck, breakthrough. Each shown hint brings its own 4 dp
        // gap; with no flag set, the card ends at the insight row.
        if (summary.epiphanyTriggered) {
            Spacer(Modifier.height(4.dp))
            // This card doubles nothing; it only shows the flag.
            Text("✨ 顿悟！修为翻倍！", color = InkColors.gold, style = InkTypography.bodyMedium)
        }
        if (summary.bottleneckEntered) {
            Spacer(Modifier.height(4.dp))
            Text("⚠ 进入瓶颈状态", color = Color(0xFFCC8800), style = InkTypography.bodyMedium)
        }
        if (summary.canBreakthrough) {
            Spacer(Modifier.height(4.dp))
            Text("✨ 修为已足，可尝试突破", color = InkColors.jade, style = InkTypography.bodyMedium)
        }
    }
}
