/*
 * Lays out a refining result as a stack of rows inside the caller's column. It shows a headline
 * with a quality badge, then quality and spirit-stone cost rows, an affix list when affixes exist,
 * a storage note on success, and a recovery button on failure. The composable keeps no state of
 * its own; every value is read from RefineResult. The button hands a reward callback to
 * showAdWithUi, which is the only route by which the view model's material recovery is reached
 * from here.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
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
import com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.CraftRefineViewModel
import com.bravalin.insaitjoyball.zhutian.viewmodel.RefineResult
import kotlinx.coroutines.CoroutineScope

/**
 * 炼成结果内容（InkCard 内）
 *
 * 展示炼成结果：法宝名称、品质、灵石消耗、词缀列表（名称 + 描述详情）。
 * 炼器失败时显示观仙缘按钮（观看广告后挽回炼器材料）。
 *
 * @param result      炼器结果
 * @param context     上下文
 * @param toastState  提示状态
 * @param scope       协程作用域
 * @param viewModel   炼器 ViewModel
 * @param adState     广告状态
 */
@Composable
internal fun ColumnScope.RefineResultContent(
    result: RefineResult,
    context: Context,
    toastState: InkToastState,
    scope: CoroutineScope,
    viewModel: CraftRefineViewModel,
    adState: AdHelperState,
) {
    // 炼成结果：名称+品质标签
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both the text and the colour come from result.success: when true, the artifact name is
        // shown in gold after the success prefix; when false, a fixed failure message is shown in
        // cinnabar.
        Text(
            text = if (result.success) "炼成！${result.artifactName}" else "炼制失败",
            color = if (result.success) InkColors.gold else InkColors.cinnabar,
            style = InkTypography.titleMedium
        )
        Spacer(Modifier.width(8.dp))
        // The badge is drawn whether or not the refine succeeded, so the quality label appears
        // even on failure.
        InkBadge(text = result.quality.label, quality = result.quality)
    }

    Spacer(Modifier.height(8.dp))
    InkDivider()
    Spacer(Modifier.height(8.dp))

    // 品质标签
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(text = "品质：", color = InkColors.inkLight, style = InkTypography.bodyMedium)
        // The quality label appears again here in gold, with no check of success.
        Text(text = result.quality.label, color = InkColors.gold, style = InkTypography.bodyMedium)
    }

    // 灵石消耗
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(text = "灵石消耗：", color = InkColors.inkLight, style = InkTypography.bodyMedium)
        // The cost is rendered through a plain string template, with no number formatting or unit.
        Text(text = "${result.cost}", color = InkColors.ink, style = InkTypography.bodyMedium)
    }

    // 词缀列表（含效果描述）
    if (result.affixNames.isNotEmpty()) {
        // The divider and section title are emitted only when there is at least one affix name, so
        // an empty list adds nothing below the cost row.
        Spacer(Modifier.height(8.dp))
        InkDivider()
        Spacer(Modifier.height(6.dp))
        Text(text = "词缀效果", color = InkColors.ink, style = InkTypography.titleSmall)

        // Names and description lists are paired by index. If there are 3 names but only 2
        // description lists, getOrNull returns null for index 2, so the third affix shows only its
        // bullet. Description lists beyond the last name are never shown.
        result.affixNames.forEachIndexed { index, affixName ->
            val descriptions = result.affixDescriptions.getOrNull(index) ?: emptyList()
            Spacer(Modifier.height(4.dp))
            Text(text = "• $affixName", color = InkColors.cinnabar, style = InkTypography.bodyMedium)
            // Each description gets its own line, indented by two spaces under its bullet, in
            // smaller jade text.
            descriptions.forEach { desc ->
                Text(text = "  $desc", color = InkColors.jade, style = InkTypography.bodySmall)
            }
        }
    }

    // This note depends only on success and is checked separately from isFailed below.
    if (result.success) {
        Spacer(Modifier.height(4.dp))
        Text(
            text = "法宝已收入储物袋",
            color = InkColors.inkLight,
            style = InkTypography.bodySmall
        )
    }

    // ━━ 炼器失败时的「观仙缘」按钮 ━━
    if (result.isFailed) {
        Spacer(Modifier.height(8.dp))
        // The click starts the ad flow and forwards context, toast, scope and ad state unchanged.
        // The view model is called only from onReward, so materials are recovered only if
        // showAdWithUi invokes that callback.
        InkButton(
            text = "观仙缘·挽回炼器材料",
            onClick = {
                showAdWithUi(
                    context = context,
                    toastState = toastState,
                    scope = scope,
                    locationName = "炼器挽回",
                    onReward = {
                        viewModel.recoverCraftMaterialsByAd()
                    },
                    adState = adState
                )
            },
            modifier = Modifier.fillMaxWidth(),
            variant = InkButtonVariant.GHOST
        )
    }
}
