/*
 * Renders the tribulation battle screen from the LiveData of TribulationViewModel and picks which
 * cards to show from the current battle state. When the screen first composes, it takes a realm
 * left in TribulationScreenHelper.pendingRealm, starts the battle with it and clears the field.
 * While the battle runs, progress, arena, turn message and log cards stay visible, and the
 * wave-cleared, success and failure cards fade in for their own states. The success and failure
 * contents receive the same hasHandledReturn state, and the failure content shares the toast state
 * with the toast host placed after the column.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.RealmBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

@Composable
fun TribulationScreen(
    navController: NavController,
    viewModel: TribulationViewModel = viewModel()
) {
    // Each observeAsState default is shown until its LiveData first emits, so before
    // startTribulation posts anything the state reads PREPARING and only the header and the
    // PREPARING card appear.
    val battleState by viewModel.battleState.observeAsState(TribulationBattleState.PREPARING)
    // The MutableState object itself is kept, not delegated, so that the success and failure
    // contents get the same instance. A write from either one is seen by the other, and plain
    // remember keeps the value across recompositions.
    val hasHandledReturn = remember { mutableStateOf(false) }
    val currentWave by viewModel.currentWave.observeAsState(1)
    val totalWaves by viewModel.totalWaves.observeAsState(1)
    val currentStrike by viewModel.currentStrike.observeAsState(1)
    val totalStrikes by viewModel.totalStrikes.observeAsState(3)
    val playerHp by viewModel.playerHp.observeAsState(0)
    val playerMaxHp by viewModel.playerMaxHpLive.observeAsState(0)
    val battleLogs by viewModel.battleLogs.observeAsState(emptyList())
    val turnMessage by viewModel.turnMessage.observeAsState("")
    val playerName by viewModel.playerNameLiveData.observeAsState("修士")
    // This has no initial value, so it stays null until the view model posts a realm, and the
    // header badge is left out while it is null.
    val targetRealm by viewModel.targetRealmLiveData.observeAsState()
    val error by viewModel.error.observeAsState()
    val lastStrikeDamage by viewModel.lastStrikeDamage.observeAsState(0)
    val isThunderStriking by viewModel.isThunderStriking.observeAsState(false)
    val totalDamageTaken by viewModel.totalDamageTaken.observeAsState(0)
    val adState = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current

    // Start the pending tribulation, if any, once
    LaunchedEffect(Unit) {
        // The realm is started before the shared field is cleared. If the screen composes again
        // later, the field is then null and the same tribulation is not started a second time.
        val pendingRealm = TribulationScreenHelper.pendingRealm
        if (pendingRealm != null) {
            viewModel.startTribulation(pendingRealm)
            TribulationScreenHelper.pendingRealm = null
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("天劫", style = InkTypography.titleLarge, color = InkColors.cinnabar)
            // The badge is always passed RealmStage.EARLY, whatever the target realm is.
            targetRealm?.let { RealmBadge(it, RealmStage.EARLY) }
        }
        error?.let { Text(it, style = InkTypography.bodySmall, color = InkColors.cinnabar) }

        if (battleState == TribulationBattleState.PREPARING) {
            InkCard {}
        }

        // The battle body shows in four states. On SUCCESS it is hidden, so only the success card
        // remains. On FAILURE the last battle view stays above the failure card.
        if (battleState == TribulationBattleState.STRIKING ||
            battleState == TribulationBattleState.STRIKE_HIT ||
            battleState == TribulationBattleState.WAVE_CLEARED ||
            battleState == TribulationBattleState.FAILURE) {

            // Progress
            ThunderProgressCard(currentWave, totalWaves, currentStrike, totalStrikes)

            // Arena
            ThunderArenaCard(playerName, playerHp, playerMaxHp, isThunderStriking,
                lastStrikeDamage, totalDamageTaken)

            if (turnMessage.isNotEmpty()) {
                // The colour is cinnabar while a strike is in flight and gold otherwise, so the
                // same message slot shows both danger and calm text.
                Text(turnMessage, modifier = Modifier.fillMaxWidth(),
                    color = if (isThunderStriking) InkColors.cinnabar else InkColors.gold,
                    style = InkTypography.bodyMedium, textAlign = TextAlign.Center)
            }

            // The log card is skipped while the list is empty, so its fixed 150dp list does not
            // take up space before the first entry.
            if (battleLogs.isNotEmpty()) TribulationLogCard(battleLogs)
        }

        // Wave cleared
        AnimatedVisibility(visible = battleState == TribulationBattleState.WAVE_CLEARED, enter = fadeIn()) {
            // The wave numbers go in wrapped by rememberUpdatedState, so the content reads the
            // latest values through State objects rather than copies taken when it was first
            // composed.
            TribulationWaveCardContent(viewModel, rememberUpdatedState(currentWave), rememberUpdatedState(totalWaves))
        }

        // Success
        AnimatedVisibility(visible = battleState == TribulationBattleState.SUCCESS, enter = fadeIn()) {
            // The success content flips the shared flag after it navigates.
            TribulationSuccessCardContent(context, navController, rememberUpdatedState(targetRealm), hasHandledReturn)
        }

        // Failure
        AnimatedVisibility(visible = battleState == TribulationBattleState.FAILURE, enter = fadeIn()) {
            InkCard {
                TribulationFailedContent(
                    viewModel = viewModel,
                    context = context,
                    navController = navController,
                    toastState = toastState,
                    scope = coroutineScope,
                    adState = adState,
                    hasHandledReturn = hasHandledReturn
                )
            }
        }
    }
    // The host is given the same toastState that the failure content receives, so toasts raised
    // there are drawn by this host.
    InkToastHost(toastState)
}

/**
 * The label shows both counters, while the bar follows only the wave fraction. For example, wave 2
 * of 5 at strike 1 of 3 reads "第2/5波 · 第1/3道", and the bar fills to 2/5.
 */
@Composable
private fun ThunderProgressCard(currentWave: Int, totalWaves: Int, currentStrike: Int, totalStrikes: Int) {
    InkCard {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("劫雷进度", style = InkTypography.labelMedium, color = InkColors.inkLight)
            Text("第${currentWave}/${totalWaves}波 · 第${currentStrike}/${totalStrikes}道",
                style = InkTypography.labelLarge, color = InkColors.thunder, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(4.dp))
        InkStatusBar("劫雷波次", currentWave, totalWaves, InkColors.thunder)
    }
}

/**
 * The 80dp box shows one thing by priority: a lightning glyph while a strike is in progress, then
 * the last damage if it is above zero, otherwise a faded cloud. With isThunderStriking false and
 * lastStrikeDamage 120 it shows "-120". The fixed height keeps the card from changing size between
 * these cases.
 */
@Composable
private fun ThunderArenaCard(playerName: String, playerHp: Int, playerMaxHp: Int, isThunderStriking: Boolean, lastStrikeDamage: Int, totalDamageTaken: Int) {
    InkCard {
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(playerName, style = InkTypography.labelMedium, color = InkColors.azure)
            Spacer(Modifier.height(4.dp))
            InkStatusBar("气血", playerHp, playerMaxHp, InkColors.jade)
            Spacer(Modifier.height(8.dp))
            Box(modifier = Modifier.fillMaxWidth().height(80.dp), contentAlignment = Alignment.Center) {
                if (isThunderStriking) {
                    Text("⚡", style = InkTypography.titleLarge.copy(fontSize = 48.sp), color = InkColors.thunder)
                } else if (lastStrikeDamage > 0) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("-$lastStrikeDamage", style = InkTypography.titleLarge, color = InkColors.cinnabar)
                        Text("天雷劈下！", style = InkTypography.bodySmall, color = InkColors.thunder)
                    }
                } else {
                    Text("☁", style = InkTypography.titleLarge.copy(fontSize = 36.sp), color = InkColors.inkLight.copy(alpha = 0.5f))
                }
            }
            Spacer(Modifier.height(4.dp))
            Text("累计承受伤害：$totalDamageTaken", style = InkTypography.bodySmall, color = InkColors.inkLight)
        }
    }
}

/**
 * Auto-scroll is keyed on logs.size, so each appended entry scrolls to the newest line, but a new
 * list of the same length does not trigger a scroll. The isNotEmpty check keeps the target index
 * from being -1.
 */
@Composable
private fun TribulationLogCard(logs: List<String>) {
    val listState = rememberLazyListState()
    LaunchedEffect(logs.size) { if (logs.isNotEmpty()) listState.animateScrollToItem(logs.size - 1) }
    InkCard {
        Text("渡劫日志", style = InkTypography.titleSmall, color = InkColors.ink)
        LazyColumn(modifier = Modifier.fillMaxWidth().height(150.dp), state = listState, verticalArrangement = Arrangement.spacedBy(2.dp)) {
            items(logs) { log -> Text(log, style = InkTypography.bodySmall, color = InkColors.inkLight) }
        }
    }
}
