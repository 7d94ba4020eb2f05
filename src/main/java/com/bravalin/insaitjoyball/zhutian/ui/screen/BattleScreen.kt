/*
 * Runs the turn-based battle screen. It observes the BattleViewModel's LiveData and shows either
 * the realm picker with a start button or the live battle view, and it sends the player's actions
 * (skill, defend, flee, capture, item, ad revive) back to the view model. Visual feedback is built
 * on the UI side: whenever the log list grows, its newest line is scanned for keywords and numbers
 * to spawn floating popups and one battle effect, both held in remembered state until their
 * overlays report expiry. On entry, an arena battle is tried first, and an awakening battle only
 * if that returns false. The private composables below draw the skill row, the HP/MP card, the
 * auto-scrolling log, the result card and the consumable list.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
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
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.ui.component.BackBar
import com.bravalin.insaitjoyball.zhutian.ui.component.BattleEffect
import com.bravalin.insaitjoyball.zhutian.ui.component.BattleEffectType
import com.bravalin.insaitjoyball.zhutian.ui.component.DamageColors
import com.bravalin.insaitjoyball.zhutian.ui.component.DamagePopup
import com.bravalin.insaitjoyball.zhutian.ui.component.FloatingDamageOverlay
import com.bravalin.insaitjoyball.zhutian.ui.component.BattleEffectOverlay
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.BattleViewModel
import com.bravalin.insaitjoyball.zhutian.viewmodel.SkillChoice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Entry composable for the battle route. The view model defaults to the one scoped to the current
 * owner, so leaving and re-entering the screen in the same owner keeps the battle state, while the
 * remembered popup, effect and picker state is rebuilt.
 */
@Composable
fun BattleScreen(navController: NavController, viewModel: BattleViewModel = viewModel()) {
    // Each LiveData is turned into Compose state, and the second argument is what is shown before
    // the first emission. That is why hp and max hp read as 0 at first, and the battle section,
    // which needs playerMaxHp > 0, stays hidden until real values arrive.
    val battleResult by viewModel.battleResult.observeAsState()
    val battleLogs by viewModel.battleLogs.observeAsState(emptyList())
    val isBattling by viewModel.isBattling.observeAsState(false)
    val playerHp by viewModel.playerHp.observeAsState(0)
    val playerMaxHp by viewModel.playerMaxHp.observeAsState(0)
    val playerMp by viewModel.playerMp.observeAsState(0)
    val playerMaxMp by viewModel.playerMaxMp.observeAsState(0)
    val enemyHp by viewModel.enemyHp.observeAsState(0)
    val enemyMaxHp by viewModel.enemyMaxHp.observeAsState(0)
    val enemyName by viewModel.enemyName.observeAsState("")
    val victory by viewModel.victory.observeAsState()
    val waitingForPlayer by viewModel.waitingForPlayer.observeAsState(false)
    val availableSkills by viewModel.availableSkills.observeAsState(emptyList())
    val currentRound by viewModel.currentRound.observeAsState(0)
    val turnMessage by viewModel.turnMessage.observeAsState("")
    val canCapture by viewModel.canCapture.observeAsState(false)
    val captureResult by viewModel.captureResult.observeAsState()
    val routedBattlePending by viewModel.routedBattlePending.observeAsState(false)

    val battleConsumables by viewModel.battleConsumables.observeAsState(emptyList())
    val itemUseResult by viewModel.itemUseResult.observeAsState()

    // Held as a raw MutableState rather than a delegated var because the picker content receives
    // the state object itself and writes the chosen realm into it. The start button reads
    // realmState.value when it is pressed.
    val realmState = remember { mutableStateOf(RealmType.LIAN_QI) }
    var showItems by remember { mutableStateOf(false) }
    val playerName by viewModel.playerNameLiveData.observeAsState("修士")
    // Popups currently on screen. Entries are appended by addDamagePopup and removed one by one by
    // id when FloatingDamageOverlay reports that they have expired.
    var damagePopups by remember { mutableStateOf(listOf<DamagePopup>()) }
    // At most one effect is shown at a time, and a newer effect simply replaces the older one.
    var currentBattleEffect by remember { mutableStateOf<BattleEffect?>(null) }
    // Monotonic id source shared by popups and effects. It is incremented before use, so the first
    // popup gets id 1, and it lets the expiry callback remove exactly one popup even if two have
    // the same text.
    var popupIdCounter by remember { mutableStateOf(0L) }
    val error by viewModel.error.observeAsState()
    val adState = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // 进入界面时若无进行中或待处理的战斗，依次尝试启动竞技场战斗与破境战斗
    LaunchedEffect(Unit) {
        // These flags are read once, on the first composition. If a battle is already running, or
        // a routed battle is pending, nothing new is started. Otherwise the awakening battle is
        // only attempted when tryStartArenaBattle returns false.
        if (!isBattling && !routedBattlePending) {
            if (!viewModel.tryStartArenaBattle()) {
                viewModel.tryStartAwakeningBattle()
            }
        }
    }

    // 战斗胜利 → 记录破境战斗胜利标记
    LaunchedEffect(victory) {
        // A null or false victory does nothing. The flag is written at most once per install here,
        // and nothing on this screen ever resets it to false.
        if (victory == true) {
            val prefs = context.getSharedPreferences("awakening", android.content.Context.MODE_PRIVATE)
            val alreadyWon = prefs.getBoolean("last_battle_won", false)
            if (!alreadyWon) {
                prefs.edit().putBoolean("last_battle_won", true).apply()
            }
        }
    }

    // Local helper that is closed over the remembered state above, so calling it from the log
    // effect updates both the popups and the effect slot. Player-side popups sit at 25% of the
    // width and enemy-side ones at 75%, all at 30% height. The colour priority is heal, then crit,
    // then normal damage.
    fun addDamagePopup(text: String, isPlayer: Boolean, isCrit: Boolean = false, isHeal: Boolean = false) {
        val color = when {
            isHeal -> DamageColors.heal
            isCrit -> DamageColors.crit
            else -> DamageColors.damage
        }
        val x = if (isPlayer) 0.25f else 0.75f
        popupIdCounter++
        damagePopups = damagePopups + DamagePopup(
            id = popupIdCounter,
            text = text,
            x = x,
            y = 0.3f,
            color = color,
            isCrit = isCrit,
            timestamp = System.currentTimeMillis()
        )
        // 其余情况保留当前特效不变
        if (isCrit) {
            // A crit flashes regardless of side. The effect reuses the popup's id, so it is
            // distinct from the previous effect even if it arrives in the same millisecond.
            currentBattleEffect = BattleEffect(popupIdCounter, BattleEffectType.CRIT_FLASH, System.currentTimeMillis())
        } else if (!isHeal && !isPlayer) {
            // A plain hit that is credited to the enemy side plays the damage-taken effect. A
            // plain player-side hit falls through every branch and leaves the current effect in
            // place.
            currentBattleEffect = BattleEffect(popupIdCounter, BattleEffectType.DAMAGE_TAKEN, System.currentTimeMillis())
        } else if (isHeal) {
            currentBattleEffect = BattleEffect(popupIdCounter, BattleEffectType.HEAL_PULSE, System.currentTimeMillis())
        }
    }

    // Keyed on the list size, not the list itself, so this reruns only when the number of log
    // lines changes. Only the newest line is inspected, so if several lines arrive in one update,
    // only the last one can produce a popup.
    LaunchedEffect(battleLogs.size) {
        val lastLog = battleLogs.lastOrNull()
        if (lastLog != null) {
            when {
                // The branches are checked in order, so a line that contains both "暴击" and "治疗" is
                // treated as a crit. The number taken is the first run of digits anywhere in the
                // line. For example, "修士暴击，造成 48" gives "48", and because the line starts with the
                // player's name the popup goes on the left.
                lastLog.contains("暴击") || lastLog.contains("被击败") -> {
                    val dmg = Regex("\\d+").find(lastLog)?.value
                    if (dmg != null) {
                        val isPlayer = lastLog.startsWith(playerName)
                        addDamagePopup(dmg, isPlayer, isCrit = true)
                    }
                }
                // Heal popups are always placed on the player side with a "+" prefix. For example,
                // a line containing "恢复" and "30" yields "+30" and the heal pulse.
                lastLog.contains("治疗") || lastLog.contains("恢复") -> {
                    val heal = Regex("\\d+").find(lastLog)?.value
                    if (heal != null) {
                        addDamagePopup("+$heal", true, isHeal = true)
                    }
                }
                lastLog.contains("使用") -> {
                    // Here only digits directly after "伤害" count: a line ending in "伤害37" gives
                    // "37", and a line without that pattern adds nothing. Side is decided by
                    // whether the name appears anywhere in the line, not only at its start as in
                    // the crit branch.
                    val dmg = Regex("伤害(\\d+)").find(lastLog)?.groupValues?.get(1)
                    if (dmg != null) {
                        val isPlayer = lastLog.contains(playerName ?: "修士")
                        addDamagePopup(dmg, isPlayer)
                    }
                }
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        BackBar(title = "战斗") { navController.popBackStack() }

        Text("斗法场", style = InkTypography.titleLarge, color = InkColors.ink)

        // Error, capture and item messages are stacked above the battle view and stay until the
        // view model clears them. A capture message is shown in jade only when it contains "成功",
        // and in cinnabar otherwise.
        if (error != null) {
            Text(text = error ?: "", color = InkColors.cinnabar, style = InkTypography.bodySmall)
        }
        if (captureResult != null) {
            Text(
                text = captureResult ?: "",
                color = if (captureResult?.contains("成功") == true) InkColors.jade else InkColors.cinnabar,
                style = InkTypography.bodySmall
            )
        }
        if (itemUseResult != null) {
            Text(text = itemUseResult ?: "", color = InkColors.jade, style = InkTypography.bodySmall)
        }

        // The picker and start button are only offered when no battle is running and none is
        // waiting to be routed in, so a second battle cannot be started on top of an active one.
        if (!isBattling && !routedBattlePending) {
            InkCard {
                // RealmPickerContent returns card content that is called with the InkCard's
                // receiver as this, and it is handed the same state object the start button reads.
                RealmPickerContent(realmState)(this)
            }
            InkButton(
                text = "开始战斗",
                onClick = { viewModel.startBattle(realmState.value) },
                variant = InkButtonVariant.DANGER
            )
        }

        // The whole battle view waits for a positive player max HP as well as isBattling. This
        // keeps the status bars from drawing against a zero total before the stats arrive. The
        // round label is likewise hidden while the round is still 0.
        if (isBattling && playerMaxHp > 0) {
            if (currentRound > 0) {
                Text(
                    text = "第${currentRound} 回合",
                    style = InkTypography.labelLarge,
                    color = InkColors.inkLight
                )
            }

            // 战斗场 + 浮动伤害数字 + 战斗特效
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
                // The arena card sets the Box's size. Both overlays use matchParentSize, so they
                // cover exactly the card without making it larger, and the 0.25/0.75 popup
                // positions are relative to it.
                BattleArenaCard(playerHp, playerMaxHp, playerMp, playerMaxMp, enemyName, enemyHp, enemyMaxHp)
                // On expiry, a new list without the popup's id is assigned, which changes the
                // state and triggers recomposition.
                FloatingDamageOverlay(
                    popups = damagePopups,
                    onPopupExpired = { id -> damagePopups = damagePopups.filter { it.id != id } },
                    modifier = Modifier.matchParentSize()
                )
                // 战斗特效
                currentBattleEffect?.let { effect ->
                    BattleEffectOverlay(
                        effects = listOf(effect),
                        onEffectExpired = { currentBattleEffect = null },
                        modifier = Modifier.matchParentSize()
                    )
                }
            }

            // 回合消息
            if (turnMessage.isNotEmpty()) {
                // Rendered only for a non-empty message. The view model's empty initial value
                // keeps this row out of the layout.
                Text(
                    text = turnMessage,
                    style = InkTypography.bodyMedium,
                    color = InkColors.gold,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
            }

            // 玩家操作
            if (waitingForPlayer) {
                // Action controls appear only while the view model is waiting for player input, so
                // taps cannot be queued during the opponent's turn. Skills take 70% of the row
                // width and the button column 30%.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // 技能选择区
                    if (availableSkills.isNotEmpty()) {
                        // Affordability and cooldown are decided inside the panel. This call only
                        // forwards the chosen skill's id to the view model.
                        SkillSelectionPanel(
                            skills = availableSkills,
                            currentMp = playerMp,
                            onChooseSkill = { skillId -> viewModel.playerChooseSkill(skillId) },
                            modifier = Modifier.weight(0.7f)
                        )
                    } else {
                        // Fallback used when the skill list is empty. Basic attack is sent under
                        // the fixed id "basic_attack" through the same path as any skill.
                        InkCard(modifier = Modifier.weight(0.7f)) {
                            Text("没有可用技能", style = InkTypography.bodySmall, color = InkColors.inkLight)
                            Spacer(modifier = Modifier.height(8.dp))
                            InkButton(
                                text = "普通攻击",
                                onClick = { viewModel.playerChooseSkill("basic_attack") },
                                modifier = Modifier.fillMaxWidth(),
                                variant = InkButtonVariant.PRIMARY
                            )
                        }
                    }

                    // 操作按钮区
                    Column(
                        modifier = Modifier.weight(0.3f),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        InkButton(
                            text = "防御",
                            onClick = { viewModel.playerDefend() },
                            variant = InkButtonVariant.GHOST
                        )
                        InkButton(
                            text = "逃跑",
                            onClick = { viewModel.playerFlee() },
                            variant = InkButtonVariant.GHOST
                        )
                        // Capture is offered only while the view model reports it as possible, and
                        // the result comes back through captureResult shown at the top.
                        if (canCapture) {
                            InkButton(
                                text = "捕捉",
                                onClick = { viewModel.attemptCapture() },
                                variant = InkButtonVariant.SECONDARY
                            )
                        }
                        // The toggle only appears when consumables exist, and it flips showItems
                        // open or closed.
                        if (battleConsumables.isNotEmpty()) {
                            InkButton(
                                text = "用丹",
                                onClick = { showItems = !showItems },
                                variant = InkButtonVariant.GHOST
                            )
                        }
                    }
                }
                // Both conditions are rechecked, so the panel disappears by itself if the last
                // consumable is used up, even if showItems is still true. Using an item also
                // closes the panel.
                if (showItems && battleConsumables.isNotEmpty()) {
                    BattleItemPanel(
                        items = battleConsumables,
                        onUseItem = { item -> viewModel.useBattleItem(item); showItems = false },
                        onDismiss = { showItems = false },
                    )
                }
            }

            // The log is only shown while a battle is running, because it sits inside the battle
            // branch.
            if (battleLogs.isNotEmpty()) {
                BattleLogCard(battleLogs)
            }
        }

        // The result appears once the battle has ended and a result exists. Only the enter
        // animation is given, so the exit uses AnimatedVisibility's default.
        AnimatedVisibility(visible = battleResult != null && !isBattling, enter = fadeIn()) {
            Column {
            battleResult?.let { result ->
                BattleResultCard(victory, result.turns)
                // 观仙缘·战斗复活重来（仅败北且仍有复活次数时显示）
                if (victory == false && viewModel.getBattleReviveAdRemaining() > 0) {
                    Spacer(modifier = Modifier.height(8.dp))
                    InkButton(
                        text = "观仙缘·战斗复活重来",
                        onClick = {
                            showAdWithUi(context, toastState, scope, "战斗复活", {
                                // Runs as the ad callback. A false return means no revive was
                                // granted, and a warning toast is then shown.
                                val revived = viewModel.reviveByAd()
                                if (!revived) scope.launch { showReviveFailed(toastState, scope) }
                            }, adState)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        variant = InkButtonVariant.GHOST
                    )
                }
            }
            }
        }

        // 提示 Toast
        InkToastHost(state = toastState)
    }
}

/** 复活次数已用完（reviveByAd 返回 false）时的提示 */
private fun showReviveFailed(toastState: InkToastState, scope: CoroutineScope) {
    // Uses the caller's scope because InkToastState.show takes the scope it runs in.
    toastState.show("今日战斗复活次数已用完", InkToastType.WARNING, scope)
}

/** 技能选择面板 */
@Composable
private fun SkillSelectionPanel(
    skills: List<SkillChoice>,
    currentMp: Int,
    onChooseSkill: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Shows all skills in one row, each with weight 1f, so the row width is split equally however
    // many skills there are.
    InkCard(modifier = modifier) {
        Text("选择技能", style = InkTypography.titleSmall, color = InkColors.ink)
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            skills.forEach { skill ->
                val canUse = skill.canUse && currentMp >= skill.cost
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(4.dp))
                        .background(
                            if (!canUse) InkColors.paperDark
                            else when {
                                // When the skill is usable, its colour category is checked in
                                // order: zero base damage comes first and gives azure, then a cost
                                // above 20 gives cinnabar, and anything else gives jade. For
                                // example, cost 25 with damage 0 is azure, cost 25 with damage 80
                                // is cinnabar, and cost 10 with damage 40 is jade.
                                skill.baseDamage == 0 -> InkColors.azure.copy(alpha = 0.15f)
                                skill.cost > 20 -> InkColors.cinnabar.copy(alpha = 0.15f)
                                else -> InkColors.jade.copy(alpha = 0.15f)
                            }
                        )
                        .border(
                            1.dp,
                            if (!canUse) InkColors.inkFaint
                            else when {
                                // The border repeats the same order as the background, so fill and
                                // outline always agree. Unusable skills get inkFaint instead.
                                skill.baseDamage == 0 -> InkColors.azure
                                skill.cost > 20 -> InkColors.cinnabar
                                else -> InkColors.jade
                            },
                            RoundedCornerShape(4.dp)
                        )
                        .then(if (canUse) Modifier.clickable { onChooseSkill(skill.id) } else Modifier)
                        .padding(8.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            skill.name,
                            style = InkTypography.labelMedium,
                            color = if (canUse) InkColors.ink else InkColors.inkLight,
                            textAlign = TextAlign.Center
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        // While on cooldown, the remaining rounds replace the MP cost line. The
                        // cost is shown again once the cooldown reaches 0.
                        if (skill.currentCooldown > 0) {
                            Text(
                                "冷却${skill.currentCooldown}回合",
                                style = InkTypography.labelSmall,
                                color = InkColors.cinnabar
                            )
                        } else {
                            Text(
                                "灵力 ${skill.cost}",
                                style = InkTypography.labelSmall,
                                color = InkColors.azure
                            )
                        }
                        // The damage line is omitted for zero-damage skills, the same ones that
                        // are coloured azure above.
                        if (skill.baseDamage > 0) {
                            Text(
                                "伤害 ${skill.baseDamage}",
                                style = InkTypography.labelSmall,
                                color = InkColors.inkLight
                            )
                        }
                    }
                }
            }
        }
    }
}

/** 战斗竞技场卡片 */
@Composable
private fun BattleArenaCard(
    playerHp: Int, playerMaxHp: Int,
    playerMp: Int, playerMaxMp: Int,
    enemyName: String, enemyHp: Int, enemyMaxHp: Int
) {
    // The player column shows HP and MP, while the enemy column shows only HP. The two columns
    // have equal weight around the centre label.
    InkCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                // The player label is the fixed text "修士" and not the observed player name.
                Text("修士", style = InkTypography.labelMedium, color = InkColors.azure)
                Spacer(modifier = Modifier.height(4.dp))
                InkStatusBar(label = "气血", current = playerHp, total = playerMaxHp, color = InkColors.jade)
                Spacer(modifier = Modifier.height(4.dp))
                InkStatusBar(label = "灵力", current = playerMp, total = playerMaxMp, color = InkColors.azure)
            }
            Text(
                text = "对阵",
                style = InkTypography.titleLarge,
                color = InkColors.cinnabar
            )
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                // Falls back to "敌人" when the enemy name is blank, which includes the empty
                // initial value from the screen.
                val name = enemyName.ifBlank { "敌人" }
                Text(name, style = InkTypography.labelMedium, color = InkColors.cinnabar)
                Spacer(modifier = Modifier.height(4.dp))
                InkStatusBar(label = "气血", current = enemyHp, total = enemyMaxHp, color = InkColors.cinnabar)
            }
        }
    }
}

/**
 * Fixed-height log that follows the newest entry.
 */
@Composable
private fun BattleLogCard(logs: List<String>) {
    val listState = rememberLazyListState()
    // Keyed on size, so it scrolls to the last index only when lines are added or removed. An
    // empty list is skipped because index -1 would be invalid.
    LaunchedEffect(logs.size) {
        if (logs.isNotEmpty()) {
            listState.animateScrollToItem(logs.size - 1)
        }
    }
    InkCard {
        Text("战斗日志", style = InkTypography.titleSmall, color = InkColors.ink)
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxWidth().height(180.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            items(logs) { log ->
                Text(text = log, style = InkTypography.bodySmall, color = InkColors.inkLight)
            }
        }
    }
}

/**
 * A null victory is shown the same as a defeat, because only an explicit true counts as a win.
 * turns comes from the view model's result.
 */
@Composable
private fun BattleResultCard(victory: Boolean?, turns: Int) {
    val isVictory = victory == true
    InkCard {
        Text(
            text = if (isVictory) "大获全胜" else "惜败而归",
            style = InkTypography.titleMedium,
            color = if (isVictory) InkColors.gold else InkColors.cinnabar,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(8.dp))
        InkDivider()
        Spacer(modifier = Modifier.height(6.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text("战斗回合:", style = InkTypography.bodyMedium, color = InkColors.inkLight)
            Text("$turns 回合", style = InkTypography.bodyMedium, color = InkColors.ink)
        }
        // The loot line is shown on victory only, and this card does not list the items
        // themselves.
        if (isVictory) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(text = "战利品已收入储物袋", style = InkTypography.bodySmall, color = InkColors.jade)
        }
    }
}

/** 战斗道具面板 */
@Composable
private fun BattleItemPanel(
    items: List<Item>,
    onUseItem: (Item) -> Unit,
    onDismiss: () -> Unit
) {
    // The header row holds a title and a text "✕" that closes the panel without using anything.
    InkCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("选择丹药", style = InkTypography.titleSmall, color = InkColors.ink)
            Text(
                text = "✕",
                style = InkTypography.labelMedium,
                color = InkColors.inkLight,
                modifier = Modifier.clickable { onDismiss() }.padding(4.dp)
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        // Items are laid out eagerly in a plain loop inside the card, one row each, rather than in
        // a lazy list.
        for (item in items) {
            // The whole row is the click target, so tapping anywhere on it, not only the "使用"
            // label, passes that item to onUseItem.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(4.dp))
                    .background(InkColors.paperDark)
                    .clickable { onUseItem(item) }
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(item.name, style = InkTypography.labelMedium, color = InkColors.ink)
                    // The description line is added only when present and is cut to a single line,
                    // so every row keeps a similar height.
                    if (item.description != null) {
                        Text(item.description, style = InkTypography.labelSmall, color = InkColors.inkLight, maxLines = 1)
                    }
                }
                Spacer(modifier = Modifier.width(8.dp))
                // Shows the quantity the item carries at this recomposition. The count is updated
                // by whoever rebuilds the consumables list.
                Text("×${item.quantity}", style = InkTypography.labelSmall, color = InkColors.azure)
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    "使用",
                    style = InkTypography.labelSmall,
                    color = InkColors.jade,
                    modifier = Modifier.border(1.dp, InkColors.jade, RoundedCornerShape(4.dp)).padding(horizontal = 8.dp, vertical = 4.dp)
                )
            }
            Spacer(modifier = Modifier.height(4.dp))
        }
    }
}
