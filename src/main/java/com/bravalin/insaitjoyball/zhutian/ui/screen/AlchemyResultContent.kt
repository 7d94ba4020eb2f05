/*
 * Renders the outcome of one alchemy attempt inside the caller's column. It shows a headline with
 * a quality badge, then rows for quality and spirit-stone cost, then a list of effects, and a note
 * when the pill was stored. It reads everything from the given AlchemyResult and the view model.
 * On a failed attempt it can show a ghost button that runs an ad through showAdWithUi; the
 * button's callback asks the view model to recover the materials. The context, toast state,
 * coroutine scope and ad state are used only by that ad flow and its warning toast.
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
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.AlchemyResult
import com.bravalin.insaitjoyball.zhutian.viewmodel.CraftAlchemyViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// =====================================================================
// 结果内容
// =====================================================================
@Composable
internal fun ColumnScope.AlchemyResultContent(
    result: AlchemyResult,
    viewModel: CraftAlchemyViewModel,
    context: Context,
    toastState: InkToastState,
    scope: CoroutineScope,
    adState: AdHelperState
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // On success the text is gold and includes the pill name. On failure it is cinnabar and
        // shows only the failure message, with no name.
        Text(
            if (result.success) "丹成！${result.pillName}" else "炼丹失败",
            color = if (result.success) InkColors.gold else InkColors.cinnabar,
            style = InkTypography.titleMedium
        )
        Spacer(Modifier.width(8.dp))
        // The quality is passed twice: its label is the badge text and the quality value itself is
        // also passed. The same label appears again in the quality row below.
        InkBadge(result.quality.label, result.quality)
    }

    Spacer(Modifier.height(8.dp))
    InkDivider()
    Spacer(Modifier.height(8.dp))

    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text("品质：", color = InkColors.inkLight, style = InkTypography.bodyMedium)
        Text(result.quality.label, color = InkColors.gold, style = InkTypography.bodyMedium)
    }
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text("灵石消耗：", color = InkColors.inkLight, style = InkTypography.bodyMedium)
        Text(result.cost.toString(), color = InkColors.ink, style = InkTypography.bodyMedium)
    }

    // When there are no affix names, the whole effects block is skipped, including its divider and
    // heading.
    if (result.affixNames.isNotEmpty()) {
        Spacer(Modifier.height(8.dp))
        InkDivider()
        Spacer(Modifier.height(6.dp))
        Text("丹药效果", color = InkColors.ink, style = InkTypography.titleSmall)
        result.affixNames.forEachIndexed { index, name ->
            val desc = result.affixDescriptions.getOrNull(index) ?: emptyList()
            Spacer(Modifier.height(4.dp))
            Text("• $name", color = InkColors.cinnabar, style = InkTypography.bodyMedium)
            desc.forEach { d ->
                Text("  ${d}", color = InkColors.jade, style = InkTypography.bodySmall)
            }
        }
    }

    // This note depends only on success and appears whether or not the pill has any effects.
    if (result.success) {
        Spacer(Modifier.height(4.dp))
        Text(
            "丹药已收入储物袋",
            color = InkColors.inkLight,
            style = InkTypography.bodySmall
        )
    }

    // All three conditions must hold for the button to appear: the result failed, the view model
    // reports a failed alchemy, and the remaining ad-recovery count is above zero. For example, a
    // remaining count of 0 hides the button even after a failure.
    if (!result.success && viewModel.hasFailedAlchemy() && viewModel.getAlchemyRecoverAdRemaining() > 0) {
        Spacer(Modifier.height(8.dp))
        InkButton(
            "观仙缘·挽回材料",
            {
                showAdWithUi(
                    context, toastState, scope,
                    "炼丹挽回",
                    {
                        // A false return is treated as today's ad uses being exhausted and
                        // produces a warning toast. A true return shows nothing here.
                        val ok = viewModel.recoverAlchemyMaterialsByAd()
                        if (!ok) {
                            // The toast runs in a coroutine launched on the caller's scope, and
                            // that same scope is also passed to show.
                            scope.launch { toastState.show("今日仙缘广告次数已尽", InkToastType.WARNING, scope) }
                        }
                    },
                    adState
                )
            },
            Modifier.fillMaxWidth(),
            variant = InkButtonVariant.GHOST
        )
    }
}
