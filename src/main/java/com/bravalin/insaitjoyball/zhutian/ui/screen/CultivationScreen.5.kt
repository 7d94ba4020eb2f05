package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkInput
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

// ── Components ──

@Composable
private fun CultivationProgressCard(
    saveData: SaveData, cultivationLevel: CultivationLevel,
    nextLevel: ProgressInfo, progress: Float, expMultiplier: Double,
    formatNum: (Double) -> String, onOpenCharacter: () -> Unit
) {
    // The whole card and the weighted detail link both open the character view.
    InkCard(modifier = Modifier.clickable { onOpenCharacter() }) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("${saveData.cultivatorName} · ", color = InkColors.ink, style = InkTypography.titleSmall)
            Text(cultivationLevel.displayName, color = InkColors.cinnabar, style = InkTypography.titleSmall)
            // 查看详情按钮
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clickable { onOpenCharacter() },
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("▶ 查看详情", color = InkColors.azure, style = InkTypography.bodySmall)
            }
        }
        Spacer(Modifier.height(6.dp))

        Row(Modifier.fillMaxWidth()) {
            StatItem("修为", formatNum(saveData.cultivation), InkColors.jade)
            StatItem("灵石", formatNum(saveData.spiritStones), InkColors.azure)
            StatItem("人气", formatNum(saveData.popularity), InkColors.gold)
            StatItem("倍率", "${String.format("%.2f", expMultiplier)}x", InkColors.purple)
        }
        Spacer(Modifier.height(6.dp))

        // A null nextName marks the highest realm, so no remaining experience is shown.
        if (nextLevel.nextName != null) {
            // Remaining experience is the unfilled fraction of expNeeded, truncated to a whole
            // number and clamped at zero so a progress above 1 never shows a negative. For
            // example, expNeeded 1000 at progress 0.25 shows 750.
            val remaining = maxOf(
                0L, (nextLevel.expNeeded * (1.0 - progress)).toLong()
            )
            Text(
                "${nextLevel.icon}${nextLevel.nextName} · 还需 ${formatNum(remaining.toDouble())}",
                color = InkColors.inkLight,
                style = InkTypography.bodySmall
            )
            // 突破丹提示
            if (saveData.breakthroughPills > 0) {
                Spacer(Modifier.height(4.dp))
                Text(
                    "💊 突破丹 ×${saveData.breakthroughPills}（长按闭关按钮无条件突破）",
                    color = InkColors.jade,
                    style = InkTypography.bodySmall
                )
            }
        } else {
            Text("${nextLevel.icon}已达最高境界：诸天无敌", color = InkColors.azure, style = InkTypography.bodySmall)
        }
    }
}

@Composable
private fun CultivationActionsCard(
    yearsInput: String,
    onYearsChange: (String) -> Unit,
    onStartRetreat: () -> Unit,
    onBreakthrough: () -> Unit,
    canBreakthrough: Boolean,
    blockReason: String?,
    isCultivating: Boolean,
    breakthroughChance: Double,
    remainingLifespan: Int = 0,
    realTimeMinutes: Long = 1,
    previewText: String = ""
) {
    InkCard {
        Text("闭关修炼", color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(Modifier.height(8.dp))

        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("闭关年限:", color = InkColors.ink, style = InkTypography.bodyMedium)
            Spacer(Modifier.width(8.dp))
            InkInput(
                value = yearsInput,
                onValueChange = { if (it.all { c -> c.isDigit() }) onYearsChange(it) },
                placeholder = "1~200年",
                modifier = Modifier.weight(1f)
            )
        }
        Spacer(Modifier.height(6.dp))

        // 真实时间提示 - 1年=1分钟
        val hours = realTimeMinutes / 60
        val remainingMin = realTimeMinutes % 60
        // Splits minutes into hours and minutes, e.g. 130 gives "2时10分". Zero or negative shows
        // "不足1分钟".
        val timeStr = when {
            hours > 0L -> "${hours}时${remainingMin}分"
            remainingMin > 0L -> "${remainingMin}分钟"
            else -> "不足1分钟"
        }
        // Empty or overflowing input falls back to 1 for this label only. The time shown still
        // comes from realTimeMinutes.
        val yearsVal = yearsInput.toIntOrNull() ?: 1
        Text(
            "闭关${yearsVal}年 = 真实时间${timeStr}（1年=1分钟）",
            color = InkColors.azure,
            style = InkTypography.bodySmall
        )
        Spacer(Modifier.height(4.dp))
        Text(
            "每闭关1年消耗1年寿元，闭关期间后台倒计时",
            color = InkColors.inkLight,
            style = InkTypography.bodySmall
        )

        // 修炼预览
        if (previewText.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(previewText, color = InkColors.jade, style = InkTypography.bodySmall)
        }

        // 寿元警告
        if (remainingLifespan <= 0) {
            Spacer(Modifier.height(4.dp))
            Text("寿元已尽，无法闭关！", color = InkColors.cinnabar, style = InkTypography.bodySmall)
        } else if (remainingLifespan < 10) {
            Spacer(Modifier.height(4.dp))
            Text("⚠ 剩余寿元${remainingLifespan}年，请谨慎闭关", color = InkColors.cinnabar, style = InkTypography.bodySmall)
        }

        Spacer(Modifier.height(12.dp))

        // With the default remainingLifespan of 0, retreat stays disabled unless the caller passes
        // a positive lifespan.
        val canRetreat = !isCultivating && remainingLifespan > 0
        InkButton(
            text = "开始闭关",
            onClick = onStartRetreat,
            variant = InkButtonVariant.PRIMARY,
            enabled = canRetreat
        )

        Spacer(Modifier.height(8.dp))

        // A block reason overrides both texts. The chance is truncated to a whole percent, e.g.
        // 0.876 shows 87%.
        val breakthroughText = blockReason ?: if (canBreakthrough)
            "尝试突破 (${(breakthroughChance * 100).toInt()}%)" else "修为不足（需60%以上）"

        // The style follows canBreakthrough only, but clicking also requires that no retreat is
        // running.
        InkButton(
            text = breakthroughText,
            onClick = onBreakthrough,
            variant = if (canBreakthrough) InkButtonVariant.SECONDARY else InkButtonVariant.GHOST,
            enabled = canBreakthrough && !isCultivating
        )
    }
}
