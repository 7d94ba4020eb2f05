/*
 * Arena screen that observes the cultivator from GameViewModel and the arena state from
 * PKViewModel, loading both once on entry. The player searches for an opponent with the
 * cultivator's realm and power. Then either startPK settles an instant fight, or, if
 * startArenaBattle accepts, the "battle" route opens for a turn-based fight. A result card stays
 * until the player confirms it. When the daily attempts are used up, an ad button can refill them,
 * within a separate ad-refill count.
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
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.preset.LocalArenaSystem
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.InkTopBar
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.GameViewModel
import com.bravalin.insaitjoyball.zhutian.viewmodel.PKViewModel
import kotlinx.coroutines.launch

// ============================================================================
// 斗法竞技场画面：寻找对手、斗法或回合斗法（每日 5 次）、积分段位与战绩、仙缘补回次数
// ============================================================================

@Composable
fun ArenaScreen(
    navController: NavController,
    viewModel: PKViewModel = viewModel(),
    gameViewModel: GameViewModel = viewModel()
) {
    // Each observeAsState turns a LiveData into Compose state. The initial values apply until the
    // first emission: streak 0, 5 attempts, an empty record and history, and power 0. Values with
    // no initial value stay null, which hides the opponent and result cards.
    val cultivator by gameViewModel.cultivator.observeAsState()
    val opponent by viewModel.currentOpponent.observeAsState()
    val result by viewModel.pkResult.observeAsState()
    val winStreak by viewModel.winStreak.observeAsState(0)
    val remaining by viewModel.remainingAttempts.observeAsState(5)
    val record by viewModel.arenaRecord.observeAsState(LocalArenaSystem.ArenaRecord())
    val history by viewModel.arenaHistory.observeAsState(emptyList())
    val adState = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val power by viewModel.playerPower.observeAsState(0L)

    // Keyed on Unit, this runs once when the screen enters composition, not on every
    // recomposition. The game is loaded first, then the arena player.
    LaunchedEffect(Unit) {
        gameViewModel.loadGame()
        viewModel.loadPlayer()
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(containerColor = InkColors.paper) { paddingValues ->
            Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
                InkTopBar(title = "本地斗法", onBack = { navController.popBackStack() })
                Column(
                    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    InkCard {
                        Text("今日剩余斗法：$remaining/5", style = InkTypography.labelLarge, color = InkColors.ink)
                        Text("连胜：$winStreak", style = InkTypography.bodyMedium, color = InkColors.gold)
                        // getRankTitle maps the score to a pair, split here into the rank name and
                        // its description.
                        val (rank, rankDesc) = LocalArenaSystem.getRankTitle(record.score)
                        Text("积分：${record.score} · $rank（$rankDesc）· 战力 $power", style = InkTypography.bodyMedium, color = InkColors.azure)
                        history.forEach { h ->
                            Text("${if (h.victory) "胜" else "负"} · ${h.opponentName}（${h.opponentType.label}）",
                                style = InkTypography.bodySmall, color = if (h.victory) InkColors.jade else InkColors.cinnabar)
                        }
                    }
                    // The button stays disabled until the cultivator has loaded and power is above
                    // zero. The initial power of 0 therefore blocks searching until the view model
                    // reports a real value.
                    InkButton(
                        "寻找对手",
                        { cultivator?.let { viewModel.findOpponent(it.realm, power) } },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = cultivator != null && power > 0
                    )
                    opponent?.let { opp ->
                        InkCard {
                            Text(opp.name, style = InkTypography.titleMedium, color = InkColors.ink)
                            Text("${opp.realm.label} · 战力 ${opp.power}", style = InkTypography.bodySmall, color = InkColors.inkLight)
                            // winRate is a fraction. toInt drops the decimals, so 0.678 is shown
                            // as 67%.
                            Text("胜率约 ${(opp.winRate * 100).toInt()}%", style = InkTypography.bodySmall, color = InkColors.azure)
                            // Both fight buttons are disabled once remaining reaches zero.
                            InkButton("斗法", { viewModel.startPK(power) }, modifier = Modifier.fillMaxWidth(), enabled = remaining > 0)
                            // 回合斗法：在战斗画面亲自出手，战后记入积分
                            InkButton("回合斗法", {
                                // Navigation happens only when startArenaBattle returns true. If
                                // the start is refused, the player stays on this screen.
                                if (viewModel.startArenaBattle(power)) navController.navigate("battle")
                            }, modifier = Modifier.fillMaxWidth(), enabled = remaining > 0, variant = InkButtonVariant.SECONDARY)
                        }
                    }
                    // 次数用尽：观看广告补回（每日 2 次）
                    if (remaining <= 0) {
                        InkButton("观仙缘·补回斗法次数", {
                            // With no ad refills left, a toast is shown instead of an ad.
                            // Otherwise showAdWithUi runs the ad flow, with refillPKByAd passed as
                            // its callback.
                            if (viewModel.getPKAdRemaining() <= 0) {
                                // The value returned by ArenaScreenAdLimitToast is invoked with
                                // the launched coroutine's scope as its argument.
                                scope.launch { ArenaScreenAdLimitToast(toastState, scope).invoke(this) }
                            } else {
                                showAdWithUi(context, toastState, scope, "斗法补回", { viewModel.refillPKByAd() }, adState)
                            }
                        }, modifier = Modifier.fillMaxWidth(), variant = InkButtonVariant.SECONDARY)
                    }
                    result?.let { r ->
                        InkCard {
                            Text(if (r.win) "斗法胜利" else "斗法失败", style = InkTypography.titleMedium,
                                color = if (r.win) InkColors.jade else InkColors.cinnabar)
                            Text("${r.opponentName}（${r.opponentRealm.label}）· ${r.rounds}回合 · 连胜${r.streakAfter}",
                                style = InkTypography.bodySmall, color = InkColors.inkLight)
                            // Only reward keys present in the map produce text. For example,
                            // stones 100 and prestige 5 render as "灵石+100，声望+5", and an empty map
                            // gives an empty line.
                            Text(
                                listOfNotNull(
                                    r.rewards["spiritStones"]?.let { "灵石+$it" },
                                    r.rewards["cultivationExp"]?.let { "修为+$it" },
                                    r.rewards["prestige"]?.let { "声望+$it" }
                                ).joinToString("，"),
                                style = InkTypography.bodyMedium, color = InkColors.gold
                            )
                            r.battleLogs.forEach { msg ->
                                Text(msg, style = InkTypography.bodySmall, color = arenaLogColor(msg))
                            }
                            // Confirming calls clearResult, and the card disappears once the
                            // result state becomes null.
                            InkButton("确认", { viewModel.clearResult() }, variant = InkButtonVariant.GHOST)
                        }
                    }
                }
            }
        }
        // The host is declared after the Scaffold inside the same Box, so toasts draw on top of
        // the page.
        InkToastHost(state = toastState)
    }
}

/** 战斗日志配色：先匹配的关键字优先，无关键字用墨色。 */
private fun arenaLogColor(msg: String): Color = when {
    // The first matching branch wins. A line containing both "攻击" and "反击" matches the attack
    // branch and turns azure. Only lines without "攻击" reach the earth colour for "反击".
    msg.contains("击败") || msg.contains("胜利") -> InkColors.jade
    msg.contains("失败") -> InkColors.cinnabar
    msg.contains("攻击") -> InkColors.azure
    msg.contains("反击") -> InkColors.earth
    msg.contains("连击") -> InkColors.earth
    msg.contains("防御") -> InkColors.azure
    // "回合" is checked after the combat keywords, so a line such as "第3回合攻击" turns azure, not light
    // ink.
    msg.contains("回合") -> InkColors.inkLight
    msg.contains("丹药") -> InkColors.jade
    msg.contains("施展") -> InkColors.purple
    else -> InkColors.ink
}
