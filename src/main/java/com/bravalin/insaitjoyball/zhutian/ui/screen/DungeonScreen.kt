/*
 * Draws a dungeon run from three LiveData streams of DungeonViewModel: the run state, the dungeon
 * nodes to pick from, and a recipe discovery message. It switches on state.phase to draw one of
 * six phase composables, and each one turns taps into view model calls that carry ids. Apart from
 * the open dialog's text, the screen keeps no game state; every draw reads DungeonState again. A
 * message containing 次数已用完 opens a dialog whose button refills through showAdWithUi. Recipe
 * messages become success toasts and are then cleared on the view model.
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
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.engine.resource.MapData
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.InkTopBar
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonBlessing
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonCell
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonCellType
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonEnemyInfo
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonEventState
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonLootBundle
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonPhase
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonState
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonViewModel
import kotlin.math.abs
import kotlin.math.max

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DungeonScreen(
    navController: NavController,
    viewModel: DungeonViewModel = viewModel()
) {
    // The default DungeonState() is what the first frame draws, before the LiveData has emitted a
    // value.
    val state by viewModel.dungeonState.observeAsState(DungeonState())
    // Until nodes arrive, the selection list draws with no entries.
    val mapNodes by viewModel.dungeonNodes.observeAsState(emptyList())
    // No initial value is given, so this is null until a message is posted, and the effect below
    // then does nothing.
    val recipeMsg by viewModel.recipeDiscoveryMessage.observeAsState()
    // 次数用完时的提示弹窗（可观看广告补回次数）
    var limitDialogMessage by remember { mutableStateOf<String?>(null) }
    val adState = com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState()
    val toastState = com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState()
    val toastScope = rememberCoroutineScope()
    val context = LocalContext.current

    // message 为「次数已用完」时弹窗并提供补回按钮
    LaunchedEffect(state.message) {
        // Keyed on the message text, so after the dialog is dismissed it reopens only when the
        // message changes; the same text arriving again keeps the key and does not reopen it.
        if (state.message.contains("次数已用完")) limitDialogMessage = state.message
    }
    LaunchedEffect(recipeMsg) {
        // Returns early on null, which covers the first composition and any null the view model
        // later posts.
        val msg = recipeMsg ?: return@LaunchedEffect
        toastState.show(msg, com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType.SUCCESS, toastScope)
        // The message is cleared only after the toast has been requested, so the text reaches the
        // toast first.
        viewModel.clearRecipeDiscoveryMessage()
    }

    // The Box layers its children in order, so the dialog and toast host, drawn after the
    // Scaffold, sit above the phase content.
    Box(modifier = Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(text = "秘境") },
                    navigationIcon = {
                        IconButton(onClick = { navController.popBackStack() }) {
                            // Back pops the navigation stack directly; no view model call such as
                            // escapeDungeon is made on this path.
                            Icon(Icons.Default.ArrowBack, contentDescription = "返回")
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF1A1A2E))
                )
            }
        ) { paddingValues ->
        Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Each branch draws one composable into this Column, which spaces its direct children 12dp
        // apart. The event, battle and loot phases emit several children without a wrapper, so
        // each of those pieces gets that spacing.
        when (state.phase) {
            // Selecting enters a dungeon; on the map a tap moves to a cell and leaving escapes the run.
            DungeonPhase.SELECTING -> DungeonSelectingPhase(
                nodes = mapNodes,
                onSelect = { viewModel.selectDungeon(it) },
                onAdventure = { navController.navigate("map") }
            )
            // Both leaving from the map and retreating from battle or loot call escapeDungeon.
            DungeonPhase.MAP -> DungeonMapPhase(
                state = state,
                onCellSelect = { viewModel.moveTo(it) },
                onLeave = { viewModel.escapeDungeon() }
            )
            DungeonPhase.EVENT -> DungeonEventPhase(
                state = state,
                onChoose = { viewModel.chooseEvent(it) }
            )
            // onEnsureBattle is the callback DungeonBattlePhase runs from its LaunchedEffect each
            // time the enemy name changes.
            DungeonPhase.BATTLE -> DungeonBattlePhase(
                state = state,
                onSkill = { viewModel.chooseBattleSkill(it) },
                onEnsureBattle = { viewModel.ensureManualBattleStarted() },
                onRetreat = { viewModel.escapeDungeon() },
                onCapture = { viewModel.tryCaptureBeast() }
            )
            DungeonPhase.LOOTING -> DungeonLootPhase(
                state = state,
                onBlessing = { viewModel.chooseBlessing(it) },
                onContinue = { viewModel.continueFromLoot() },
                onRetreat = { viewModel.escapeDungeon() }
            )
            // Settling writes the run into the character; returning resets the dungeon state and
            // stays on this screen, so the next run starts fresh.
            DungeonPhase.SETTLED -> DungeonSettledPhase(
                state = state,
                onSettle = { viewModel.settleDungeon() },
                onReturn = { viewModel.resetDungeon() }
            )
        }
        }
        }

        // The dialog stays composed while limitDialogMessage is non-null; dismissing it and
        // pressing 知道了 both set it to null.
        limitDialogMessage?.let { msg ->
            InkDialog(
                title = "次数已用完",
                onDismiss = { limitDialogMessage = null },
                content = {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Shows the view model's own message text rather than a fixed string.
                        Text(
                            text = msg,
                            color = InkColors.cinnabar,
                            style = InkTypography.bodyMedium
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            InkButton(
                                text = "知道了",
                                onClick = { limitDialogMessage = null },
                                variant = InkButtonVariant.GHOST,
                                modifier = Modifier.weight(1f)
                            )
                            // The refill lambda passed to showAdWithUi asks the view model to
                            // refill and closes the dialog; when or whether it runs is decided by
                            // showAdWithUi.
                            InkButton(
                                text = "观仙缘·补回次数",
                                onClick = {
                                    showAdWithUi(context, toastState, toastScope, "秘境补回", {
                                        viewModel.refillDungeonByAd()
                                        limitDialogMessage = null
                                    }, adState)
                                },
                                variant = InkButtonVariant.PRIMARY,
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }
            )
        }
        // The toast host is placed last in the Box so toasts draw above the dialog and the phase
        // content.
        InkToastHost(toastState)
    }
}

/**
 * Lists every dungeon node as a card; a tap sends the node's id to selectDungeon, and the extra
 * button navigates to the "map" route.
 */
@Composable
private fun DungeonSelectingPhase(
    nodes: List<MapData.MapNode>,
    onSelect: (String) -> Unit,
    onAdventure: () -> Unit
) {
    Column(Modifier.fillMaxSize()) {
        Text("选择秘境", color = InkColors.ink, style = InkTypography.titleLarge)
        Spacer(Modifier.height(4.dp))
        Text("新秘境为探索棋盘玩法：路线、神识、事件和Boss强度都会影响最终结算。", color = InkColors.inkLight, style = InkTypography.bodySmall)
        Spacer(Modifier.height(8.dp))
        InkButton("前往奇遇", onClick = onAdventure, variant = InkButtonVariant.SECONDARY)
        Spacer(Modifier.height(8.dp))
        // weight(1f) gives the LazyColumn the height left below the header inside the
        // non-scrolling Column, so it has bounded constraints and scrolls on its own.
        LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(nodes) { node ->
                InkCard(onClick = { onSelect(node.id) }) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // take(2) returns the whole name when it is shorter than two characters,
                        // so short names are not padded or rejected.
                        InkBadge(text = node.name.take(2), modifier = Modifier.size(42.dp))
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(node.name, color = InkColors.ink, style = InkTypography.bodyMedium)
                            Text(node.region, color = InkColors.inkFaint, style = InkTypography.bodySmall)
                        }
                        Text("进入", color = InkColors.cinnabar, style = InkTypography.labelSmall)
                    }
                }
            }
        }
    }
}

/**
 * The map phase scrolls as a whole: header, grid, current cell card, blessings, run loot and the
 * leave button.
 */
@Composable
private fun DungeonMapPhase(
    state: DungeonState,
    onCellSelect: (String) -> Unit,
    onLeave: () -> Unit
) {
    // Inside verticalScroll children cannot fill the height, so grid tiles size themselves from
    // width through aspectRatio.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
    DungeonHeader(state)
    DungeonGrid(state, onCellSelect)
    val currentCell = state.cells.firstOrNull { it.id == state.currentCellId }
    // Falls back to the dungeon name and message when the current cell is not found
    InkCard {
        Text(currentCell?.title ?: state.nodeName, color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(Modifier.height(4.dp))
        Text(currentCell?.description ?: state.message, color = InkColors.inkLight, style = InkTypography.bodyMedium)
        // When the current cell is not found, the message also serves as the description above, so
        // it appears twice in the card.
        if (state.message.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(state.message, color = InkColors.gold, style = InkTypography.bodySmall)
        }
    }
    BlessingPanel(state.temporaryBlessings)
    RunLootPanel(state)
    InkButton(text = "撤离秘境", onClick = onLeave, variant = InkButtonVariant.GHOST)
    }
}

/**
 * Emits a title and a card straight into the caller's layout with no wrapping container, so
 * spacing and scrolling come from the caller.
 */
@Composable
private fun DungeonHeader(state: DungeonState) {
    Text(
        text = state.nodeName,
        color = InkColors.ink,
        style = InkTypography.titleLarge
    )

    InkCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = "今日 ${state.dailyUsed}/${state.dailyLimit}",
                color = InkColors.inkLight,
                style = InkTypography.bodySmall
            )
            Text(
                text = "Boss威胁 ${state.bossThreat}",
                color = if (state.bossThreat >= 8) InkColors.cinnabar else InkColors.gold,
                style = InkTypography.bodySmall
            )
        }

        Spacer(modifier = Modifier.height(6.dp))

        InkStatusBar(
            label = "神识",
            current = state.awareness,
            max = state.maxAwareness,
            color = InkColors.azure
        )

        Spacer(modifier = Modifier.height(4.dp))

        InkStatusBar(
            label = "气血",
            current = state.playerHp,
            max = state.playerMaxHp,
            color = InkColors.jade
        )
    }
}

/**
 * Builds a gridSize by gridSize board row by row. Each slot finds its cell with a linear scan, so
 * a 5×5 grid holding 25 cells does up to 625 comparisons on each recomposition.
 */
@Composable
private fun DungeonGrid(
    state: DungeonState,
    onCellClick: (String) -> Unit
) {
    val currentCell = state.cells.firstOrNull { it.id == state.currentCellId }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        for (y in 0 until state.gridSize) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                for (x in 0 until state.gridSize) {
                    // A position with no matching cell gives null, which CellTile draws as an
                    // unrevealed "?" that cannot be clicked.
                    val cell = state.cells.firstOrNull { it.x == x && it.y == y }
                    val isCurrent = cell?.id == state.currentCellId
                    // Reachable: revealed, not yet cleared and orthogonally adjacent to the current cell
                    val isReachable = cell != null && currentCell != null &&
                            cell.revealed && !cell.cleared &&
                            (abs(cell.x - currentCell.x) + abs(cell.y - currentCell.y)) == 1

                    // With the hero at (2,2), a revealed uncleared cell at (2,3) has distance 1
                    // and is clickable. A cell at (3,3) has distance 2 and the hero's own cell has
                    // distance 0, so neither is clickable, and diagonal moves are excluded.
                    // weight(1f) splits the row width evenly across gridSize tiles.
                    CellTile(
                        cell = cell,
                        isHero = isCurrent,
                        selectable = isReachable,
                        onClick = { if (cell != null) onCellClick(cell.id) },
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

/**
 * Draws one board tile whose colour, border, symbol and clickability come from the hero and
 * selectable flags and the cell's revealed and cleared flags.
 */
@Composable
private fun CellTile(
    cell: DungeonCell?,
    isHero: Boolean,
    selectable: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val revealed = cell?.revealed == true
    // The first matching case wins: the hero's tile is gold even if it is unrevealed, and a
    // cleared cell takes jade before the selectable check.
    val background = when {
        isHero -> InkColors.gold.copy(alpha = 0.35f)
        !revealed -> InkColors.ink.copy(alpha = 0.12f)
        cell?.cleared == true -> InkColors.jade.copy(alpha = 0.14f)
        selectable && cell != null -> cellColor(cell.type).copy(alpha = 0.26f)
        else -> InkColors.paperDark
    }
    // Only the hero and selectable tiles get a coloured border; all others use the faint ink
    // border.
    val border = when {
        isHero -> InkColors.gold
        selectable -> InkColors.cinnabar
        else -> InkColors.inkFaint
    }
    // clickable is attached only when selectable, so taps on other tiles do nothing. The onClick
    // passed in also skips null cells.
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(4.dp))
            .background(background)
            .border(1.dp, border, RoundedCornerShape(4.dp))
            .then(if (selectable) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(3.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The order here differs from the background order: an unrevealed hero tile shows "?" on a
        // gold background, because revealed is checked before isHero.
        val symbol = when {
            !revealed -> "?"
            isHero -> "我"
            cell?.cleared == true -> "✓"
            else -> cellSymbol(cell?.type)
        }
        Text(
            symbol,
            color = if (revealed) InkColors.ink else InkColors.inkLight,
            style = InkTypography.labelLarge,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Shows the current event and one card per option, and sends the option id to chooseEvent on tap.
 */
@Composable
private fun DungeonEventPhase(state: DungeonState, onChoose: (String) -> Unit) {
    DungeonHeader(state)
    // With no current event, a default DungeonEventState() is drawn, with whatever title,
    // description and options that default holds.
    val ev = state.currentEvent ?: DungeonEventState()
    InkCard {
        Text(ev.title, color = InkColors.gold, style = InkTypography.titleMedium)
        Spacer(Modifier.height(6.dp))
        Text(ev.description, color = InkColors.ink, style = InkTypography.bodyMedium)
        Spacer(Modifier.height(10.dp))
        ev.options.forEach { opt ->
            InkCard(
                onClick = { onChoose(opt.id) },
            ) {
                Text(opt.text, color = InkColors.ink, style = InkTypography.bodyMedium)
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}

// Draws the battle phase: the current enemy card, the skill choices when the player may act,
// the capture option and the retreat button.
@Composable
private fun DungeonBattlePhase(
    state: DungeonState,
    onSkill: (String) -> Unit,
    // 遇见新敌人时由此把它接入战斗。
    onEnsureBattle: () -> Unit,
    onRetreat: () -> Unit,
    onCapture: () -> Unit
) {
    // key=currentEnemy?.name：每次换敌或首次出现敌人时重做一次；
    // 同一敌人战斗中 key 不变，不会重复触发。
    val currentEnemyName = state.currentEnemy?.name
    // The effect also launches on the first composition when the name is null, so onEnsureBattle
    // runs once even with no enemy present.
    LaunchedEffect(currentEnemyName) { onEnsureBattle() }

    DungeonHeader(state)

    // Without a current enemy, a default DungeonEnemyInfo() fills the card, so the fields below
    // are read from that default.
    val enemy = state.currentEnemy ?: DungeonEnemyInfo()

    // 灵兽捕捉条件：灵兽气血 ≤30%、轮到玩家且有待捕捉的灵兽
    val canCapture = enemy.isSpiritBeast && enemy.maxHp > 0 &&
        (enemy.hp.toDouble() / enemy.maxHp) <= 0.30 && state.waitingForPlayer &&
        state.pendingSpiritBeast != null

    // 当前敌人信息卡
    InkCard {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(enemy.name, style = InkTypography.titleMedium,
                    color = if (enemy.isBoss) InkColors.cinnabar else if (enemy.isSpiritBeast) InkColors.gold else InkColors.ink)
                Spacer(Modifier.height(4.dp))
                Text(enemy.description, style = InkTypography.bodySmall, color = InkColors.inkLight)
            }
            if (enemy.isBoss) InkBadge("妖王")
            if (enemy.isSpiritBeast) InkBadge("灵兽")
        }
        Spacer(Modifier.height(8.dp))
        // The bar maximum is at least 1 and at least the current hp. maxHp 0 with hp 0 gives 1,
        // and hp 120 with maxHp 100 gives 120.
        InkStatusBar("气血", enemy.hp, max(enemy.maxHp, max(enemy.hp, 1)), InkColors.cinnabar)

        // 灵兽捕捉提示：可捕捉时用醒目标签显示
        if (enemy.isSpiritBeast) {
            Spacer(Modifier.height(4.dp))
            // The ratio is computed in Double, so 30/100 is 0.30 and passes the ≤ 0.30 test, while
            // 31/100 does not. The middle text covers a low-hp beast when it is not the player's
            // turn or no beast is pending.
            Text(
                if (canCapture) "气血低于30%，可以捕捉！" else if (enemy.maxHp > 0 && enemy.hp.toDouble() / enemy.maxHp <= 0.30) "气血低于30%" else "气血高于30%，继续攻击降低气血后捕捉",
                color = if (canCapture) InkColors.gold else InkColors.inkLight,
                style = InkTypography.bodySmall
            )
        }
        Spacer(Modifier.height(4.dp))
        Text("战力 ${enemy.power}  攻击 ${enemy.attack}  防御 ${enemy.defense}", style = InkTypography.bodySmall, color = InkColors.inkLight)
    }

    // 战斗操作
    InkCard {
        Text("选择技能", style = InkTypography.titleSmall, color = InkColors.ink)
        Spacer(Modifier.height(8.dp))
        // coerceAtLeast(1) keeps the bar maximum positive when playerMaxMp is 0.
        InkStatusBar("法力", state.playerMp, state.playerMaxMp.coerceAtLeast(1), InkColors.azure)
        Spacer(Modifier.height(8.dp))

        // Only during a spirit beast fight is the message shown here, in cinnabar. In other fights
        // it appears only in the else branch below.
        if (enemy.isSpiritBeast && state.message.isNotBlank()) {
            Text(state.message, color = InkColors.cinnabar, style = InkTypography.bodySmall)
            Spacer(Modifier.height(6.dp))
        }

        // The capture button sits inside this branch, so it stays hidden when the skill list is
        // empty, even if canCapture is true.
        if (state.waitingForPlayer && state.availableSkills.isNotEmpty()) {
            // Skills that cannot be used are still listed, drawn as disabled ghost buttons, so the
            // player can see their cost.
            state.availableSkills.forEach { skill ->
                InkButton(
                    text = "${skill.name}  ${skill.cost} 法力",
                    onClick = { onSkill(skill.id) },
                    variant = if (skill.canUse) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST,
                    enabled = skill.canUse
                )
                Spacer(Modifier.height(8.dp))
            }
            if (canCapture) {
                InkButton(
                    text = "捕捉",
                    onClick = onCapture,
                    variant = InkButtonVariant.SECONDARY
                )
                Spacer(Modifier.height(8.dp))
            }
        } else {
            Text(state.message.ifBlank { "战斗进行中..." }, color = InkColors.inkLight, style = InkTypography.bodySmall)
        }
    }

    InkButton("撤退", onClick = onRetreat, variant = InkButtonVariant.GHOST)
}

// Loot selection phase and settlement phase of the dungeon flow.

@Composable
private fun DungeonLootPhase(
    state: DungeonState,
    onBlessing: (String) -> Unit,
    onContinue: () -> Unit,
    onRetreat: () -> Unit,
) {
    // The loot phase shows the pending bundle, any blessing choices, and buttons to continue or
    // leave.
    DungeonHeader(state)
    // With no pending loot, a bundle titled 收获 with its other fields at their defaults is drawn.
    val loot = state.pendingLoot ?: DungeonLootBundle("收获")
    LootCard(loot)
    // The blessing card appears only when there are choices; a tap sends the blessing id. Continue
    // stays available whether or not one was picked.
    if (loot.blessingChoices.isNotEmpty()) {
        InkCard {
            Text("选择一项临时机缘", color = InkColors.ink, style = InkTypography.titleSmall)
            Spacer(Modifier.height(8.dp))
            loot.blessingChoices.forEach { blessing ->
                InkCard(onClick = { onBlessing(blessing.id) }) {
                    Text(blessing.name, color = InkColors.ink, style = InkTypography.bodyMedium)
                }
                Spacer(Modifier.height(8.dp))
            }
        }
    }
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        InkButton("继续探索", onContinue, modifier = Modifier.weight(1f), variant = InkButtonVariant.PRIMARY)
        InkButton("撤离", onRetreat, modifier = Modifier.weight(1f), variant = InkButtonVariant.GHOST)
    }
}

/**
 * Whether the run is settled is read from the message text. Once it contains 结算完毕, the message
 * turns jade and the button switches from 结算入库 (onSettle) to 返回 (onReturn).
 */
@Composable
private fun DungeonSettledPhase(
    state: DungeonState,
    onSettle: () -> Unit,
    onReturn: () -> Unit,
) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("秘境结算", color = InkColors.ink, style = InkTypography.titleLarge)
        // A null rating is displayed as "C"; ratingColor(null) gives inkLight, the same colour as
        // "C".
        Text(
            "评级：${state.rating ?: "C"}",
            color = ratingColor(state.rating),
            fontWeight = FontWeight.Bold,
            style = InkTypography.titleMedium,
        )
        InkCard {
            Text(
                state.message,
                color = if (state.message.contains("结算完毕")) InkColors.jade else InkColors.gold,
                style = InkTypography.bodyMedium,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "探索 ${state.stats.explored}格  妖兽 ${state.stats.monsterKills}  精英 ${state.stats.eliteKills}  奇遇 ${state.stats.eventsResolved}",
                color = InkColors.inkLight,
                style = InkTypography.bodySmall,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                "Boss：${if (state.stats.bossKilled) "已击杀" else "未击杀"}",
                color = if (state.stats.bossKilled) InkColors.jade else InkColors.inkLight,
                style = InkTypography.bodySmall,
            )
        }
        RunLootPanel(state)
        LogPanel(state.logs)
        if (state.message.contains("结算完毕")) {
            InkButton("返回", onReturn, variant = InkButtonVariant.SECONDARY)
        } else {
            InkButton("结算入库", onSettle, variant = InkButtonVariant.PRIMARY)
        }
    }
}

/**
 * Lists each item of one loot bundle on its own row, unlike RunLootPanel, which merges duplicates.
 */
@Composable
private fun LootCard(loot: DungeonLootBundle) {
    InkCard {
        // A blank title falls back to 本次收获.
        Text(
            loot.title.ifBlank { "本次收获" },
            color = InkColors.ink,
            style = InkTypography.titleSmall,
        )
        Spacer(Modifier.height(8.dp))
        RewardRows(loot.spiritStones, loot.exp, loot.comprehension)
        if (loot.items.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            InkDivider()
            Spacer(Modifier.height(8.dp))
            for (item in loot.items) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(item.name, color = InkColors.ink,
                        style = InkTypography.bodySmall, modifier = Modifier.weight(1f))
                    InkBadge(item.quality.label, item.quality)
                }
                Spacer(Modifier.height(4.dp))
            }
        }
    }
}

/**
 * Shows the run totals so far: stones, exp and comprehension, then the items collected.
 */
@Composable
private fun RunLootPanel(state: DungeonState) {
    InkCard {
        Text("已取得收获", color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(Modifier.height(8.dp))
        RewardRows(state.runSpiritStones, state.runExp, state.runComprehension)
        if (state.runLootItems.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            InkDivider()
            Spacer(Modifier.height(8.dp))
            // Identical items (same name and quality) are shown once with a count.
            val grouped = state.runLootItems.groupBy { it.name to it.quality }
            // groupBy keeps the order in which each key first appears. Three entries with the same
            // name and quality show as one "name x3" row, while the same name at two qualities
            // gives two rows.
            for ((key, value) in grouped) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("${key.first} x${value.size}", color = InkColors.ink,
                        style = InkTypography.bodySmall, modifier = Modifier.weight(1f))
                    InkBadge(key.second.label, key.second)
                }
            }
        }
    }
}

/**
 * Prints signed reward values. The second parameter receives exp from both callers, and the
 * comprehension row is left out when it is 0.
 */
@Composable
private fun RewardRows(spiritStones: Int, cultivation: Int, comprehension: Int) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text("灵石", color = InkColors.inkLight, style = InkTypography.bodySmall)
        // Zero and positive stone counts are gold; negative counts are cinnabar.
        Text(spiritStones.signed(), color = if (spiritStones >= 0) InkColors.gold else InkColors.cinnabar, style = InkTypography.bodySmall)
    }
    Spacer(Modifier.height(3.dp))
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text("修为", color = InkColors.inkLight, style = InkTypography.bodySmall)
        Text(cultivation.signed(), color = InkColors.jade, style = InkTypography.bodySmall)
    }
    if (comprehension != 0) {
        Spacer(Modifier.height(3.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("悟性", color = InkColors.inkLight, style = InkTypography.bodySmall)
            Text(comprehension.signed(), color = InkColors.purple, style = InkTypography.bodySmall)
        }
    }
}

@Composable
private fun BlessingPanel(blessings: List<DungeonBlessing>) {
    // An empty list emits nothing, so no empty card appears on the map.
    if (blessings.isEmpty()) return
    InkCard {
        Text("临时机缘", color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(Modifier.height(6.dp))
        blessings.forEach { blessing ->
            Text("${blessing.name}：${blessing.description}", color = InkColors.gold, style = InkTypography.bodySmall)
        }
    }
}

@Composable
private fun LogPanel(logs: List<String>) {
    // An empty log list emits nothing.
    if (logs.isEmpty()) return
    InkCard {
        Text("秘境记录", style = InkTypography.titleSmall, color = InkColors.ink)
        Spacer(Modifier.height(6.dp))
        // Only the most recent entries are shown
        for (log in logs.takeLast(8)) {
            Text(log, style = InkTypography.bodySmall, color = InkColors.inkLight)
        }
    }
}

/**
 * Used only for revealed, selectable tiles, at 26% alpha. Several types share a colour (start and
 * resource jade, monster and boss cinnabar, elite and merchant gold), so the symbol is what tells
 * them apart.
 */
private fun cellColor(type: DungeonCellType) = when (type) {
    DungeonCellType.START -> InkColors.jade
    DungeonCellType.EMPTY -> InkColors.paperDark
    DungeonCellType.RESOURCE -> InkColors.jade
    DungeonCellType.EVENT -> InkColors.purple
    DungeonCellType.MONSTER -> InkColors.cinnabar
    DungeonCellType.ELITE -> InkColors.gold
    DungeonCellType.SEAL -> InkColors.azure
    DungeonCellType.MERCHANT -> InkColors.gold
    DungeonCellType.BOSS -> InkColors.cinnabar
    DungeonCellType.EXIT -> InkColors.inkLight
}

/**
 * A null type maps to "?", matching the symbol used for unrevealed tiles.
 */
private fun cellSymbol(type: DungeonCellType?) = when (type) {
    DungeonCellType.START -> "入"
    DungeonCellType.EMPTY -> "路"
    DungeonCellType.RESOURCE -> "材"
    DungeonCellType.EVENT -> "遇"
    DungeonCellType.MONSTER -> "妖"
    DungeonCellType.ELITE -> "精"
    DungeonCellType.SEAL -> "封"
    DungeonCellType.MERCHANT -> "商"
    DungeonCellType.BOSS -> "王"
    DungeonCellType.EXIT -> "出"
    null -> "?"
}

/**
 * Any rating other than S, A or B, null included, gets inkLight.
 */
private fun ratingColor(rating: String?) = when (rating) {
    "S" -> InkColors.gold
    "A" -> InkColors.purple
    "B" -> InkColors.azure
    else -> InkColors.inkLight
}

/**
 * Only positive values get a plus sign: 5 gives "+5", 0 gives "0", and -3 keeps its own minus as
 * "-3".
 */
private fun Int.signed(): String = if (this > 0) "+$this" else "$this"
