/*
 * Renders the cultivation screen and routes the user's retreat, breakthrough, ad and dialog
 * actions into CultivationViewModel. LiveData from the model is turned into Compose state, and the
 * screen picks one of two cards: the countdown card while a retreat runs, or the actions card
 * otherwise. Result cards fade in below whenever the model publishes a retreat or breakthrough
 * result. Local remembered flags drive the error dialog and the breakthrough confirmation. A
 * tribulation round trip passes data in two directions: the realm goes out through
 * TribulationScreenHelper.pendingRealm, and the outcome comes back through this entry's
 * savedStateHandle key "tribulation_success", which is consumed once and then removed.
 */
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
import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.MutableState
import com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivatorData
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.RealmBadge
import androidx.compose.ui.graphics.Color
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationResult
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.graphicsLayer
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.BreakthroughResult
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.BreakthroughType
import kotlinx.coroutines.delay
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationConstants
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import androidx.compose.foundation.clickable
import com.bravalin.insaitjoyball.zhutian.ui.component.InkInput

// The cultivation screen: shows the cultivator's status, the retreat and breakthrough
// actions, their results and the related dialogs.
@Composable
fun CultivationScreen(
    navController: NavController,
    viewModel: CultivationViewModel = viewModel()
) {
    // Fields read without a default stay null until the model posts a value, so cultivator is null
    // before loadActiveCultivator delivers. The whole status area below is skipped until then.
    val cultivator by viewModel.cultivator.observeAsState()
    val cultivationResult by viewModel.cultivationResult.observeAsState()
    val breakthroughResult by viewModel.breakthroughResult.observeAsState()
    // The defaults given here (false, an empty CultivationBonuses, 0L) are what the first frames
    // show before the LiveData emits.
    val isCultivating by viewModel.isCultivating.observeAsState(false)
    val error by viewModel.error.observeAsState()
    val bonuses by viewModel.currentBonuses.observeAsState(CultivationBonuses())
    val isInRetreat by viewModel.isInRetreat.observeAsState(false)
    val retreatRemainingMs by viewModel.retreatRemainingMillis.observeAsState(0L)
    val triggerTribulation by viewModel.triggerTribulation.observeAsState()

    // Holds the retreat-years text typed into the actions card, not a realm. It starts at "1" so
    // the previews have a valid number before any typing.
    var realmInput by remember { mutableStateOf("1") }
    var showBreakthroughConfirm by remember { mutableStateOf(false) }
    var showResultDialog by remember { mutableStateOf(false) }
    // The ad and toast states are remembered here so they survive recomposition. They are passed
    // down to the ad helpers and the toast host, which share the same instances.
    val adHelperState = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val scope = rememberCoroutineScope()
    // The Context is captured during composition because the SharedPreferences read and the ad
    // call run in lambdas that cannot read composition locals.
    val context = androidx.compose.ui.platform.LocalContext.current

    // The Unit key makes this run each time the screen enters composition, including when it comes
    // back from the tribulation screen. The flag is removed before the trigger is cleared, so the
    // cleanup happens at most once for each time the flag is set. The active cultivator is loaded
    // after that cleanup.
    LaunchedEffect(Unit) {
        // 检查并重置渡劫后未完成的状态
        val prefs = context.getSharedPreferences("cultivation", 0)
        // The mode value 0 is Context.MODE_PRIVATE. A missing key reads as false, so a fresh
        // install skips the cleanup.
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
        if (error != null) {
            showResultDialog = true
        }
    }

    // 监听渡劫触发，导航到渡劫场景
    LaunchedEffect(triggerTribulation) {
        triggerTribulation?.let { realm ->
            TribulationScreenHelper.pendingRealm = realm
            navController.navigate("tribulation")
        }
    }

    // 从渡劫场景返回后完成渡劫
    val tribulationSuccess = navController.currentBackStackEntry?.savedStateHandle
        ?.getLiveData<Boolean>("tribulation_success")?.observeAsState()
    // The key is the observed Boolean, so this fires when a result arrives. Removing the key
    // afterwards means a later re-entry reads null and does not complete the tribulation a second
    // time.
    LaunchedEffect(tribulationSuccess?.value) {
        tribulationSuccess?.value?.let { success ->
            viewModel.completeTribulation(success)
            // 清除状态
            navController.currentBackStackEntry?.savedStateHandle?.remove<Boolean>("tribulation_success")
        }
    }

    // The Box lets the toast host, composed after the scrolling column, draw on top of it instead
    // of scrolling with the content.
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

        // The delegated property is copied into a local val so the null check smart-casts it for
        // the calls below.
        val c = cultivator
        if (c != null) {
            CultivatorStatusCard(c, bonuses)
            CultivationProgressCard(c)

            // While a retreat is in progress the actions card is replaced entirely, so retreat and
            // breakthrough buttons are unreachable until the model reports that the retreat has
            // ended.
            if (isInRetreat) {
                RetreatCountdownCard(
                    remainingMillis = retreatRemainingMs,
                    gameYears = c.cultivationProgress.retreatGameYears,
                    onCancel = { viewModel.cancelRetreat() },
                )
                // 引导广告：观仙缘→CD减30分钟
                InkButton(
                    text = "观仙缘·闭关CD减30分钟",
                    variant = InkButtonVariant.GHOST,
                    onClick = { showCloseCountdownAd(context, toastState, scope, adHelperState, viewModel) },
                    modifier = Modifier.fillMaxWidth()
                )
            } else {
                // The model queries here are plain calls, not observed state. They are evaluated
                // again only when something observed, or realmInput, triggers a recomposition.
                CultivationActionsCard(
                    yearsInput = realmInput,
                    onYearsChange = { realmInput = it },
                    onStartRetreat = { viewModel.startRetreat(realmInput.toIntOrNull() ?: 1) },
                    onBreakthrough = { showBreakthroughConfirm = true },
                    canBreakthrough = viewModel.canAttemptBreakthrough(),
                    blockReason = viewModel.getBreakthroughBlockReason(),
                    isCultivating = isCultivating,
                    breakthroughChance = viewModel.calculateBreakthroughChance(),
                    remainingLifespan = viewModel.getRemainingLifespan(),
                    realTimeMinutes = viewModel.getRetreatRealTimeMinutes(realmInput.toIntOrNull()?.coerceIn(1, 200) ?: 1),
                    previewText = viewModel.getRetreatPreviewText(realmInput.toIntOrNull()?.coerceIn(1, 200) ?: 1)
                )
            }

            // The inner let is still needed: when the result turns null the content lambda
            // recomposes with null, and the let skips the card instead of forcing a non-null
            // value.
            AnimatedVisibility(visible = cultivationResult != null, enter = fadeIn()) {
                cultivationResult?.let { CultivationResultCard(it) }
            }

            AnimatedVisibility(visible = breakthroughResult != null, enter = fadeIn()) {
                breakthroughResult?.let { BreakthroughResultCard(it) }
            }
        }

        // Error dialog
        if (showResultDialog && error != null) {
            // Dismissing and confirming do the same two things, clearing the model's error and
            // closing the dialog. The effect above can then reopen it for the next message.
            InkDialog(
                title = "提示",
                onDismiss = { viewModel.error.value = null; showResultDialog = false },
                confirmText = "知道了",
                onConfirm = { viewModel.error.value = null; showResultDialog = false }
            ) {
                // The enclosing condition checks error != null in the same composition, so the
                // value is non-null when this line runs.
                Text(error!!, color = InkColors.ink, style = InkTypography.bodyMedium)
            }
        }

        // The chance is recomputed on each recomposition while the dialog is open, so the dialog
        // reflects the model's state at that time. A null block reason becomes empty text via
        // orEmpty.
        if (showBreakthroughConfirm) {
            val chance = viewModel.calculateBreakthroughChance()
            BreakthroughConfirmDialog(
                chance = chance,
                text = viewModel.getBreakthroughBlockReason().orEmpty(),
                cultivator = cultivator,
                onDismiss = { showBreakthroughConfirm = false },
                onConfirm = {
                    viewModel.attemptBreakthrough()
                    showBreakthroughConfirm = false
                }
            )
        }
    }
    // Composed last inside the Box so toasts appear above the scrolling column.
    InkToastHost(toastState)
    }
}

// Shows a rewarded ad that shortens the retreat cooldown.
private fun showCloseCountdownAd(
    context: Context,
    toast: InkToastState,
    scope: CoroutineScope,
    adState: AdHelperState,
    model: CultivationViewModel,
) {
    // Hands showAdWithUi the context, toast, scope, a label string, a lambda that runs
    // reduceRetreatCdAfterAd, and the shared ad state.
    showAdWithUi(
        context,
        toast,
        scope,
        "闭关减CD",
        { reduceRetreatCdAfterAd(model, scope, toast) },
        adState,
    )
}

/**
 * Runs after the ad flow calls back. It relies on the Boolean from reduceRetreatCDByAd to decide
 * whether the user needs a warning.
 */
private fun reduceRetreatCdAfterAd(
    model: CultivationViewModel,
    scope: CoroutineScope,
    toast: InkToastState,
) {
    // A true result means the model applied the reduction and nothing more is shown here. Only a
    // false result leads to the warning toast.
    if (!model.reduceRetreatCDByAd()) {
        scope.launch { cultivationScreenRetreatAdFallback(toast, scope) }
    }
}

// The ad was watched but the model did not cut the cooldown (no retreat running, or the day's
// 3 cuts are used up).
private fun cultivationScreenRetreatAdFallback(toast: InkToastState, scope: CoroutineScope) {
    // The toast is shown with the WARNING type, and the same scope is handed to show.
    toast.show("今日闭关减CD次数已用完", InkToastType.WARNING, scope)
}

/**
 * Reads the years from a MutableState holder instead of the screen's delegated variable, and
 * passes the clamped value on to the model.
 */
private fun startRetreatFromInput(model: CultivationViewModel, retreatInput: MutableState<String>) {
    // Invalid input falls back to one year; valid input is clamped to 1..200.
    val years = retreatInput.value.toIntOrNull()?.coerceIn(1, 200) ?: 1
    model.startRetreat(years)
}

/**
 * The dialog flag is lowered first and the model's error is cleared second. Both are plain state
 * writes, so the next recomposition sees both changes together.
 */
private fun dismissErrorFromRetreatInput(model: CultivationViewModel, errorDialogOpen: MutableState<Boolean>) {
    errorDialogOpen.value = false
    model.error.value = null
}

/**
 * The confirm dialog is closed before the attempt, so its flag is already false when the model
 * publishes its result.
 */
private fun confirmBreakthrough(model: CultivationViewModel, breakthroughConfirmOpen: MutableState<Boolean>) {
    breakthroughConfirmOpen.value = false
    model.attemptBreakthrough()
}

private fun dismissErrorFromBreakthrough(model: CultivationViewModel, errorDialogOpen: MutableState<Boolean>) {
    errorDialogOpen.value = false
    model.error.value = null
}

/**
 * Shows the time left in a running retreat, the game years it was started with, and an exit button
 * that calls onCancel.
 */
@Composable
private fun RetreatCountdownCard(
    remainingMillis: Long,
    gameYears: Int,
    onCancel: () -> Unit,
) {
    InkCard {
        Text("闭关中", style = InkTypography.titleSmall, color = InkColors.cinnabar)
        Spacer(Modifier.height(8.dp))
        // Integer division truncates at every step, so 999 ms shows as 0秒. For 3,725,400 ms:
        // totalSec 3725, totalMin 62, h 1, m 2, s 5, which gives "1时2分5秒".
        val totalSec = remainingMillis / 1000
        val totalMin = totalSec / 60
        val h = totalMin / 60
        val m = totalMin % 60
        val s = totalSec % 60
        // Leading zero units are dropped. 125,000 ms gives "2分5秒" and 45,000 ms gives "45秒".
        // Minutes and seconds are not zero-padded.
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
        // This button only forwards onCancel. What exiting early does to progress is decided by
        // the model.
        InkButton(text = "出关", onClick = onCancel, variant = InkButtonVariant.GHOST)
    }
}

// This file holds one section of the cultivation screen: the card that lays out
// a cultivator's name, realm, age, lifespan, vitals, attributes and bonuses.

@Composable
private fun CultivatorStatusCard(data: CultivatorData, bonuses: CultivationBonuses) {
    // Everything here is read from the CultivatorData snapshot and the bonuses passed in; the card
    // holds no state of its own.
    InkCard {
        // Row 1: Name + Realm + Stage
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Text(data.name, color = InkColors.ink, style = InkTypography.titleMedium)
            Spacer(modifier = Modifier.width(8.dp))
            RealmBadge(data.realm, data.realmStage)
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Row 2: Age + Lifespan + Spirit Stones
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("年龄: ${data.age}年", color = InkColors.inkLight, style = InkTypography.bodySmall)
            // Remaining lifespan can go negative if age passes lifespan. Any value under 50,
            // negatives included, turns this text cinnabar.
            val remaining = data.lifespan - data.age
            Text("寿元: ${remaining}年", color = if (remaining < 50) InkColors.cinnabar else InkColors.inkLight, style = InkTypography.bodySmall)
            Text("灵石: ${data.spiritStones}", color = InkColors.inkLight, style = InkTypography.bodySmall)
        }

        // Lifespan warning
        val lifeRemaining = data.lifespan - data.age
        // Uses the same difference and the same 50-year threshold as the lifespan text above, so
        // the warning and the red text always appear together.
        if (lifeRemaining < 50) {
            Spacer(modifier = Modifier.height(4.dp))
            Text("⚠ 寿元将尽！每闭关1年消耗1年寿元", color = InkColors.cinnabar, style = InkTypography.bodySmall)
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Row 3: Vitality + Spirit
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // The vitals are derived rather than stored: 气血 is vitality × 10 and 法力 is spirit × 8.
            // For example, vitality 7 gives 70. BreakthroughResultCard uses the same multipliers
            // for its gains and must be kept in step.
            Text("气血: ${data.attributes.vitality * 10}", color = InkColors.jade, style = InkTypography.bodySmall)
            Text("法力: ${data.attributes.spirit * 8}", color = InkColors.azure, style = InkTypography.bodySmall)
        }

        Spacer(modifier = Modifier.height(4.dp))

        // Row 4: Vitality + Spirit + Wisdom, then Speed + Willpower
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("体魄: ${data.attributes.vitality}", color = InkColors.inkLight, style = InkTypography.bodySmall)
            Text("灵力: ${data.attributes.spirit}", color = InkColors.inkLight, style = InkTypography.bodySmall)
            Text("悟性: ${data.attributes.wisdom}", color = InkColors.inkLight, style = InkTypography.bodySmall)
        }
        Spacer(modifier = Modifier.height(4.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("速度: ${data.attributes.speed}", color = InkColors.inkLight, style = InkTypography.bodySmall)
            Text("意志: ${data.attributes.willpower}", color = InkColors.inkLight, style = InkTypography.bodySmall)
        }

        // Spiritual root
        if (bonuses.spiritualRootGradeLabel.isNotEmpty()) {
            Spacer(modifier = Modifier.height(8.dp))
            InkDivider()
            Spacer(modifier = Modifier.height(6.dp))

            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                Text("灵根", color = InkColors.ink, style = InkTypography.labelMedium)
                // The color is picked by exact label text. Any other label, or a change in the
                // label wording, falls back to inkLight.
                val gradeColor = when (bonuses.spiritualRootGradeLabel) {
                    "天灵根" -> InkColors.gold         // 天灵根 → 金色
                    "异灵根" -> InkColors.jade         // 异灵根 → 绿色
                    "真灵根" -> InkColors.cinnabar     // 真灵根 → 红色
                    else -> InkColors.inkLight
                }
                Text(bonuses.spiritualRootGradeLabel, color = gradeColor, style = InkTypography.labelMedium)
                if (bonuses.spiritualRootElementLabel.isNotEmpty()) {
                    Text("·${bonuses.spiritualRootElementLabel}系", color = InkColors.inkLight, style = InkTypography.bodySmall)
                }
            }
        }

        // Pre-heaven fate
        val fateLabels = bonuses.preHeavenFateLabels
        // Each fate label is drawn as its own Text in one Row, so a long list does not wrap onto a
        // new line.
        if (fateLabels.isNotEmpty()) {
            Spacer(modifier = Modifier.height(4.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                Text("命格", color = InkColors.ink, style = InkTypography.labelMedium)
                for (label in fateLabels) {
                    Text(label, color = InkColors.cinnabar, style = InkTypography.bodySmall)
                }
            }
        }

        // Cultivation bonuses
        if (bonuses.cultivationExpBonus > 0 || bonuses.comprehensionBonus > 0 || bonuses.breakthroughBonus > 0) {
            Spacer(modifier = Modifier.height(8.dp))
            InkDivider()
            Spacer(modifier = Modifier.height(6.dp))
            Text("修炼加成", color = InkColors.cinnabar, style = InkTypography.labelMedium)
            if (bonuses.cultivationExpBonus > 0) {
                // Bonuses are fractions shown as whole percents, truncated toward zero. A value of
                // 0.155 shows as "+15%".
                Text("修为效率 +${(bonuses.cultivationExpBonus * 100).toInt()}%", color = InkColors.jade, style = InkTypography.bodySmall)
            }
            if (bonuses.comprehensionBonus > 0) {
                Text("悟性效率 +${(bonuses.comprehensionBonus * 100).toInt()}%", color = InkColors.jade, style = InkTypography.bodySmall)
            }
            if (bonuses.breakthroughBonus > 0) {
                Text("突破概率 +${(bonuses.breakthroughBonus * 100).toInt()}%", color = InkColors.jade, style = InkTypography.bodySmall)
            }
        }
    }
}

// ════════════════════════════════════════════
//  Cultivation Progress Card
// ════════════════════════════════════════════

@Composable
private fun CultivationProgressCard(data: CultivatorData) {
    // Shows experience and insight bars, the current warning flags, and whether the breakthrough
    // requirements for the present realm are met.
    val prog = data.cultivationProgress
    InkCard {
        Text("修炼进度", color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(Modifier.height(8.dp))

        // 修为进度
        val expCap = prog.expCap.toInt()
        val curExp = prog.cultivationExp.toInt()
        InkStatusBar("修为", curExp, expCap, InkColors.cinnabar)

        // 感悟
        Spacer(Modifier.height(6.dp))
        // Insight is drawn against a fixed maximum of 100, not against the realm's minimum insight
        // requirement.
        InkStatusBar("感悟", prog.comprehensionInsight, 100, InkColors.azure)

        Spacer(Modifier.height(8.dp))

        // 瓶颈 / 心魔 / 走火风险 / 突破失败次数
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            if (prog.bottleneckState) {
                // The amber shade is written inline with the same hex value in several places in
                // this screen (here and in the result and confirm UIs), so a palette change must
                // touch each one.
                Text("⚠ 瓶颈", color = Color(0xFFCC8800), style = InkTypography.labelSmall)
            }
            if (prog.innerDemon) {
                Text("👹 心魔", color = Color(0xFF8B0000), style = InkTypography.labelSmall)
            }
            // deviationRisk is printed as-is followed by "%", so the value is expected to already
            // be in percent units.
            if (prog.deviationRisk > 0) {
                Text("走火风险: ${prog.deviationRisk}%", color = InkColors.cinnabar, style = InkTypography.labelSmall)
            }
            if (prog.breakthroughFailures > 0) {
                Text("失败次数: ${prog.breakthroughFailures}", color = InkColors.inkLight, style = InkTypography.labelSmall)
            }
        }

        // 突破需求
        val req = CultivationConstants.getBreakthroughRequirement(data.realm)
        Spacer(Modifier.height(6.dp))
        Text(
            "突破需求：感悟≥${req.minInsight} · 灵石≥${req.minSpiritStones}",
            color = InkColors.inkLight, style = InkTypography.bodySmall
        )

        // 修为达到上限六成后提示突破条件是否满足
        if (prog.cultivationExp >= prog.expCap * 0.6) {
            Spacer(Modifier.height(4.dp))
            // Both conditions must hold, using ≥ against the realm's minimums. If either falls
            // short, the amber warning is shown instead.
            if (prog.comprehensionInsight >= req.minInsight && data.spiritStones >= req.minSpiritStones) {
                Text("✨ 条件已满足，可尝试突破", color = InkColors.jade, style = InkTypography.labelSmall)
            } else {
                Text("⚠ 修为已足，但感悟或灵石不足", color = Color(0xFFCC8800), style = InkTypography.labelSmall)
            }
        }
    }
}

/**
 * Collects the retreat years and shows the real-time cost, a preview and lifespan warnings, plus
 * the two action buttons. All decisions come in through parameters, and this card only renders
 * them and calls back.
 */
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
        val timeStr = when {
            hours > 0L -> "${hours}时${remainingMin}分"
            remainingMin > 0L -> "${remainingMin}分钟"
            else -> "不足1分钟"
        }
        // This is parsed from the raw input without the 1..200 clamp the caller applies to
        // realTimeMinutes and previewText.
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

        // Retreat is disabled while the model reports cultivation in progress or when no lifespan
        // is left.
        val canRetreat = !isCultivating && remainingLifespan > 0
        InkButton(
            text = "开始闭关",
            onClick = onStartRetreat,
            variant = InkButtonVariant.PRIMARY,
            enabled = canRetreat
        )

        Spacer(Modifier.height(8.dp))

        // A non-null blockReason always wins as the label. Otherwise a breakthrough-ready
        // cultivator sees the truncated chance, so 0.734 shows as "73%".
        val breakthroughText = blockReason ?: if (canBreakthrough)
            "尝试突破 (${(breakthroughChance * 100).toInt()}%)" else "修为不足（需60%以上）"

        // The variant follows canBreakthrough alone, but the button is enabled only when
        // isCultivating is also false.
        InkButton(
            text = breakthroughText,
            onClick = onBreakthrough,
            variant = if (canBreakthrough) InkButtonVariant.SECONDARY else InkButtonVariant.GHOST,
            enabled = canBreakthrough && !isCultivating
        )
    }
}

// ── 闭关结果卡片 ────────────────────────────

/**
 * 闭关结果展示：修为与感悟的增长，以及顿悟、瓶颈、可突破等提示。
 */
@Composable
private fun CultivationResultCard(result: CultivationResult) {
    // All values come from result.summary. Each flag adds a line, and several can show at once.
    val summary = result.summary
    InkCard {
        Text("闭关结果", color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(Modifier.height(8.dp))

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("修为获得:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
            // Gains are printed with a leading "+" as they come, with no sign check.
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

        if (summary.epiphanyTriggered) {
            Spacer(Modifier.height(4.dp))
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

// Breakthrough result card: its animated scale, glow and shake, and the rows
// that list the outcome of a breakthrough.
@Composable
private fun BreakthroughResultCard(
    result: BreakthroughResult
) {
    // isSuccess is read once when the card is composed. It decides which animation runs and the
    // glow's base color.
    val s = result.summary
    val isSuccess = s.success

    // Scale animation: start small and settle at 1.0
    var scaleTarget by remember { mutableStateOf(0.3f) }
    val scale by animateFloatAsState(
        targetValue = scaleTarget,
        animationSpec = tween(600, easing = FastOutSlowInEasing)
    )
    // The Unit key means this only runs when the card enters composition. A new result replacing
    // an old one while the card stays visible reuses the settled scale and does not replay.
    LaunchedEffect(Unit) { scaleTarget = 1f }

    // Glow pulse
    val infTransition = rememberInfiniteTransition()
    val glowAlpha by infTransition.animateFloat(
        initialValue = 0f, targetValue = 0.25f,
        animationSpec = infiniteRepeatable(tween(400), RepeatMode.Reverse)
    )

    // Failure shake
    var shakeTarget by remember { mutableStateOf(0f) }
    val shake by animateFloatAsState(
        targetValue = shakeTarget,
        animationSpec = tween(50)
    )
    LaunchedEffect(Unit) {
        if (!isSuccess) {
            // Sets four targets, +12, −12, +12, −12, spaced 80 ms apart, then returns to 0. The
            // shake lasts about 320 ms plus the final 50 ms tween. Like the scale, it runs once
            // per entry into composition.
            repeat(4) { i ->
                shakeTarget = if (i % 2 == 0) 12f else -12f
                delay(80)
            }
            shakeTarget = 0f
        }
    }

    // The pulsing alpha is applied to gold on success or cinnabar on failure, and the result is
    // painted as the card's background.
    val glowColor = (if (isSuccess) InkColors.gold else InkColors.cinnabar).copy(alpha = glowAlpha)

    Box(
        modifier = Modifier
            .graphicsLayer {
                // Scale is applied only on success. On failure the card is drawn at full size and
                // only the horizontal shake moves it, while on success shake stays 0.
                if (isSuccess) { scaleX = scale; scaleY = scale }
                translationX = shake
            },
        contentAlignment = Alignment.TopStart
    ) {
        // The background color changes every frame with the glow, so this card recomposes
        // continuously while shown.
        InkCard(Modifier.background(glowColor, RoundedCornerShape(8.dp))) {
            // Result title
            Text(
                if (s.success) "突破成功" else "突破失败",
                color = if (s.success) InkColors.gold else InkColors.cinnabar,
                style = InkTypography.titleSmall
            )
            Spacer(Modifier.height(8.dp))

            // Breakthrough type badge
            val bkColor = when (s.breakthroughType) {
                BreakthroughType.PERFECT -> InkColors.gold
                BreakthroughType.NORMAL -> InkColors.jade
                BreakthroughType.FORCED -> InkColors.cinnabar
            }
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                Text("突破类型:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                Text(
                    s.breakthroughType.label,
                    color = bkColor,
                    style = InkTypography.bodyMedium
                )
            }

            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                Text("突破概率:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                // Chance and roll are fractions shown as truncated percents. 0.999 shows as "99%".
                Text("${(s.chance * 100).toInt()}%", color = InkColors.ink, style = InkTypography.bodyMedium)
            }

            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                Text("天命判定:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                Text("${(s.roll * 100).toInt()}%", color = InkColors.ink, style = InkTypography.bodyMedium)
            }

            if (s.success) {
                Spacer(Modifier.height(4.dp))
                InkDivider()
                Spacer(Modifier.height(6.dp))

                // New realm
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                    Text("新境界", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                    Text(
                        "${s.toRealm?.label ?: "突破失败"}·${s.toStage?.label ?: ""}",
                        color = InkColors.gold,
                        style = InkTypography.bodyMedium
                    )
                }

                // Lifespan gained
                if (s.lifespanGained > 0) {
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                        Text("寿元增加:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                        Text("+${s.lifespanGained}年", color = InkColors.jade, style = InkTypography.bodyMedium)
                    }
                }

                // Attribute growth
                if (s.attributeGrowth.isNotEmpty()) {
                    Spacer(Modifier.height(4.dp))
                    Text("属性成长", color = InkColors.inkLight, style = InkTypography.bodySmall)
                    // Keys not in this map are shown by their raw name, and only positive growth
                    // values get a row.
                    val attrNames = mapOf(
                        "vitality" to "体魄", "spirit" to "灵力",
                        "wisdom" to "悟性", "speed" to "速度",
                        "willpower" to "意志"
                    )
                    s.attributeGrowth.forEach { (key, value) ->
                        if (value > 0) {
                            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                                Spacer(Modifier.width(16.dp))
                                Text("${attrNames[key] ?: key}:", color = InkColors.inkLight, style = InkTypography.bodySmall)
                                Text("+$value", color = InkColors.jade, style = InkTypography.bodySmall)
                            }
                        }
                    }
                    // Missing keys count as 0. The derived gains use the same ×10 and ×8
                    // multipliers as CultivatorStatusCard, so vitality +3 shows 气血 +30.
                    val vd = s.attributeGrowth["vitality"] ?: 0
                    val sd = s.attributeGrowth["spirit"] ?: 0
                    if (vd > 0) {
                        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                            Spacer(Modifier.width(16.dp))
                            Text("气血:", color = InkColors.inkLight, style = InkTypography.bodySmall)
                            Text("+${vd * 10}", color = InkColors.jade, style = InkTypography.bodySmall)
                        }
                    }
                    if (sd > 0) {
                        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                            Spacer(Modifier.width(16.dp))
                            Text("法力:", color = InkColors.inkLight, style = InkTypography.bodySmall)
                            Text("+${sd * 8}", color = InkColors.jade, style = InkTypography.bodySmall)
                        }
                    }
                }

                // Insight change
                if (s.insightChange != 0) {
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                        Text("感悟变化:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                        Text(
                            "${s.insightChange}",
                            color = if (s.insightChange > 0) InkColors.jade else InkColors.cinnabar,
                            style = InkTypography.bodyMedium
                        )
                    }
                }
            } else {
                // Failure details
                if (s.expLost > 0) {
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                        Text("修为损失:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                        Text("-${s.expLost}", color = InkColors.cinnabar, style = InkTypography.bodyMedium)
                    }
                }
                if (s.insightChange != 0) {
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                        Text("感悟变化:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                        Text(
                            "${s.insightChange}",
                            color = if (s.insightChange > 0) InkColors.jade else InkColors.cinnabar,
                            style = InkTypography.bodyMedium
                        )
                    }
                }
                if (s.innerDemonTriggered) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "👹 心魔入侵！",
                        color = Color(0xFF8B0000),
                        style = InkTypography.bodyMedium
                    )
                }
            }
        }
    }
}

// The breakthrough confirmation dialog lays out the requirements, the success chance and
// the penalties for a cultivation breakthrough.
@Composable
private fun BreakthroughConfirmDialog(
    chance: Double,
    text: String,
    cultivator: CultivatorData?,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    // Shows the realm requirements, the chance and the rules text. onConfirm and onDismiss are
    // passed through to InkDialog unchanged.
    InkDialog(
        title = "突破确认",
        onDismiss = onDismiss,
        onConfirm = onConfirm,
        confirmText = "开始突破",
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("是否尝试突破境界？", color = InkColors.ink, style = InkTypography.bodyMedium)
                InkDivider()

                // 感悟和灵石要求
                if (cultivator != null) {
                    // Progress and stones are compared against the current realm's minimums with
                    // ≥, as in CultivationProgressCard. Each row turns jade when met and cinnabar
                    // when short.
                    val breakthroughReq = CultivationConstants.getBreakthroughRequirement(cultivator.realm)

                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                        Text("感悟需求:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                        Text(
                            "${cultivator.cultivationProgress.comprehensionInsight}/${breakthroughReq.minInsight}",
                            color = if (cultivator.cultivationProgress.comprehensionInsight >= breakthroughReq.minInsight)
                                InkColors.jade else InkColors.cinnabar,
                            style = InkTypography.bodyMedium
                        )
                    }
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                        Text("灵石消耗:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                        Text(
                            "${breakthroughReq.minSpiritStones}（持有${cultivator.spiritStones}）",
                            color = if (cultivator.spiritStones >= breakthroughReq.minSpiritStones)
                                InkColors.jade else InkColors.cinnabar,
                            style = InkTypography.bodyMedium
                        )
                    }

                    Spacer(Modifier.height(4.dp))
                }

                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                    Text("成功概率:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                    // Color bands by chance: 0.8 and up is gold, 0.5 up to 0.8 is jade, 0.3 up to
                    // 0.5 is amber, and below 0.3 is cinnabar. For example, 0.65 shows "65%" in
                    // jade.
                    Text("${(chance * 100).toInt()}%", color = if (chance >= 0.8) InkColors.gold else if (chance >= 0.5) InkColors.jade else if (chance >= 0.3) Color(0xFFCC8800) else InkColors.cinnabar, style = InkTypography.bodyMedium)
                }
                // The type label is inferred from the chance alone, using the same 0.8 and 0.5
                // cut-offs as the colors. It does not read the cultivator's progress. A chance of
                // 0.65 is labelled as a normal breakthrough.
                val typeText = when {
                    chance >= 0.8 -> "圆满突破（修为满+感悟≥50）"
                    chance >= 0.5 -> "常规突破（修为≥80%）"
                    else -> "强行突破（修为<80%）"
                }
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                    Text("突破类型:", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                    Text(typeText, color = InkColors.ink, style = InkTypography.bodyMedium)
                }
                Spacer(Modifier.height(4.dp))
                // The penalty and rule texts are fixed strings and are not derived from
                // CultivationConstants, so they must be edited by hand if the rules change.
                Text("失败惩罚：强破损失10-70%修为，普通损失10-50%，圆满损失10-30%。感悟可减少损失。连续3次失败触发心魔。突破成功消耗灵石。",
                    color = InkColors.inkLight, style = InkTypography.bodySmall)
                Spacer(Modifier.height(4.dp))
                Text("修为体系：突破成功后修为将归零，需从新境界重新积累。此乃修仙之常理，每次突破皆是对修为的重新淬炼。",
                    color = InkColors.inkFaint, style = InkTypography.bodySmall)
            }
        }
    )
}
