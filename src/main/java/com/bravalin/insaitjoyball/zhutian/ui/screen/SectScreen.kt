/*
 * Renders the sect management screen from LiveData on SectViewModel, sending every button press
 * back to the view model and redrawing when the observed values change. The layout is picked in
 * priority order: a battle panel while a sect battle runs or its result is still shown, otherwise
 * create and join cards when the player has no sect, otherwise a sect header with five tabs for
 * affairs, shop, buildings, disciples and raids. Local Compose state holds only UI choices such as
 * the selected tab, the selected disciple and the current random sect event. SectBattlePanel is
 * the battle view and reads its own battle LiveData from the same view model.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import kotlinx.coroutines.delay

import com.bravalin.insaitjoyball.zhutian.preset.SectEvent
import com.bravalin.insaitjoyball.zhutian.preset.SectEventPool
import com.bravalin.insaitjoyball.zhutian.ui.component.BackBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkInput
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkTabRow
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import com.bravalin.insaitjoyball.zhutian.viewmodel.SectViewModel

/**
 * 宗门经营：创建/加入/退出、贡献、商店、建筑、弟子（招募、培养、派遣）、宗门事务、演武与宗门讨伐。
 */
@Composable
fun SectScreen(
    navController: NavController,
    viewModel: SectViewModel = viewModel()
) {
    // sectInfo, message and battleResult have no initial value, so they are null until the view
    // model posts one. The lists start empty and the flags start false, so the first frame shows
    // the no-sect cards until hasSect arrives.
    val sectInfo by viewModel.sectInfo.observeAsState()
    val hasSect by viewModel.hasSect.observeAsState(false)
    val message by viewModel.message.observeAsState()
    val sectNameInput by viewModel.sectNameInput.observeAsState("")
    val members by viewModel.members.observeAsState(emptyList())
    val shopItems by viewModel.shopItems.observeAsState(emptyList())
    val buildings by viewModel.buildings.observeAsState(emptyList())
    val disciples by viewModel.disciples.observeAsState(emptyList())
    val isInBattle by viewModel.isInBattle.observeAsState(false)
    val battleResult by viewModel.battleResult.observeAsState()

    // Selected tab index: 0 affairs, 1 shop, 2 buildings, 3 disciples, and anything else falls to
    // the raid branch of the when below.
    var selectedTab by remember { mutableIntStateOf(0) }
    // Disciple id picked by tapping a card on the disciples tab. It is remembered at screen level,
    // so it survives tab switches, and it is only ever set, never cleared here.
    var selectedDisciple by remember { mutableStateOf<String?>(null) }
    // Kept as MutableState objects rather than delegated vars so that sectEventCardContent can
    // read and write them after the player picks an event option.
    val sectEvent = remember { mutableStateOf<SectEvent?>(null) }
    val eventOutcome = remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    val toastState = rememberInkToastState()
    val adState = rememberAdHelperState()
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so the sect info and the shop load once when the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadSectInfo()
        viewModel.loadShop()
    }
    // 加入/创建宗门后重新载入弟子与成员
    LaunchedEffect(hasSect, loadDisciplesTask(viewModel))

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        BackBar("宗门经营") { navController.popBackStack() }

        message?.takeIf { it.isNotEmpty() }?.let { InkCard(content = sectMessageContent(it)) }

        // While a battle is running or its result is unread, the battle panel replaces everything
        // below the message card. return@Column skips the rest of the column, but the toast host
        // outside it is still composed.
        if (isInBattle || battleResult != null) {
            SectBattlePanel(viewModel)
            return@Column
        }

        // Without a sect only the create and join cards are shown. The header and tabs need
        // sectInfo and membership, so the early return keeps them hidden.
        if (!hasSect) {
            InkCard {
                Text("创建宗门", color = InkColors.ink, style = InkTextStyles.titleMedium)
                Text("需金丹后期、50000灵石与宗门创建令。", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                InkInput(sectNameInput, { viewModel.updateSectNameInput(it) }, label = "宗门名称")
                InkButton("创建宗门", { viewModel.createSect(sectNameInput) }, Modifier.fillMaxWidth())
            }
            InkCard {
                Text("加入宗门（需筑基期）", color = InkColors.ink, style = InkTextStyles.titleMedium)
                // The three joinable sects are fixed id and name pairs. Only the id is sent to
                // joinSect, and the name is used only for the button label.
                listOf("medicine" to "青木药宗", "sword" to "归藏剑阁", "tianji" to "天机阁").forEach { (id, name) ->
                    InkButton("加入$name", { viewModel.joinSect(id) }, Modifier.fillMaxWidth(), InkButtonVariant.SECONDARY)
                }
            }
            return@Column
        }

        // The header is skipped while sectInfo is still null, even when hasSect is already true.
        sectInfo?.let { info ->
            InkCard {
                Text(info.name, color = InkColors.ink, style = InkTextStyles.titleLarge)
                Text("等级 Lv.${info.level} · 成员 ${info.memberCount}/${info.maxMembers} · 宗主 ${info.masterName}", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                Text("宗门贡献：${info.contribution}", color = InkColors.gold, style = InkTextStyles.labelLarge)
                Text(info.description, color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            }
        }

        InkTabRow(listOf("宗务", "商店", "建筑", "弟子", "讨伐"), selectedTab) { selectedTab = it }

        when (selectedTab) {
            0 -> {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each button calls contribute with a fixed amount. Whether the player can
                    // afford it is left to the view model, whose reply is shown through message.
                    InkButton("贡献100灵石", { viewModel.contribute(100) }, Modifier.weight(1f))
                    InkButton("贡献500灵石", { viewModel.contribute(500) }, Modifier.weight(1f))
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    InkButton("宗门演武", { viewModel.doWeeklyDrill() }, Modifier.weight(1f), InkButtonVariant.SECONDARY)
                    InkButton("宗门事务", {
                        // The previous event's outcome is cleared first, so a newly drawn event
                        // never shows the last event's result text.
                        eventOutcome.value = null
                        // Only events whose minLevel is at or below the sect level can be drawn,
                        // with level 1 assumed while sectInfo is null. For example, at sect level
                        // 2 events with minLevel 1 or 2 qualify. If none qualify, randomOrNull
                        // gives null and the event card disappears.
                        sectEvent.value = SectEventPool.events.filter { it.minLevel <= (sectInfo?.level ?: 1) }.randomOrNull()
                    }, Modifier.weight(1f), InkButtonVariant.SECONDARY)
                }
                sectEvent.value?.let { event -> InkCard(content = sectEventCardContent(event, eventOutcome, sectEvent, viewModel)) }
                InkCard {
                    Text("门人", color = InkColors.ink, style = InkTextStyles.titleSmall)
                    members.forEach { m ->
                        Text("${m.role} ${m.name} · ${m.realm} · ${m.contribution}", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                    }
                }
                InkButton("退出宗门", { viewModel.leaveSect() }, Modifier.fillMaxWidth(), InkButtonVariant.GHOST)
            }
            1 -> shopItems.forEach { item ->
                InkCard {
                    Text("${item.name}（${item.quality}）", color = InkColors.ink, style = InkTextStyles.labelLarge)
                    Text(item.description, color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text("${item.price} 贡献 · 余 ${item.stock}", color = InkColors.gold, style = InkTextStyles.bodySmall)
                        // Exchange is disabled once stock reaches 0. The price is shown in
                        // contribution, and the purchase itself happens in buyShopItem.
                        InkButton("兑换${item.name}", { viewModel.buyShopItem(item.id) }, compact = true, enabled = item.stock > 0)
                    }
                }
            }
            2 -> {
                // Both checks are plain function calls on the view model rather than observed
                // LiveData, so they are re-read only when this tab recomposes for some other
                // reason.
                if (viewModel.getSectAdRemaining() > 0 && !viewModel.isSectDoubleActive()) {
                    InkButton("观仙缘·建筑产出翻倍", {
                        // showAdWithUi plays the rewarded ad and calls onReward only when the
                        // reward is granted, so the yield is doubled only after a watched ad.
                        showAdWithUi(context, toastState, scope, locationName = "宗门建筑产出翻倍",
                            onReward = { viewModel.doubleBuildingYieldByAd() }, adState = adState)
                    }, Modifier.fillMaxWidth(), InkButtonVariant.GHOST)
                }
                buildings.forEach { b ->
                    InkCard {
                        Text("${b.name} Lv.${b.level}/${b.maxLevel}", color = InkColors.ink, style = InkTextStyles.labelLarge)
                        Text(b.effect, color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Upgrade availability comes from the building's own canUpgrade flag.
                            // Collecting is always enabled, and the view model decides what, if
                            // anything, is collected.
                            InkButton("升级${b.name}（${b.upgradeCost}）", { viewModel.upgradeBuilding(b.id) }, Modifier.weight(1f), enabled = b.canUpgrade)
                            InkButton("收取${b.name}", { viewModel.collectBuildingYield(b.id) }, Modifier.weight(1f), InkButtonVariant.SECONDARY)
                        }
                    }
                }
            }
            3 -> {
                InkButton("招募弟子", { viewModel.recruitDisciple() }, Modifier.fillMaxWidth())
                disciples.forEach { d ->
                    InkCard(onClick = { selectedDisciple = d.id }) {
                        Text(
                            "${if (selectedDisciple == d.id) "▶ " else ""}${d.type.label}·${d.name} Lv.${d.level}${if (d.isAlive) "" else "（已陨落）"}",
                            color = InkColors.ink, style = InkTextStyles.labelLarge
                        )
                        Text("${d.realmLabel} · 战力 ${d.power}", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                        InkButton("培养${d.name}", { viewModel.trainDisciple(d.id) }, compact = true)
                    }
                }
                // 派遣：选中的弟子，未选时派第一个存活弟子
                val dispatchId = selectedDisciple ?: disciples.firstOrNull { it.isAlive }?.id
                // The tick lives inside the disciples branch, so it resets to 0 and the timer loop
                // is cancelled whenever another tab is shown.
                var dispatchTick by remember { mutableIntStateOf(0) }
                // Bumps dispatchTick once per second for as long as this tab stays composed. This
                // lets the completion check below rerun even when no LiveData changes.
                LaunchedEffect(Unit) {
                    while (true) {
                        delay(1000L)
                        dispatchTick++
                    }
                }
                // Recomputed when the disciple list, the message or the one-second tick changes,
                // so a mission that ends while the tab is open gets its claim button within about
                // a second.
                val completed = remember(disciples, message, dispatchTick) { viewModel.checkDispatchCompletion() }
                completed.forEach { r ->
                    InkButton("领取「${r.missionName}」：${viewModel.formatRewards(r.rewards)}", { viewModel.claimDispatchReward(r.missionId) }, Modifier.fillMaxWidth())
                }
                // Every mission in the pool is listed whatever its state. Whether a dispatch is
                // accepted is decided by dispatchMission.
                SectEventPool.missions.forEach { mission ->
                    InkCard {
                        Text("${mission.name} · ${mission.durationMinutes}分钟", color = InkColors.ink, style = InkTextStyles.labelLarge)
                        Text(mission.description, color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                        // Disabled when dispatchId is null, which happens only when nothing was
                        // tapped and no disciple is alive. A tapped disciple is used even if it
                        // has fallen.
                        InkButton("派遣·${mission.name}", { dispatchId?.let { viewModel.dispatchMission(it, mission.id) } }, compact = true, enabled = dispatchId != null)
                    }
                }
            }
            else -> viewModel.getRaidTargets().forEach { t ->
                InkCard {
                    Text("${t.name}（${t.realm}）", color = InkColors.ink, style = InkTextStyles.labelLarge)
                    Text("战力 ${t.power} · ${t.rewards}", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                    // Starting a raid sets the battle state in the view model. On the next
                    // recomposition the isInBattle check above swaps the whole screen to the
                    // battle panel.
                    InkButton("讨伐${t.name}", { viewModel.startSectBattle(t.id) }, compact = true)
                }
            }
        }
    }
    // Placed after the Column so toasts from the ad flow overlay the screen in every branch,
    // including the battle and no-sect early returns.
    InkToastHost(state = toastState)
}

/** 宗门讨伐：双方气血、弟子状态、技能与防御，结束后显示战果。 */
@Composable
private fun SectBattlePanel(viewModel: SectViewModel) {
    // The numeric values default to 0 until the view model posts them, so the status bars briefly
    // receive a max of 0.
    val playerHp by viewModel.sectBattlePlayerHp.observeAsState(0)
    val playerMaxHp by viewModel.sectBattlePlayerMaxHp.observeAsState(0)
    val playerMp by viewModel.sectBattlePlayerMp.observeAsState(0)
    val playerMaxMp by viewModel.sectBattlePlayerMaxMp.observeAsState(0)
    val enemyHp by viewModel.sectBattleEnemyHp.observeAsState(0)
    val enemyMaxHp by viewModel.sectBattleEnemyMaxHp.observeAsState(0)
    val enemyName by viewModel.sectBattleEnemyName.observeAsState("")
    val round by viewModel.sectBattleRound.observeAsState(0)
    val logs by viewModel.sectBattleLogs.observeAsState(emptyList())
    val waiting by viewModel.sectBattleWaitingForPlayer.observeAsState(false)
    val skills by viewModel.sectBattleAvailableSkills.observeAsState(emptyList())
    val discipleStatus by viewModel.sectBattleDiscipleStatus.observeAsState(emptyList())
    val result by viewModel.battleResult.observeAsState()

    InkCard {
        Text("第${round}回合 · $enemyName", color = InkColors.cinnabar, style = InkTextStyles.titleMedium)
        InkStatusBar("我方气血", playerHp, playerMaxHp, InkColors.jade)
        InkStatusBar("我方灵力", playerMp, playerMaxMp, InkColors.azure)
        InkStatusBar("敌方气血", enemyHp, enemyMaxHp, InkColors.cinnabar)
        discipleStatus.forEach { d ->
            Text("${d.name} ${d.hp}/${d.maxHp}${if (d.isAlive) "" else " 倒下"}", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
        }
    }
    // The result card appears once battleResult is set. Pressing the button clears it, and when
    // isInBattle is also false SectScreen goes back to its normal tabs.
    result?.let { r ->
        InkCard {
            Text(if (r.playerWon) "讨伐大捷" else "讨伐未果", color = InkColors.ink, style = InkTextStyles.titleMedium)
            Text("历时${r.turns}回合，弟子折损${r.playerCasualties}，斩敌${r.enemyCasualties}，灵石+${r.loot.spiritStones}，声望+${r.loot.prestige}", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            InkButton("收兵回山", { viewModel.clearBattleResult() }, Modifier.fillMaxWidth())
        }
    }
    // Skill and defend buttons appear only on the player's turn and only before a result exists,
    // so no action can be sent after the battle ends.
    if (waiting && result == null) {
        skills.forEach { s ->
            InkButton("${s.name}（灵力${s.cost}）", { viewModel.sectBattleChooseSkill(s.id) }, Modifier.fillMaxWidth(), enabled = s.canUse)
        }
        // Defend is always offered during the player's turn. Skills are individually disabled by
        // canUse, for example when their MP cost is more than the current MP.
        InkButton("防御", { viewModel.sectBattleDefend() }, Modifier.fillMaxWidth(), InkButtonVariant.SECONDARY)
    }
    InkCard {
        // Only the most recent 12 log lines are shown. For example, with 30 entries, entries 19
        // through 30 appear in order.
        logs.takeLast(12).forEach { Text(it, color = InkColors.inkLight, style = InkTextStyles.bodySmall) }
    }
}
