/*
 * Renders the world boss screen on top of WorldBossViewModel, which holds all the state; the
 * composables only observe its LiveData and call its methods back. On entry the screen loads the
 * bosses once. It then shows either a scrollable list of BossCard entries with an optional kill
 * ranking, or BossBattleContent while a turn-based battle is active or has ended. Messages clear
 * themselves after two seconds. A matching "attempts used up" message adds an ad button that
 * refills attempts through showAdWithUi. AttackResultCard lays out a single attack outcome with a
 * confirm button.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.InkTopBar
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.WorldBossViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ============================================================================
// 世界Boss画面
// ============================================================================

@Composable
fun WorldBossScreen(
    navController: NavController,
    viewModel: WorldBossViewModel = viewModel()
) {
    // Each flow is observed with an initial value, such as an empty list or false, so the first
    // composition has something to draw before the LiveData emits; every later emission triggers a
    // recomposition.
    val bosses by viewModel.bosses.observeAsState(emptyList())
    val ranking by viewModel.ranking.observeAsState(emptyList())
    // There is no initial value, so this stays null until the view model posts an attack result.
    val attackResult by viewModel.attackResult.observeAsState()
    val isLoading by viewModel.isLoading.observeAsState(false)
    val message by viewModel.message.observeAsState()
    // Until the first emission, the battle/list switch below reads the flags of a
    // default-constructed BossBattleState.
    val battleState by viewModel.battleState.observeAsState(WorldBossViewModel.BossBattleState())
    // This is remembered across recompositions; the ad handler sets it and resets it to null
    // within the same click.
    var pendingAdBossId by remember { mutableStateOf<String?>(null) }
    // The ad helper state, toast state and coroutine scope are passed together to showAdWithUi;
    // the toast state is also drawn by InkToastHost, so ad feedback appears in the overlay.
    val adHelperState = rememberAdHelperState()
    val toastState = rememberInkToastState()
    // Coroutines launched in this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // The context is cast to Activity in the ad handler; the ad is only attempted when that cast
    // succeeds.
    val context = LocalContext.current

    // Keyed on Unit, this runs once each time the screen enters composition, not on recomposition,
    // so returning to the screen reloads the bosses.
    LaunchedEffect(Unit) {
        viewModel.loadBosses()
    }

    // Keyed on the message, a new value cancels the running delay and restarts it. For example,
    // message A at 0s followed by B at 1.5s is cleared at 3.5s. Clearing sets the key to null, and
    // the null check stops the effect from doing anything more.
    LaunchedEffect(message) {
        if (message != null) {
            delay(2000)
            viewModel.clearMessage()
        }
    }

    // 检测是否挑战次数用尽，且 Boss 未被击败（可显示补次按钮）
    val currentBoss = bosses.firstOrNull()
    // The exhausted state is inferred from the message text, not from a counter. For example,
    // message "…次数已尽" with bosses[0].isDefeated = false gives true. The flag drops back to false
    // when the message clears after two seconds, which also hides the ad button.
    val attemptsExhausted = message?.contains("次数已尽") == true &&
        !(currentBoss?.isDefeated ?: false)

    // The Box lets InkToastHost, drawn after the Scaffold, float above all screen content.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Scaffold(containerColor = InkColors.paper) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
            ) {
                // Back first exits an active battle instead of navigating. When only battleEnded
                // is true, inBattle is false, so back pops the stack. The ranking action passes
                // the first boss's id, or an empty string when the list is empty.
                InkTopBar(
                    title = "世界Boss",
                    onBack = { if (battleState.inBattle) viewModel.exitBossBattle() else navController.popBackStack() },
                    rightAction = {
                        InkButton("排行", { viewModel.loadRanking(currentBoss?.id ?: "") },
                            variant = InkButtonVariant.GHOST)
                    }
                )

                // Including battleEnded keeps the battle view, with its final HP and logs, on
                // screen after the fight is over instead of switching back to the list.
                if (battleState.inBattle || battleState.battleEnded) {
                    BossBattleContent(
                        battleState = battleState,
                        onChooseSkill = { skillId -> viewModel.playerChooseBossSkill(skillId) }
                    )
                } else {
                    // The list is a plain scrolling Column, so every boss card is composed at
                    // once.
                    Column(
                        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // This card stays visible only until the LaunchedEffect above clears the
                        // message.
                        message?.let { msg ->
                            InkCard {
                                Text(text = msg, style = InkTypography.labelLarge, color = InkColors.cinnabar)
                            }
                        }

                        // Every card gets isSelected = false and an empty onClick. The ad button
                        // is limited to the card whose id matches the first boss, the same boss
                        // the exhausted check tested.
                        bosses.forEach { boss ->
                            BossCard(
                                boss = boss,
                                isSelected = false,
                                onClick = {},
                                onAttack = { viewModel.attackBoss(boss.id) },
                                onClaimRewards = { viewModel.claimRewards(boss.id) },
                                isLoading = isLoading,
                                attemptsExhausted = attemptsExhausted && boss.id == bosses.firstOrNull()?.id,
                                onWatchAd = {
                                    // 观看广告 → 免费补回挑战次数
                                    pendingAdBossId = boss.id
                                    val activity = context as? android.app.Activity
                                    if (activity != null) {
                                        // pendingAdBossId is set before the ad is shown and
                                        // cleared here, or when no activity is found.
                                        pendingAdBossId = null
                                        // The refill callback is refillBossByAd with no boss id,
                                        // so the view model decides which attempts to restore.
                                        showAdWithUi(context, toastState, scope, "妖王讨伐补回", { viewModel.refillBossByAd() }, adHelperState)
                                    } else {
                                        pendingAdBossId = null
                                        // The toast is shown from a coroutine in the composition
                                        // scope, so it is dropped if the screen leaves first.
                                        scope.launch { toastState.show("广告暂时无法加载，请稍后再试") }
                                    }
                                }
                            )
                        }

                        // The ranking appears only after loadRanking has filled the list, and it
                        // stays hidden while the list is empty.
                        if (ranking.isNotEmpty()) {
                            InkCard {
                                Text("🏆 击杀榜", style = InkTypography.titleMedium, color = InkColors.cinnabar)
                                Spacer(modifier = Modifier.height(8.dp))
                                // Ranks are numbered from the list order given by the view model:
                                // index 0 is shown as "1.".
                                ranking.forEachIndexed { index, entry ->
                                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                        Text(
                                            text = "${index + 1}.",
                                            style = InkTypography.labelLarge,
                                            color = InkColors.inkLight
                                        )
                                        Spacer(modifier = Modifier.width(8.dp))
                                        Text(text = entry.name, style = InkTypography.bodyMedium, color = InkColors.ink)
                                        // This weighted spacer pushes the kill count to the right
                                        // edge of the row.
                                        Spacer(modifier = Modifier.weight(1f))
                                        // entry.damage is displayed as a kill count, with "只" as
                                        // the unit.
                                        Text(text = "斩杀 ${entry.damage} 只", style = InkTypography.bodySmall, color = InkColors.inkLight)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // ===== 广告 Toast 悬浮层 =====
        InkToastHost(state = toastState)
    }
}

// ============================================================================
// 妖王战斗UI
// ============================================================================

@Composable
private fun BossBattleContent(
    battleState: WorldBossViewModel.BossBattleState,
    onChooseSkill: (String) -> Unit
) {
    // Draws the battle entirely from battleState. The only way back to the view model is
    // onChooseSkill, which is wired to enabled skill tiles while the player's turn is open.
    Column(
        modifier = Modifier.fillMaxSize()
            .background(InkColors.paper)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // 标题
        Text(text = "妖王讨伐", style = InkTypography.titleLarge, color = InkColors.cinnabar)
        // The round header is hidden while the round is 0.
        if (battleState.round > 0) {
            Text(text = "第${battleState.round} 回合",
                style = InkTypography.labelLarge, color = InkColors.inkLight)
        }

        // 状态栏
        InkCard {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 玩家
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("修士", style = InkTypography.labelMedium, color = InkColors.azure)
                    Spacer(Modifier.height(4.dp))
                    // Each status bar receives current and maximum values, which it presumably
                    // turns into a filled proportion.
                    InkStatusBar("气血", battleState.playerHp, battleState.playerMaxHp, InkColors.jade)
                    Spacer(Modifier.height(4.dp))
                    InkStatusBar("灵力", battleState.playerMp, battleState.playerMaxMp, InkColors.azure)
                }

                Text("对阵", style = InkTypography.titleLarge, color = InkColors.cinnabar)

                // 妖王
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    // A blank enemy name, including whitespace only, falls back to the generic
                    // title.
                    val bossDisplayName = battleState.enemyName.ifBlank { "妖王" }
                    Text(bossDisplayName, style = InkTypography.labelMedium, color = InkColors.cinnabar)
                    Spacer(Modifier.height(4.dp))
                    InkStatusBar("气血", battleState.enemyHp, battleState.enemyMaxHp, InkColors.cinnabar)
                }
            }
        }

        // 回合消息
        if (battleState.turnMessage.isNotEmpty()) {
            Text(
                text = battleState.turnMessage,
                style = InkTypography.bodyMedium, color = InkColors.gold,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        }

        // 技能选择面板
        if (battleState.waitingForPlayer && battleState.availableSkills.isNotEmpty()) {
            // Skills are offered only when the state both waits for the player and lists skills,
            // so an empty list shows no panel even on the player's turn.
            InkCard {
                Text("选择技能", style = InkTypography.titleSmall, color = InkColors.ink)
                Spacer(Modifier.height(8.dp))

                // 横向技能按钮
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    for (skill in battleState.availableSkills) {
                        // A skill is usable only if canUse is true and current MP covers its cost.
                        // For example, 15 MP against a cost of 20 disables it even when canUse is
                        // true.
                        val enabled = skill.canUse && battleState.playerMp >= skill.cost
                        val noDamage = skill.baseDamage == 0
                        // The checks are ordered, so disabled wins over every other rule, zero
                        // damage wins over cost, and only a cost strictly above 20 turns red. For
                        // example, cost 20 with damage 30 is green, and cost 25 with damage 0 is
                        // blue.
                        val bgColor = when {
                            !enabled -> InkColors.paperDark
                            noDamage -> InkColors.azure.copy(alpha = 0.15f)
                            skill.cost > 20 -> InkColors.cinnabar.copy(alpha = 0.15f)
                            else -> InkColors.jade.copy(alpha = 0.15f)
                        }
                        val borderColor = when {
                            !enabled -> InkColors.inkFaint
                            noDamage -> InkColors.azure
                            skill.cost > 20 -> InkColors.cinnabar
                            else -> InkColors.jade
                        }
                        // weight(1f) splits the row equally between skills. Because clickable is
                        // added before padding, the whole tile including its padding responds to
                        // taps, and disabled tiles get no click handler at all.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(4.dp))
                                .background(bgColor)
                                .border(1.dp, borderColor, RoundedCornerShape(4.dp))
                                .let { if (enabled) it.clickable { onChooseSkill(skill.id) } else it }
                                .padding(8.dp)
                        ) {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Text(skill.name, style = InkTypography.labelMedium,
                                    color = if (enabled) InkColors.ink else InkColors.inkLight,
                                    textAlign = TextAlign.Center)
                                Spacer(Modifier.height(2.dp))
                                // A skill on cooldown shows the rounds left in place of its MP
                                // cost.
                                if (skill.currentCooldown > 0) {
                                    Text("冷却${skill.currentCooldown}回合",
                                        style = InkTypography.labelSmall, color = InkColors.cinnabar)
                                } else {
                                    Text("灵力 ${skill.cost}", style = InkTypography.labelSmall, color = InkColors.azure)
                                }
                                // The damage line is shown only for positive values, so
                                // zero-damage skills carry just the cost or cooldown line.
                                if (skill.baseDamage > 0) {
                                    Text("伤害 ${skill.baseDamage}",
                                        style = InkTypography.labelSmall, color = InkColors.inkLight)
                                }
                            }
                        }
                    }
                }
            }
        }

        // 战斗日志
        if (battleState.battleLogs.isNotEmpty()) {
            // The list state lives inside the conditional, so the scroll position resets if the
            // logs become empty and the block leaves composition.
            val listState = rememberLazyListState()
            // 自动滚动到最新日志
            LaunchedEffect(battleState.battleLogs.size) {
                if (battleState.battleLogs.isNotEmpty()) {
                    // Keyed on the log count, each new entry scrolls to the last index, for
                    // example index 4 when there are 5 logs. The inner check guards against size −
                    // 1 being −1.
                    listState.animateScrollToItem(battleState.battleLogs.size - 1)
                }
            }
            InkCard {
                Text("战斗日志", style = InkTypography.titleSmall, color = InkColors.ink)
                // The fixed 150dp height gives the lazy list bounded space inside the
                // non-scrolling column.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().height(150.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    state = listState
                ) {
                    items(battleState.battleLogs) { log ->
                        Text(text = log, style = InkTypography.bodySmall, color = InkColors.inkLight)
                    }
                }
            }
        }
    }
}

/**
 * Draws one boss: its element tag, HP bar and either the attack row or the kill and claim row.
 * Clicks are only forwarded through the callbacks passed in.
 */
@Composable
private fun BossCard(
    boss: WorldBossViewModel.BossInfo,
    isSelected: Boolean,
    onClick: () -> Unit,
    onAttack: () -> Unit,
    onClaimRewards: () -> Unit,
    isLoading: Boolean,
    attemptsExhausted: Boolean = false,
    onWatchAd: () -> Unit = {}
) {
    val bossEl = boss.element
    // A maxHp of 0 or less gives an empty bar instead of dividing by zero. For example, 750 of
    // 1000 HP gives 0.75.
    val hpRatio = if (boss.maxHp > 0) boss.currentHp.toFloat() / boss.maxHp else 0f
    // Elements not in this list fall back to the ink colour for the tag.
    val elementColor = when {
        bossEl == "水" -> InkColors.water
        bossEl == "火" -> InkColors.fire
        bossEl == "土" -> InkColors.gold
        bossEl == "木" -> InkColors.jade
        bossEl == "雷" -> InkColors.thunder
        else -> InkColors.ink
    }

    InkCard(onClick = onClick) {
        // Boss名称和属性
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(text = boss.name, style = InkTypography.bodyLarge, color = InkColors.ink)
            Spacer(modifier = Modifier.width(8.dp))
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .background(elementColor.copy(alpha = 0.2f))
                    .padding(horizontal = 6.dp, vertical = 2.dp)
            ) {
                Text(
                    text = boss.element,
                    style = InkTypography.labelSmall,
                    color = elementColor
                )
            }
            Spacer(modifier = Modifier.weight(1f))
            Text(text = boss.realmRequirement, style = InkTypography.labelSmall, color = InkColors.inkLight)
        }

        Spacer(modifier = Modifier.height(6.dp))

        // 血条
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.SpaceBetween) {
            Text(text = "气血", style = InkTypography.bodySmall, color = InkColors.inkLight)
            Text(
                text = "${boss.currentHp}/${boss.maxHp}",
                style = InkTypography.labelSmall,
                color = InkColors.cinnabar
            )
        }
        Spacer(modifier = Modifier.height(4.dp))
        Box(
            modifier = Modifier.fillMaxWidth()
                .height(10.dp)
                .clip(RoundedCornerShape(5.dp))
                .background(InkColors.paperDark)
        ) {
            Box(
                modifier = Modifier.fillMaxWidth(fraction = hpRatio.coerceIn(0f, 1f))
                    .height(10.dp)
                    .clip(RoundedCornerShape(5.dp))
                    .background(Brush.horizontalGradient(listOf(InkColors.cinnabar, InkColors.gold)))
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // 讨伐按钮 / 已击败
        if (boss.isDefeated) {
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                Text("已击杀", style = InkTypography.labelLarge, color = InkColors.jade)
                Spacer(Modifier.weight(1f))
                if (boss.isClaimed) {
                    Text("已领取", style = InkTypography.labelSmall, color = InkColors.inkLight)
                } else {
                    InkButton("领奖", onClaimRewards, modifier = Modifier.width(100.dp), variant = InkButtonVariant.PRIMARY)
                }
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The same isLoading flag is passed to every card, so any pending request disables
                // all attack buttons.
                InkButton(
                    if (isLoading) "讨伐中.." else "讨伐",
                    onAttack,
                    enabled = !isLoading,
                    variant = InkButtonVariant.PRIMARY,
                    modifier = Modifier.weight(1f)
                )
                // The ad button shares the row equally with the attack button only while
                // attemptsExhausted is true.
                if (attemptsExhausted) {
                    InkButton(
                        "观仙缘·补回妖王讨伐次数",
                        onWatchAd,
                        variant = InkButtonVariant.SECONDARY,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }

        // 伤害档位
        if (boss.damageTier.isNotEmpty()) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(text = "伤害档：${boss.damageTier}", style = InkTypography.labelSmall, color = InkColors.cinnabar)
        }

        // 首杀标记
        if (boss.isDefeatedFirstTime) {
            Spacer(modifier = Modifier.height(2.dp))
            Text(text = "首次击败！", style = InkTypography.labelSmall, color = InkColors.purple)
        }

        // 属性克制提示
        if (boss.elementCounter.isNotEmpty()) {
            Spacer(modifier = Modifier.height(2.dp))
            Text(text = boss.elementCounter, style = InkTypography.labelSmall, color = InkColors.azure)
        }

        // The reward preview is tied to isSelected, which the list above always passes as false.
        if (isSelected) {
            // 奖励预览
            Spacer(modifier = Modifier.height(6.dp))
            Text(text = "奖励：${boss.rewards}", style = InkTypography.bodySmall, color = InkColors.gold)
        }
    }
}

/**
 * 攻击结果弹窗
 */
@Composable
private fun AttackResultCard(
    result: WorldBossViewModel.AttackResult,
    onDismiss: () -> Unit
) {
    // Lays out a single attack outcome: the damage, with critical hits in cinnabar, the boss's
    // remaining HP, and, on a kill, the defeat line and any rewards. onDismiss is called only by
    // the confirm button.
    InkCard {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text("战斗结果", style = InkTypography.titleMedium, color = InkColors.ink)
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = if (result.isCritical) "暴击，造成 ${result.damage} 伤害" else "造成 ${result.damage} 伤害",
                style = InkTypography.bodyLarge,
                color = if (result.isCritical) InkColors.cinnabar else InkColors.ink
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "妖王剩余气血：${result.bossRemainingHp}",
                style = InkTypography.bodySmall,
                color = InkColors.inkLight
            )
            if (result.bossDefeated) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "妖王已伏诛！",
                    style = InkTypography.labelLarge,
                    color = InkColors.gold
                )
                // The rewards line is skipped when rewards is null, even though the boss is
                // defeated.
                if (result.rewards != null) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "奖励：${result.rewards}",
                        style = InkTypography.bodySmall,
                        color = InkColors.gold
                    )
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            InkButton("确认", onDismiss, variant = InkButtonVariant.GHOST)
        }
    }
}
