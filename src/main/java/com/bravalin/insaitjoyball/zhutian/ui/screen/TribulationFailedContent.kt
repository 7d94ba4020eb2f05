/*
 * Draws the failed-tribulation panel inside a column: a title, the penalty text, and buttons to
 * retry with a pill, give up, or revive by watching an ad. Giving up applies the penalty through
 * the view model, sets a preferences flag, hands a false result to the previous screen and pops
 * back to the cultivation route. The caller shares hasHandledReturn so that this return runs at
 * most once. The revive button appears only while the view model reports ad revives remaining.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The ColumnScope receiver lets the caller's Column lay these children out in order. The only
 * state used is the MutableState passed in.
 */
@Composable
internal fun ColumnScope.TribulationFailedContent(
    viewModel: TribulationViewModel,
    context: Context,
    navController: NavController,
    toastState: InkToastState,
    scope: CoroutineScope,
    adState: AdHelperState,
    hasHandledReturn: MutableState<Boolean>
) {
    Text(
        text = "渡劫失败",
        style = InkTypography.titleLarge,
        color = InkColors.cinnabar,
        fontWeight = FontWeight.Bold
    )
    Spacer(modifier = Modifier.height(8.dp))
    InkDivider()
    Spacer(modifier = Modifier.height(6.dp))
    Text(
        text = "劫雷凶猛，道心不坚..",
        style = InkTypography.bodyMedium,
        color = InkColors.inkLight
    )
    Text(
        text = "修为减少50%",
        style = InkTypography.bodyMedium,
        color = InkColors.cinnabar
    )
    Spacer(modifier = Modifier.height(12.dp))
    // 渡劫失败再战
    InkButton(
        text = "服用续命丹再战（恢复50%气血，境界越高消耗越高）",
        onClick = { viewModel.retryWithPill() },
        variant = InkButtonVariant.SECONDARY
    )
    Spacer(modifier = Modifier.height(6.dp))
    InkButton(
        text = "放弃渡劫（修为减少50%，损失寿元和灵石）",
        onClick = {
            if (!hasHandledReturn.value) {
                // The flag is set first, so a second tap during the pop sees true and does
                // nothing. It is never reset here.
                hasHandledReturn.value = true
                // The penalty is applied before navigating away, while this screen's view model is
                // still reachable.
                viewModel.giveUpTribulation()
                // 同步设置 SharedPreferences 标记
                context.getSharedPreferences("cultivation", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("tribulation_just_finished", true)
                    .apply()
                // 告知上一页渡劫失败
                navController.previousBackStackEntry
                    ?.savedStateHandle
                    ?.set("tribulation_success", false)
                // The false result is stored in the previous entry's savedStateHandle before
                // popping, so the cultivation screen can read it. Setting inclusive = false keeps
                // the cultivation entry on the stack.
                navController.popBackStack(route = "cultivation", inclusive = false)
            }
        },
        variant = InkButtonVariant.GHOST
    )
    // 渡劫失败复活入口
    if (viewModel.getTribulationReviveAdRemaining() > 0) {
        // When zero revives remain, neither this spacer nor the button below is drawn.
        Spacer(modifier = Modifier.height(6.dp))
        InkButton(
            text = "观仙缘·渡劫失败复活",
            onClick = {
                showAdWithUi(context, toastState, scope, "渡劫复活", {
                    // This runs as the reward callback passed to showAdWithUi. A false return from
                    // reviveByAd is reported as the daily ad quota being used up.
                    if (!viewModel.reviveByAd()) {
                        scope.launch {
                            // The toast is shown from a coroutine launched on the caller's scope,
                            // not directly inside the callback.
                            toastState.show("今日仙缘广告次数已尽", InkToastType.WARNING, scope)
                        }
                    }
                }, adState)
            },
            variant = InkButtonVariant.GHOST,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
