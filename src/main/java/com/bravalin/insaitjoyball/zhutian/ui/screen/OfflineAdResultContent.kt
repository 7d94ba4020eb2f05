/*
 * Renders the offline-earnings doubling result by branching on its success flag. It shows the
 * stone and cultivation figures straight from the result. Only on failure does it also query the
 * view model for today's remaining ad count.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import com.bravalin.insaitjoyball.zhutian.viewmodel.GameViewModel

/**
 * 离线收益翻倍结果的内容区。
 * 成功态：展示灵石/修为翻倍前后的数值对比。
 * 失败态：展示失败原因（无原因时显示默认提示），
 *        并附上今日剩余观仙缘次数。
 */
@Composable
internal fun OfflineAdResultContent(
    adResult: GameViewModel.OfflineAdResult,
    viewModel: GameViewModel,
) {
    // The success flag alone picks the branch, so a failReason set on a successful result is never
    // shown.
    if (adResult.success) {
        Text(
            text = "离线收益已成功翻倍！",
            style = InkTextStyles.bodyLarge,
            color = InkColors.gold,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Each line pairs the before and after values; for example, originalStones 100 and
        // doubledStones 200 render as 灵石：100 → 200.
        Text(
            text = "灵石：${adResult.originalStones} → ${adResult.doubledStones}",
            style = InkTextStyles.bodyMedium,
            color = InkColors.gold,
        )
        Text(
            text = "修为：${adResult.originalExp} → ${adResult.doubledExp}",
            style = InkTextStyles.bodyMedium,
            color = InkColors.purple,
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = "翻倍奖励已自动入账",
            style = InkTextStyles.bodySmall,
            color = InkColors.inkLight,
        )
    } else {
        Text(
            text = adResult.failReason ?: "翻倍失败，请稍后重试",
            style = InkTextStyles.bodyMedium,
            color = InkColors.cinnabar,
        )
        Spacer(modifier = Modifier.height(4.dp))
        // The remaining count is read from the view model during composition rather than stored in
        // adResult, so it shows the view model's value at each recomposition.
        Text(
            text = "今日剩余观仙缘次数：${viewModel.getOfflineAdRemaining()}",
            style = InkTextStyles.bodySmall,
            color = InkColors.inkLight,
        )
    }
}
