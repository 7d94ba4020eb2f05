/*
 * Drives the cave page: it observes the view model's LiveData, keeps the UI flags (open dialogs,
 * selection, move mode, collect animation) in remembered MutableState, and hands both state
 * objects and flags down to CaveScreenContent. Child composables read `.value` only when they
 * compose. They flip flags such as showPlacementDialog or showBuildingDetail. Below the main Box,
 * this function draws whichever dialogs those flags open: placement, building detail, long-press
 * actions, demolish confirmation, feng-shui and production detail. The section composables further
 * down draw the parts of the main page. CaveGridDisplay turns cell taps and long presses into
 * callbacks.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.cave.Building
import com.bravalin.insaitjoyball.zhutian.engine.cave.BuildingPool
import com.bravalin.insaitjoyball.zhutian.engine.cave.CaveEngine
import com.bravalin.insaitjoyball.zhutian.engine.cave.CaveGrid
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import kotlinx.coroutines.delay

/**
 * 洞府：网格上建造、移动、升级、拆除建筑，查看风水与事件，收取产出。
 */
@Composable
fun CaveScreen(navController: NavController, viewModel: CaveViewModel = viewModel()) {
    // Kept as a State rather than a delegate so the derivedStateOf below reads it and recomputes
    // only when the grid changes.
    val gridLive = viewModel.grid.observeAsState()
    val realm by viewModel.playerRealm.observeAsState(RealmType.LIAN_QI)
    // Until the view model has loaded, an empty grid of the starting size stands in.
    val grid = remember { derivedStateOf { gridLive.value ?: CaveGrid(CaveEngine.getGridSizeForRealm(RealmType.LIAN_QI), emptyList()) } }
    // These are kept as State objects, not unwrapped, so each section reads them itself and only
    // that section recomposes on change.
    val playerSpiritStones = viewModel.playerSpiritStones.observeAsState(0L)
    val fengShuiRating = viewModel.fengShuiRating.observeAsState("平")
    val fengShuiBonus = viewModel.fengShuiBonus.observeAsState(0.0)
    val fengShuiDetail by viewModel.fengShuiDetail.observeAsState()
    val recommendation by viewModel.fengShuiRecommendation.observeAsState()
    val totalProductionPerHour = viewModel.totalProductionPerHour.observeAsState(emptyMap())
    val activeEvent = viewModel.activeEvent.observeAsState()
    val eventCountdown = viewModel.eventCountdown.observeAsState(0L)
    val pendingProductions = viewModel.pendingProductions.observeAsState(emptyMap())
    val message = viewModel.message.observeAsState()
    val upgradeResult = viewModel.upgradeResult.observeAsState()
    val productionHistory = viewModel.productionHistory.observeAsState(emptyList())

    // These flags are shared with CaveScreenContent and the detail and action composables, which
    // set them; this function only reads them to decide which dialog is open.
    val showFengShuiDetail = remember { mutableStateOf(false) }
    val collectAnimScale = remember { mutableStateOf(1f) }
    // Animates toward collectAnimScale; CaveCollectSection sets 1.15 on tap and back to 1 after
    // 150 ms, so the button pulses.
    val collectAnim = animateFloatAsState(collectAnimScale.value, label = "collect")
    val showProductionDetail = remember { mutableStateOf(false) }
    val isMovingBuilding = remember { mutableStateOf(false) }
    // Paired with isMovingBuilding; both are passed down untouched so the detail and action
    // composables can start and track a move.
    val movingBuildingId = remember { mutableStateOf<String?>(null) }
    val selectedCell = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    val showPlacementDialog = remember { mutableStateOf(false) }
    val selectedBuilding = remember { mutableStateOf<Building?>(null) }
    val showBuildingDetail = remember { mutableStateOf(false) }
    val showBuildingLongPress = remember { mutableStateOf(false) }
    val showDemolishConfirm = remember { mutableStateOf(false) }

    val context = LocalContext.current
    val toastState = rememberInkToastState()
    val adState = rememberAdHelperState()
    val scope = rememberCoroutineScope()

    // Runs once per entry into composition.
    LaunchedEffect(Unit) { viewModel.load() }
    LaunchedEffect(message.value) {
        // A new message restarts the 3 s timer before it is cleared; null starts nothing.
        if (message.value != null) { delay(3000); viewModel.clearMessage() }
    }

    Box(Modifier.fillMaxSize().background(InkColors.paper)) {
        // CaveScreenContent returns a function of PaddingValues, which is called at once with zero
        // padding.
        CaveScreenContent(
            navController, grid, playerSpiritStones, fengShuiRating, fengShuiBonus, totalProductionPerHour,
            activeEvent, eventCountdown, pendingProductions, message, upgradeResult, collectAnim, viewModel,
            showFengShuiDetail, collectAnimScale, showProductionDetail, isMovingBuilding, movingBuildingId,
            selectedCell, showPlacementDialog, selectedBuilding, showBuildingDetail, showBuildingLongPress
        )(PaddingValues())
        // Declared after the content, so toasts draw on top of it inside the Box.
        InkToastHost(toastState)
    }

    // 建造
    val cell = selectedCell.value
    // The dialog needs both the flag and a chosen cell; the cell is captured locally so the click
    // handler uses a stable value.
    if (showPlacementDialog.value && cell != null) {
        // Template ids already on the grid are excluded, so each template can be built at most
        // once: if any building has templateId "x", "x" is not offered.
        val built = grid.value.buildings.map { it.templateId }.toSet()
        // Offered templates depend on the realm; the realm defaults to LIAN_QI until the view
        // model emits one.
        val templates = BuildingPool.getUnlockedTemplates(realm).filter { it.id !in built }
        // Coordinates are shown 1-based: cell (0,2) is titled "(1,3)".
        InkDialog(title = "建造（${cell.first + 1},${cell.second + 1}）", onDismiss = { showPlacementDialog.value = false }) {
            LazyColumn(Modifier.heightIn(max = 480.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                if (templates.isEmpty()) item { CaveNoBuildingsText() }
                // Each entry shows its build cost; a tap places the building at the captured cell
                // and closes the dialog.
                items(templates) { t ->
                    InkButton(
                        text = "${t.name}（${t.element.label}·${CaveEngine.getBuildCost(t)}灵石）",
                        onClick = {
                            viewModel.placeBuilding(t, cell.first, cell.second)
                            showPlacementDialog.value = false
                        },
                        modifier = Modifier.fillMaxWidth(),
                        variant = InkButtonVariant.GHOST
                    )
                }
            }
        }
    }

    // 建筑详情：选中建筑以网格中的最新状态为准
    val selected = selectedBuilding.value?.let { sel -> grid.value.buildings.find { it.id == sel.id } ?: sel }
    if (showBuildingDetail.value && selected != null) {
        // The template can be null; isMaxLevel is then false, so the upgrade path stays open.
        val template = BuildingPool.getById(selected.templateId)
        val bonus = fengShuiBonus.value
        val materialReqs = viewModel.getUpgradeMaterialReqs(selected)
        // Owned material counts are read from SharedPreferences "cultivator", keyed by
        // materialType and defaulting to 0. With no requirements, `all` is true and hasMaterials
        // passes.
        val materialPrefs = context.getSharedPreferences("cultivator", Context.MODE_PRIVATE)
        // Computed once and used both for the affordability check and for the cost display.
        val upgradeCost = CaveEngine.getUpgradeCost(selected)
        InkDialog(title = selected.name, onDismiss = { showBuildingDetail.value = false }) {
            // The builder returns a composable lambda, which is invoked immediately with `()`.
            CaveBuildingDetailContent(
                building = selected,
                template = template,
                production = CaveEngine.calculateProduction(selected, bonus),
                storedProduction = CaveEngine.calculateStoredProduction(selected, bonus, System.currentTimeMillis()),
                productionCap = viewModel.getProductionCap(selected),
                comboEffects = viewModel.getBuildingComboEffects(selected),
                isUpgrading = selected.isUpgrading,
                viewModel = viewModel,
                isMaxLevel = template != null && selected.level >= template.maxLevel,
                materialReqs = materialReqs,
                successRate = viewModel.calculateUpgradeSuccessRate(selected),
                fengShuiBonus = fengShuiBonus,
                canAffordUpgrade = playerSpiritStones.value >= upgradeCost,
                hasMaterials = materialReqs.all { materialPrefs.getInt(it.materialType, 0) >= it.amount },
                upgradeCost = upgradeCost,
                context = context,
                toastState = toastState,
                scope = scope,
                adState = adState,
                demolishRefund = CaveEngine.getDemolishRefund(selected),
                selectedBuilding = selectedBuilding,
                isMovingBuilding = isMovingBuilding,
                movingBuildingId = movingBuildingId,
                showBuildingDetail = showBuildingDetail,
                showDemolishConfirm = showDemolishConfirm
            )()
        }
    }

    // 长按：组合效果与移动/拆除
    if (showBuildingLongPress.value && selected != null) {
        val combos = viewModel.getBuildingComboEffects(selected)
        InkDialog(title = "${selected.name} Lv.${selected.level}", onDismiss = { showBuildingLongPress.value = false }) {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The label, list and divider appear only when there are combos; otherwise only
                // the actions are shown.
                if (combos.isNotEmpty()) {
                    item { CaveLongPressComboLabel() }
                    items(combos) { Text(text = it, color = InkColors.jade, style = InkTextStyles.bodySmall) }
                    item { CaveComboEffectsDivider() }
                }
                item {
                    CaveBuildingActions(selected, CaveEngine.getDemolishRefund(selected), isMovingBuilding, movingBuildingId, showBuildingLongPress, showDemolishConfirm)
                }
            }
        }
    }

    // 拆除确认
    if (showDemolishConfirm.value && selected != null) {
        // On confirm every building dialog is closed and the selection is cleared. `selected`
        // falls back to the stale copy when the id is gone from the grid, so without this a dialog
        // could keep showing the demolished building.
        InkDialog(
            title = "拆除${selected.name}",
            onDismiss = { showDemolishConfirm.value = false },
            confirmText = "拆除",
            onConfirm = {
                viewModel.demolishBuilding(selected.id)
                showDemolishConfirm.value = false
                showBuildingDetail.value = false
                showBuildingLongPress.value = false
                selectedBuilding.value = null
            }
        ) {
            // Shows the same refund figure the action composables were given.
            Text(text = "拆除后返还${CaveEngine.getDemolishRefund(selected)}灵石，确定拆除？", color = InkColors.ink, style = InkTextStyles.bodySmall)
        }
    }

    // 风水详情
    val detail = fengShuiDetail
    // Both the flag and a loaded detail are needed; while detail is null, setting the flag shows
    // nothing.
    if (showFengShuiDetail.value && detail != null) {
        InkDialog(title = "风水详情", onDismiss = { showFengShuiDetail.value = false }) {
            LazyColumn(Modifier.heightIn(max = 480.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                item { TotalBonusItem(detail) }
                item { TemplateBonusItem(detail) }
                item { ShengBonusItem(detail) }
                // Sheng pairs are listed by item, while ke pairs below go through CaveItemContent,
                // which returns a (scope, index) lambda.
                items(detail.shengPairs) { ItemContent(it) }
                item { KePenaltyItem(detail) }
                items(detail.kePairs.size) { index -> CaveItemContent(detail.kePairs)(this, index) }
                // The recommendation row is added only when the view model has one.
                recommendation?.let { rec -> item { RecordItem(rec) } }
            }
        }
    }

    // 产出详情
    if (showProductionDetail.value) {
        val history = productionHistory.value
        InkDialog(title = "产出详情", onDismiss = { showProductionDetail.value = false }) {
            LazyColumn(Modifier.heightIn(max = 480.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // An empty hourly map shows the "no buildings" text, but the history title and
                // rows still follow.
                if (totalProductionPerHour.value.isEmpty()) item { CaveNoBuildingsText() }
                items(totalProductionPerHour.value.entries.toList()) { (k, v) ->
                    Text(text = "${productionTypeLabel(k)} +$v/时", color = InkColors.earth, style = InkTextStyles.bodySmall)
                }
                item { CaveSectionDivider() }
                item { ProductionHistoryTitle(productionHistory)(this) }
                // ProductionRecordRow(history) returns a (scope, index) renderer for each record.
                items(history.size) { i -> ProductionRecordRow(history)(this, i) }
            }
        }
    }
}

// ── 洞府主页各段 ──

/** 灵石与建筑数 */
@Composable
internal fun CaveStonesSection(grid: State<CaveGrid>, playerSpiritStones: State<Long>) {
    InkCard(modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(text = "灵石：${playerSpiritStones.value}", color = InkColors.earth, style = InkTextStyles.bodyMedium)
            // Capacity is size squared: 3 buildings on a size-4 grid reads "3/16".
            Text(text = "建筑：${grid.value.buildings.size}/${grid.value.size * grid.value.size}", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
        }
    }
}

/** 风水评级，点击查看详情 */
@Composable
internal fun CaveFengShuiSection(rating: State<String>, fengShuiBonus: State<Double>, showFengShuiDetail: MutableState<Boolean>) {
    InkCard(modifier = Modifier.fillMaxWidth(), onClick = { showFengShuiDetail.value = true }) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // A "+" is added only for non-negative values, because negatives carry their own
            // minus: 0.125 gives "+12.5%", -0.05 gives "-5.0%", and 0 gives "+0.0%" in jade.
            Text(
                text = "风水：${rating.value}（${if (fengShuiBonus.value >= 0) "+" else ""}${String.format("%.1f", fengShuiBonus.value * 100)}%）",
                color = if (fengShuiBonus.value >= 0) InkColors.jade else InkColors.cinnabar,
                style = InkTextStyles.bodyMedium
            )
            Text(text = "详情", color = InkColors.azure, style = InkTextStyles.bodySmall)
        }
    }
}

/** 每小时总产量 */
@Composable
internal fun CaveProductionSection(grid: State<CaveGrid>, totalProductionPerHour: State<Map<String, Int>>) {
    InkCard(modifier = Modifier.fillMaxWidth()) {
        Text(text = "每小时产出", color = InkColors.ink, style = InkTextStyles.bodyMedium)
        // Emptiness is judged by the grid, not the production map; buildings with an empty map
        // produce a blank line.
        if (grid.value.buildings.isEmpty()) {
            Text(text = "暂无建筑", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
        } else {
            Text(
                text = totalProductionPerHour.value.entries.joinToString("  ") { (k, v) -> "${productionTypeLabel(k)}+$v" },
                color = InkColors.earth,
                style = InkTextStyles.bodySmall
            )
        }
    }
}

/** 进行中的洞府事件与剩余时间 */
@Composable
internal fun CaveEventSection(event: CaveEvent, eventCountdown: State<Long>) {
    // Before the first countdown tick, the event's own remaining time is shown.
    val remaining = eventCountdown.value.takeIf { it > 0 } ?: event.getRemainingMs()
    InkCard(modifier = Modifier.fillMaxWidth()) {
        Text(text = "洞府事件：${event.name}", color = InkColors.purple, style = InkTextStyles.bodyMedium)
        Text(text = event.effectDescription, color = InkColors.inkLight, style = InkTextStyles.bodySmall)
        // Remaining milliseconds are split into minutes and seconds: 125000 gives "2分5秒". Minutes
        // are not capped at 60, so two hours reads "120分".
        Text(text = "剩余${remaining / 60000}分${remaining / 1000 % 60}秒", color = InkColors.inkFaint, style = InkTextStyles.bodySmall)
    }
}

/** 待收取产出 */
@Composable
internal fun CavePendingSection(pendingProductions: State<Map<String, Int>>) {
    // Zero and negative amounts are dropped: {a=0, b=3} shows only b.
    val pending = pendingProductions.value.filterValues { it > 0 }
    Text(
        text = if (pending.isEmpty()) "暂无待收取产出" else "待收取：" + pending.entries.joinToString(" ", transform = ProductionSummaryFormatter),
        color = if (pending.isEmpty()) InkColors.inkFaint else InkColors.earth,
        style = InkTextStyles.bodySmall
    )
}

/** 操作消息 */
@Composable
internal fun CaveMessageSection(msg: String) {
    InkCard(modifier = Modifier.fillMaxWidth()) {
        // Always drawn in jade, whatever the message says.
        Text(text = msg, color = InkColors.jade, style = InkTextStyles.bodyMedium)
    }
}

/** 升级失败与返还 */
@Composable
internal fun CaveUpgradeFailureSection(upgradeResult: UpgradeResult) {
    InkCard(modifier = Modifier.fillMaxWidth()) {
        Text(text = "升级失败", color = InkColors.cinnabar, style = InkTextStyles.bodyMedium)
        // Each returned material is shown as label x amount, and the entries are joined with "、".
        Text(
            text = "返还：" + upgradeResult.returnedMaterials.joinToString("、") { "${it.materialLabel}x${it.amount}" },
            color = InkColors.inkLight,
            style = InkTextStyles.bodySmall
        )
    }
}

/** 一键收取与产出详情 */
@Composable
internal fun CaveCollectSection(
    viewModel: CaveViewModel,
    collectAnim: State<Float>,
    collectAnimScale: MutableState<Float>,
    showProductionDetail: MutableState<Boolean>
) {
    // The button swells on a tap and settles back.
    LaunchedEffect(collectAnimScale.value) {
        // Keyed on the target scale: setting 1.15 waits 150 ms and resets it to 1. The reset
        // re-runs the effect, but the check stops it there.
        if (collectAnimScale.value != 1f) { delay(150); collectAnimScale.value = 1f }
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        InkButton(
            text = "一键收取",
            onClick = { viewModel.collectAll(); collectAnimScale.value = 1.15f },
            modifier = Modifier.weight(1f).graphicsLayer(scaleX = collectAnim.value, scaleY = collectAnim.value)
        )
        InkButton(text = "产出详情", onClick = { showProductionDetail.value = true }, modifier = Modifier.weight(1f), variant = InkButtonVariant.GHOST)
    }
}

/**
 * Maps the five listed elements to fixed colours; any other ElementType falls to purple.
 */
private fun elementColor(element: ElementType) = when (element) {
    ElementType.METAL -> InkColors.gold
    ElementType.WOOD -> InkColors.jade
    ElementType.WATER -> InkColors.azure
    ElementType.FIRE -> InkColors.cinnabar
    ElementType.EARTH -> InkColors.earth
    else -> InkColors.purple
}

/** 洞府网格：空格点击建造（移动模式下为放置），建筑点击看详情、长按看操作 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun CaveGridDisplay(
    grid: CaveGrid,
    fengShuiBonus: Double,
    isMoving: Boolean,
    onCellClick: (Int, Int) -> Unit,
    onBuildingClick: (Building) -> Unit,
    onBuildingLongClick: (Building) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Draws size × size cells, with rows r and columns c counted from 0.
        for (r in 0 until grid.size) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                for (c in 0 until grid.size) {
                    // Searched per cell; if two buildings share a position, the first one in the
                    // list is drawn.
                    val b = grid.buildings.find { it.position.row == r && it.position.col == c }
                    // The border colour has a priority order: a building's element colour first,
                    // then azure while moving, then faint.
                    val border = when {
                        b != null -> elementColor(b.element)
                        isMoving -> InkColors.azure
                        else -> InkColors.inkFaint
                    }
                    Box(
                        modifier = Modifier
                            .size(60.dp)
                            .border(1.dp, border)
                            .background(if (b != null) elementColor(b.element).copy(alpha = 0.12f) else InkColors.paperDark)
                            .testTag("cave_cell_${r}_$c")
                            .combinedClickable(
                                onClick = { if (b != null) onBuildingClick(b) else onCellClick(r, c) },
                                onLongClick = { if (b != null) onBuildingLongClick(b) }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        if (b != null) {
                            // Name and level are stacked on two centred lines inside the 60 dp
                            // cell.
                            Text(text = "${b.name}\nLv.${b.level}", color = InkColors.ink, style = InkTextStyles.labelSmall, textAlign = TextAlign.Center)
                        } else {
                            Text(text = "+", color = InkColors.inkFaint, style = InkTextStyles.bodySmall)
                        }
                    }
                }
            }
        }
    }
}
