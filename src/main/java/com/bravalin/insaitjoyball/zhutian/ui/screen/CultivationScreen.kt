package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.R
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationBonuses
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.BackBar
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.CultivationViewModel

// The cultivation screen: shows the cultivator's status, the retreat and breakthrough
// actions, their results and the related dialogs.
@Composable
fun CultivationScreen(
    navController: NavController,
    viewModel: CultivationViewModel = viewModel()
) {
    val cultivator by viewModel.cultivator.observeAsState()
    val cultivationResult by viewModel.cultivationResult.observeAsState()
    val breakthroughResult by viewModel.breakthroughResult.observeAsState()
    val isCultivating by viewModel.isCultivating.observeAsState(false)
    val error by viewModel.error.observeAsState()
    val bonuses by viewModel.currentBonuses.observeAsState(CultivationBonuses())
    val isInRetreat by viewModel.isInRetreat.observeAsState(false)
    val retreatRemainingMs by viewModel.retreatRemainingMillis.observeAsState(0L)
    val triggerTribulation by viewModel.triggerTribulation.observeAsState()

    // Starts at "1" to match the fallback used when the input does not parse.
    var realmInput by remember { mutableStateOf("1") }
    var showBreakthroughConfirm by remember { mutableStateOf(false) }
    var showResultDialog by remember { mutableStateOf(false) }
    val adHelperState = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val scope = rememberCoroutineScope()
    val context = androidx.compose.ui.platform.LocalContext.current

    // Runs once when the screen enters composition. The flag is removed and any leftover trigger
    // is cleared before the cultivator loads, so a stale triggerTribulation cannot send the player
    // straight back into the tribulation scene.
    LaunchedEffect(Unit) {
        // 检查并重置渡劫后未完成的状态
        val prefs = context.getSharedPreferences("cultivation", 0)
        val wasTribulationFinished = prefs.getBoolean("tribulation_just_finished", false)
        if (wasTribulationFinished) {
            prefs.edit().remove("tribulation_just_finished").apply()
            // 清理可能残留的渡劫触发状态
            viewModel.clearTribulationTrigger()
        }
        viewModel.loadActiveCultivator()
    }
    // 监听error变化，显示弹窗
    LaunchedEffect(error) {
        // After clearError() sets error back to null, the same message arriving again still counts
        // as a change, so the dialog reopens.
        if (error != null) {
            showResultDialog = true
        }
    }

    // 监听渡劫触发，导航到渡劫场景
    LaunchedEffect(triggerTribulation) {
        // Navigation fires only when the trigger changes to a non-null realm. The pending realm is
        // stored before navigating so the tribulation screen can read it.
        triggerTribulation?.let { realm ->
            TribulationScreenHelper.setPendingRealm(realm)
            navController.navigate("tribulation")
        }
    }

    // 从渡劫场景返回后完成渡劫
    val tribulationSuccess = navController.currentBackStackEntry?.savedStateHandle
        ?.getLiveData<Boolean>("tribulation_success")?.observeAsState()
    // Keyed on the returned value, so this runs once per result handed back by the tribulation
    // screen. The key is removed after use so that a later recomposition or return to this entry
    // cannot complete the same tribulation twice.
    LaunchedEffect(tribulationSuccess?.value) {
        tribulationSuccess?.value?.let { success ->
            viewModel.completeTribulation(success)
            // 清除状态
            navController.currentBackStackEntry?.savedStateHandle?.remove<Boolean>("tribulation_success")
        }
    }

    // The outer Box lets the toast host sit on top of the scrolling column. It is declared after
    // the column, so it draws above it.
    Box(modifier = Modifier.fillMaxSize()) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        BackBar("闭关修炼") { navController.popBackStack() }

        Text("洞府闭关", color = InkColors.ink, style = InkTypography.titleLarge)

        // Local copy so the delegated state can be smart-cast to non-null inside the block.
        val c = cultivator
        if (c != null) {
            CultivatorStatusCard(c, bonuses)
            CultivationProgressCard(c)

            if (isInRetreat) {
                RetreatCountdownCard(
                    remainingMs = retreatRemainingMs,
                    targetYears = c.cultivationProgress.retreatGameYears,
                    onCancelRetreat = { viewModel.cancelRetreat() },
                )
                // 引导广告：观仙缘→CD减30分钟
                InkButton(
                    text = "观仙缘·闭关CD减30分钟",
                    variant = InkButtonVariant.GHOST,
                    onClick = {
                        adHelperState.showRewardedAd(context, scope) {
                            // The value 30 appears both in the cooldown cut and in the toast text,
                            // so change them together.
                            viewModel.reduceRetreatCooldown(30)
                            toastState.show(context.getString(R.string.msg_cultivation_watch_ad_success, 30))
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                )
            } else {
                CultivationActionsCard(
                    realmInput = realmInput,
                    onRealmInputChange = { realmInput = it },
                    onStartRetreat = { viewModel.startRetreat(realmInput.toIntOrNull() ?: 1) },
                    onAttemptBreakthrough = { showBreakthroughConfirm = true },
                    canAttemptBreakthrough = viewModel.canAttemptBreakthrough(),
                    breakthroughNote = viewModel.breakthroughBlockReason,
                    isCultivating = isCultivating,
                    breakthroughChance = viewModel.calculateBreakthroughChance(),
                    remainingLifespan = viewModel.remainingLifespan,
                    retreatRealTimeMinutes = viewModel.getRetreatRealTimeMinutes(realmInput.toIntOrNull()?.coerceIn(1, 200) ?: 1),
                    retreatPreviewText = viewModel.getRetreatPreviewText(realmInput.toIntOrNull()?.coerceIn(1, 200) ?: 1)
                )
            }

            AnimatedVisibility(visible = cultivationResult != null, enter = fadeIn()) {
                cultivationResult?.let { CultivationResultCard(it) }
            }

            AnimatedVisibility(visible = breakthroughResult != null, enter = fadeIn()) {
                breakthroughResult?.let { BreakthroughResultCard(it) }
            }
        }

        // Error dialog
        if (showResultDialog && error != null) {
            InkDialog(
                title = "提示",
                onDismiss = { viewModel.clearError(); showResultDialog = false },
                confirmText = "知道了",
                onConfirm = { viewModel.clearError(); showResultDialog = false }
            ) {
                // Only reached when the enclosing check saw a non-null error in this composition.
                Text(error!!, color = InkColors.ink, style = InkTypography.bodyMedium)
            }
        }

        if (showBreakthroughConfirm) {
            // Recomputed on every recomposition while the dialog is open, so the shown chance
            // follows the current cultivator state.
            val chance = viewModel.calculateBreakthroughChance()
            BreakthroughConfirmDialog(
                chance = chance,
                note = viewModel.breakthroughBlockReason,
                data = cultivator,
                onDismiss = { showBreakthroughConfirm = false },
                onConfirm = {
                    viewModel.attemptBreakthrough()
                    showBreakthroughConfirm = false
                }
            )
        }
    }
    InkToastHost(toastState)
    }
}
