/*
 * Runs fate reshaping. The screen observes FateReshapeViewModel, shows the current fate plus the
 * day's remaining tries and cost, and starts a preview with previewFate. When the view model
 * raises showPreviewDialog and a preview exists, a dialog compares the old and new fate and routes
 * to commitFate or abandonFate. Messages become info toasts, and when no tries are left an ad
 * button reaches refillReshapeByAd through showAdWithUi.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.ui.component.BackBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import com.bravalin.insaitjoyball.zhutian.viewmodel.FateItem
import com.bravalin.insaitjoyball.zhutian.viewmodel.FateReshapeViewModel

/** 命格重塑：推演新命格，预览后接受或放弃；推演次数可观仙缘补回。 */
@Composable
fun FateReshapeScreen(navController: NavController, viewModel: FateReshapeViewModel = viewModel()) {
    val status by viewModel.reshapeStatus.observeAsState()
    val preview by viewModel.fatePreview.observeAsState()
    val showPreview by viewModel.showPreviewDialog.observeAsState(false)
    val stones by viewModel.spiritStones.observeAsState(0L)
    val message by viewModel.message.observeAsState()
    val isLoading by viewModel.isLoading.observeAsState(false)
    val context = LocalContext.current
    val toastState = rememberInkToastState()
    val adState = rememberAdHelperState()
    val scope = rememberCoroutineScope()

    // loadFates runs once per entry into composition. The message effect reruns whenever message
    // changes, does nothing on null, and calls clearMessage after showing the toast.
    LaunchedEffect(Unit) { viewModel.loadFates() }
    LaunchedEffect(message) {
        message?.let { toastState.show(it, InkToastType.INFO, scope); viewModel.clearMessage() }
    }

    Box(Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            BackBar("命格重塑") { navController.popBackStack() }
            Text("灵石 $stones", color = InkColors.gold, style = InkTextStyles.labelLarge)
            status?.currentFate?.let { FateCard("当前命格", it) }
            // Both values default to 0 while status is null, so before status arrives the text
            // reads 0 tries and the refill button below is shown.
            val cost = status?.cost ?: 0
            val tries = status?.remainingTries ?: 0
            Text("今日剩余推演 $tries 次 · 每次消耗 $cost 灵石与1枚命格碎片", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            // Disabled while isLoading is true, so previewFate cannot be triggered again during a
            // load.
            InkButton(
                text = "推演命格",
                onClick = { viewModel.previewFate() },
                variant = InkButtonVariant.PRIMARY,
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth(),
            )
            if (tries <= 0) {
                // The remaining ad count comes from a plain call, not from observed state, so the
                // label changes only when this screen recomposes.
                InkButton(
                    text = "观仙缘·补回推演次数（今日剩${viewModel.getReshapeAdRemaining()}次）",
                    onClick = { showAdWithUi(context, toastState, scope, "命格重塑", { viewModel.refillReshapeByAd() }, adState) },
                    variant = InkButtonVariant.SECONDARY,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
        InkToastHost(toastState)
    }

    // Copied to a local so the delegated preview can be smart-cast to non-null. The dialog needs
    // both the flag and a preview.
    val p = preview
    if (showPreview && p != null) {
        // Both the outside dismiss and the keep-original button call abandonFate, so only the
        // confirm button keeps the new fate.
        InkDialog(
            title = "命格推演",
            onDismiss = { viewModel.abandonFate() },
            confirmText = "接受新命格",
            onConfirm = { viewModel.commitFate() },
            dismissText = "保留原命格",
            onDismissPress = { viewModel.abandonFate() },
        ) {
            FateCard("原命格", p.oldFate)
            FateCard("新命格", p.newFate)
        }
    }
}

/**
 * Shows one fate under a caption: its name with the quality label, then the description, then the
 * effect in jade.
 */
@Composable
private fun FateCard(label: String, fate: FateItem) {
    InkCard {
        Text(label, color = InkColors.inkLight, style = InkTextStyles.labelSmall)
        Text("${fate.name}（${fate.quality.label}）", color = InkColors.ink, style = InkTextStyles.titleMedium)
        Text(fate.description, color = InkColors.inkLight, style = InkTextStyles.bodySmall)
        Text(fate.effect, color = InkColors.jade, style = InkTextStyles.bodySmall)
    }
}
