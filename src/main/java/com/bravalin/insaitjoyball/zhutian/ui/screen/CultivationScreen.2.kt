package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.CultivationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Shows a rewarded ad that shortens the retreat cooldown.
private fun showCloseCountdownAd(
    context: Context,
    toast: InkToastState,
    scope: CoroutineScope,
    adState: AdHelperState,
    model: CultivationViewModel,
) {
    showAdWithUi(
        context,
        toast,
        scope,
        "闭关减CD",
        { reduceRetreatCdAfterAd(model, scope, toast) },
        adState,
    )
}

private fun reduceRetreatCdAfterAd(
    model: CultivationViewModel,
    scope: CoroutineScope,
    toast: InkToastState,
) {
    // The fallback runs only when the model reports that the cooldown was not reduced, and it runs
    // inside a coroutine launched on the given scope.
    if (!model.reduceRetreatCDByAd()) {
        scope.launch { cultivationScreenRetreatAdFallback(toast, scope) }
    }
}

private fun startRetreatFromInput(model: CultivationViewModel, retreatInput: MutableState<String>) {
    // Invalid input falls back to one year; valid input is clamped to 1..200.
    val years = retreatInput.value.toIntOrNull()?.coerceIn(1, 200) ?: 1
    model.startRetreat(years)
}

private fun dismissErrorFromRetreatInput(model: CultivationViewModel, errorDialogOpen: MutableState<Boolean>) {
    // Clearing the model's error as well as the dialog flag means the dialog is not left closed
    // over a stale error.
    errorDialogOpen.value = false
    model.error.value = null
}

private fun confirmBreakthrough(model: CultivationViewModel, breakthroughConfirmOpen: MutableState<Boolean>) {
    // The confirm dialog is closed before the attempt starts.
    breakthroughConfirmOpen.value = false
    model.attemptBreakthrough()
}

private fun dismissErrorFromBreakthrough(model: CultivationViewModel, errorDialogOpen: MutableState<Boolean>) {
    errorDialogOpen.value = false
    model.error.value = null
}

@Composable
private fun RetreatCountdownCard(
    remainingMillis: Long,
    gameYears: Int,
    onCancel: () -> Unit,
) {
    InkCard {
        Text("闭关中", style = InkTypography.titleSmall, color = InkColors.cinnabar)
        Spacer(Modifier.height(8.dp))
        // Whole seconds are truncated, so 999 ms or less shows "0秒". Example: 3,725,000 ms gives
        // 3725 s, 62 min, so h=1, m=2, s=5.
        val totalSec = remainingMillis / 1000
        val totalMin = totalSec / 60
        val h = totalMin / 60
        val m = totalMin % 60
        val s = totalSec % 60
        // Leading zero units are dropped, but hours are never capped, so 100 hours shows as
        // "100时…".
        val countdownTxt = when {
            h > 0 -> "%d时%d分%d秒".format(h, m, s)
            m > 0 -> "%d分%d秒".format(m, s)
            else -> "%d秒".format(s)
        }
        Text(
            "闭关${gameYears}年 · 剩余真实时间",
            style = InkTypography.bodyMedium,
            color = InkColors.inkLight,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            countdownTxt,
            style = InkTypography.titleLarge,
            color = InkColors.cinnabar,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            "闭关1年 = 1分钟真实时间，可离开此页面，倒计时在后台继续",
            style = InkTypography.bodySmall,
            color = InkColors.inkLight,
        )
        Spacer(Modifier.height(12.dp))
        InkButton(text = "出关", onClick = onCancel, variant = InkButtonVariant.GHOST)
    }
}
