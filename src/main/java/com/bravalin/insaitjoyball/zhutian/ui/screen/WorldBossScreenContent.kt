/*
 * Draws the world boss screen in Compose and switches between two layouts. While a battle is
 * running and not yet finished, BossBattleContent takes over the whole screen, and each skill the
 * player picks goes to the view model. Otherwise a scrolling column shows a header, an intro card,
 * an optional message, one card per boss, an optional attack result and a ranking. Each observed
 * input is a State read during composition, so a change to it redraws the screen. User actions
 * leave only as view model calls, a back navigation, a write to selectedBossId or the ad flow.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.WorldBossViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * attemptsExhausted is a plain Boolean rather than a State, so this instance holds one fixed value
 * and only a new instance can change it.
 */
internal class WorldBossScreenContent(
    private val viewModel: WorldBossViewModel,
    private val battleState: State<WorldBossViewModel.BossBattleState>,
    private val navController: NavController,
    private val message: State<String?>,
    private val bosses: State<List<WorldBossViewModel.BossInfo>>,
    private val attemptsExhausted: Boolean,
    private val context: Context,
    private val toastState: InkToastState,
    private val scope: CoroutineScope,
    private val adState: AdHelperState,
    private val selectedBossId: MutableState<String?>,
    private val isLoading: State<Boolean>,
    private val attackResult: State<WorldBossViewModel.AttackResult?>,
    private val ranking: State<List<WorldBossViewModel.DamageRank>>,
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Both flags are needed. With inBattle=true and battleEnded=true the screen falls back to
        // the list, so a finished battle no longer hides the other cards.
        if (battleState.value.inBattle && !battleState.value.battleEnded) {
            BossBattleContent(battleState.value) { viewModel.playerChooseBossSkill(it) }
        } else {
            // The first padding applies the scaffold insets outside the scroll area. The 16.dp
            // after verticalScroll pads the content inside the scrolled region.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(InkColors.paper)
                    .padding(paddingValues)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    InkButton("返回", onClick = { navController.popBackStack() }, variant = InkButtonVariant.GHOST)
                    // The fixed 60.dp spacer comes after the second weighted spacer, so the title
                    // is centred in the space between the back button and that spacer.
                    Spacer(modifier = Modifier.weight(1f))
                    Text("每日妖王", style = InkTypography.titleMedium, color = InkColors.ink)
                    Spacer(modifier = Modifier.weight(1f))
                    Spacer(modifier = Modifier.width(60.dp))
                }
                InkCard { WorldBossIntroCard(viewModel) }
                message.value?.let { msg ->
                    InkCard { WorldBossMessageCard(msg) }
                }
                // Only one boss can be selected, held as a single id. Choosing a boss stores its
                // id and asks the view model for that boss's ranking.
                bosses.value.forEach { boss ->
                    val isSelected = selectedBossId.value == boss.id
                    BossCard(boss = boss, isSelected = isSelected,
                        onSelect = { selectedBossId.value = boss.id; viewModel.loadRanking(boss.id) },
                        onAttack = { viewModel.attackBoss(boss.id) },
                        onClaim = { viewModel.claimRewards(boss.id) },
                        isLoading = isLoading.value,
                        attemptsExhausted = attemptsExhausted,
                        onAdRefill = {
                            showAdWithUi(context, toastState, scope, "妖王讨伐补回", { viewModel.refillBossByAd() }, adState)
                        })
                }
                // This card shows only while attackResult holds a value, and dismissing it calls
                // clearAttackResult.
                attackResult.value?.let { result ->
                    AttackResultCard(result) { viewModel.clearAttackResult() }
                }
                // The card receives the State itself rather than its value, so it reads the list
                // on its own.
                if (ranking.value.isNotEmpty()) {
                    InkCard { WorldBossRankingCard(ranking) }
                }
            }
        }
    }
}
