/*
 * Builds the cave home screen as one LazyColumn. It reads a set of State values and passes shared
 * MutableState holders for dialog visibility, the selected cell or building, and move mode into
 * the section composables. Items are added in a fixed order. Event, message, upgrade-failure and
 * move-mode rows are added only when their condition holds while the list is built. A second class
 * lays out the building detail list: production and storage rows, optional feng-shui and combo
 * rows, either upgrade progress or upgrade requirements, then the upgrade and building action
 * rows. Private LazyListScope extensions each add one of those detail rows.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.engine.cave.Building
import com.bravalin.insaitjoyball.zhutian.engine.cave.BuildingTemplate
import com.bravalin.insaitjoyball.zhutian.engine.cave.CaveGrid
import com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import kotlinx.coroutines.CoroutineScope



/**
 * 洞府主页的 LazyColumn 内容。
 */
class CaveScreenContent(
    private val navController: NavController,
    private val grid: State<CaveGrid>,
    private val playerSpiritStones: State<Long>,
    private val fengShuiRatingVal: State<String>,
    private val fengShuiBonus: State<Double>,
    private val totalProductionPerHour: State<Map<String, Int>>,
    private val activeEvent: State<CaveEvent?>,
    private val eventCountdown: State<Long>,
    private val pendingProductions: State<Map<String, Int>>,
    private val message: State<String?>,
    private val upgradeResultVal: State<UpgradeResult?>,
    private val collectAnim: State<Float>,
    private val viewModel: CaveViewModel,
    private val showFengShuiDetail: MutableState<Boolean>,
    private val collectAnimScale: MutableState<Float>,
    private val showProductionDetail: MutableState<Boolean>,
    private val isMovingBuilding: MutableState<Boolean>,
    private val movingBuildingId: MutableState<String?>,
    private val selectedCell: MutableState<Pair<Int, Int>?>,
    private val showPlacementDialog: MutableState<Boolean>,
    private val selectedBuilding: MutableState<Building?>,
    private val showBuildingDetail: MutableState<Boolean>,
    private val showBuildingLongPress: MutableState<Boolean>
) {

    /**
     * State values are read inside the LazyColumn content lambda, so a change to activeEvent,
     * message, upgradeResultVal or isMovingBuilding rebuilds the item list and adds or drops the
     * conditional rows.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The caller's paddingValues are applied first, then another 16 dp on every side, and
        // items are spaced 10 dp apart.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // 头部
            item { CaveBackBar(navController)(this) }

            item { CaveHeaderDivider() }

            // 灵石与洞府数据
            item { CaveStonesSection(grid, playerSpiritStones) }

            // 风水评级
            item { CaveFengShuiSection(fengShuiRatingVal, fengShuiBonus, showFengShuiDetail) }

            // 总产量
            item { CaveProductionSection(grid, totalProductionPerHour) }

            // 活跃事件提示
            val currentEvent = activeEvent.value
            // A row appears only when an event exists and isActive() returns true; an event still
            // held in activeEvent but no longer active adds nothing.
            if (currentEvent != null && currentEvent.isActive()) {
                // The local currentEvent is captured so the item uses the non-null value checked
                // here rather than a later read of activeEvent.
                item { CaveEventSection(currentEvent, eventCountdown) }
            }

            // 待收获提示
            item { CavePendingSection(pendingProductions) }

            // 消息提示
            val msg = message.value
            // A null message adds no row; any non-null string is shown, including the shortage
            // text that BuildingPlaceAction writes.
            if (msg != null) {
                item { CaveMessageSection(msg) }
            }

            // 升级失败提示
            val upgradeResult = upgradeResultVal.value
            // Only a failed upgrade result gets a row; a successful result or null shows nothing
            // here.
            if (upgradeResult != null && !upgradeResult.success) {
                item { CaveUpgradeFailureSection(upgradeResult) }
            }

            // 收获按钮区域
            item { CaveCollectSection(viewModel, collectAnim, collectAnimScale, showProductionDetail) }

            // 建筑移动模式提示
            if (isMovingBuilding.value) {
                // This row exists only while move mode is on and gets the same two move holders
                // that CaveGridItem receives below.
                item { CaveMovingItem(isMovingBuilding, movingBuildingId) }
            }

            // 建筑网格
            item {
                // The grid shares every selection and dialog holder with the rest of the screen,
                // so any change it makes to them is seen by every other reader of those holders.
                CaveGridItem(
                    model = viewModel,
                    grid = grid,
                    fengShuiBonus = fengShuiBonus,
                    isMovingBuilding = isMovingBuilding,
                    movingBuildingId = movingBuildingId,
                    selectedCell = selectedCell,
                    showPlacementDialog = showPlacementDialog,
                    selectedBuilding = selectedBuilding,
                    showBuildingDetail = showBuildingDetail,
                    showBuildingLongPress = showBuildingLongPress
                )
            }
        }
    }
}

/**
 * Lays out the building detail panel mostly from values the caller has already computed, such as
 * production, storage cap, success rate, upgrade cost and demolish refund. The remaining values
 * are read while composing: fengShuiBonus, the upgrade progress from the view model and each
 * material's owned count. The selection, move and dialog holders are passed to the action rows at
 * the bottom.
 */
internal class CaveBuildingDetailContent(private val building: Building, private val template: BuildingTemplate?, private val production: Int, private val storedProduction: Int, private val productionCap: Int, private val comboEffects: List<String>, private val isUpgrading: Boolean, private val viewModel: CaveViewModel, private val isMaxLevel: Boolean, private val materialReqs: List<UpgradeMaterialReq>, private val successRate: Double, private val fengShuiBonus: State<Double>, private val canAffordUpgrade: Boolean, private val hasMaterials: Boolean, private val upgradeCost: Int, private val context: Context, private val toastState: InkToastState, private val scope: CoroutineScope, private val adState: AdHelperState, private val demolishRefund: Int, private val selectedBuilding: MutableState<Building?>, private val isMovingBuilding: MutableState<Boolean>, private val movingBuildingId: MutableState<String?>, private val showBuildingDetail: MutableState<Boolean>, private val showDemolishConfirm: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Header and description work with a null template: the max level falls back to the
            // building's own level, and the description falls back to an empty string.
            caveBuildingHeaderItem(building, template)
            caveBuildingDescriptionItem(template)
            item { CaveBuildingInfoDivider() }
            caveProductionItem(production, template)
            caveStoredProductionItem(storedProduction, productionCap)
            caveStorageBarItem(productionCap, storedProduction)
            // The feng-shui row needs a non-null template with a bonus above zero; a zero or
            // negative bonus adds no row.
            if (template != null && template.fengShuiBonus > 0.0) {
                caveFengShuiItem(template, building)
            }
            // The divider, label and effect rows appear only when there is at least one combo
            // effect string.
            if (!comboEffects.isEmpty()) {
                item { CaveSectionDivider() }
                item { CaveDetailComboLabel() }
                items(comboEffects) { effect ->
                    Text(text = effect, color = InkColors.jade, style = InkTextStyles.bodySmall)
                }
            }
            // While upgrading, the progress block is shown; the next condition excludes
            // isUpgrading, so progress and requirements are never shown together.
            if (isUpgrading) {
                item { CaveUpgradingDivider() }
                caveUpgradeProgressItem(viewModel, building)
            }
            // Requirements, success rate and the refund note appear only for a building that is
            // neither at max level nor upgrading.
            if (!isMaxLevel && !isUpgrading) {
                item { CaveRequirementsDivider() }
                item { CaveUpgradeMaterialsTitle() }
                items(materialReqs) { req ->
                    // Owned amount of each material is kept in the "cultivator" preferences
                    val localContext = LocalContext.current
                    // The material type string is the int key; a material never stored reads 0, so
                    // it shows as 0 against the required amount.
                    val owned = localContext.applicationContext.getSharedPreferences("cultivator", Context.MODE_PRIVATE)
                        .getInt(req.materialType, 0)
                    // Example: owning 3 against an amount of 5 shows 3/5 in cinnabar, and owning 5
                    // shows 5/5 in jade.
                    val enough = owned >= req.amount
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(text = req.materialLabel, color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                        Text(
                            text = "$owned/${req.amount}",
                            color = if (enough) InkColors.jade else InkColors.cinnabar,
                            style = InkTextStyles.bodySmall
                        )
                    }
                }
                // The State itself is passed, so the bonus is read when this row composes rather
                // than when the list is built.
                caveSuccessRateItem(successRate, fengShuiBonus)
                item { CaveUpgradeFailRefundNote() }
            }
            item { CaveActionsDivider() }
            // The upgrade row always appears and receives isMaxLevel and isUpgrading together with
            // the cost and material flags, the toast, scope and ad state.
            item { CaveUpgradeRow(isMaxLevel, isUpgrading, canAffordUpgrade, hasMaterials, upgradeCost, viewModel, building, context, toastState, scope, adState, selectedBuilding) }
            // Building actions get the refund amount plus the holders for move mode, the detail
            // sheet and the demolish confirmation.
            item { CaveBuildingActions(building, demolishRefund, isMovingBuilding, movingBuildingId, showBuildingDetail, showDemolishConfirm) }
        }
    }
}

// ── 建筑详情的各行 ──

/** 名称、等级与五行 */
private fun LazyListScope.caveBuildingHeaderItem(building: Building, template: BuildingTemplate?) = item {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        // Example: level 3 with a template max of 10 reads Lv.3/10; with no template it reads
        // Lv.3/3.
        Text(text = "${building.name}  Lv.${building.level}/${template?.maxLevel ?: building.level}", color = InkColors.ink, style = InkTextStyles.bodyMedium)
        Text(text = "${building.element.label}属性", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
    }
}

/** 建筑描述 */
private fun LazyListScope.caveBuildingDescriptionItem(template: BuildingTemplate?) = item {
    Text(text = template?.description ?: "", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
}

/** 每小时产出 */
private fun LazyListScope.caveProductionItem(production: Int, template: BuildingTemplate?) = item {
    Text(text = "产出：${productionTypeLabel(template?.productionType ?: "")} +$production/时", color = InkColors.ink, style = InkTextStyles.bodySmall)
}

/** 已存产出 */
private fun LazyListScope.caveStoredProductionItem(storedProduction: Int, productionCap: Int) = item {
    // The count turns cinnabar once stored production reaches or passes the cap, as at 40/40, and
    // stays earth-colored below it.
    Text(text = "待收取：$storedProduction/$productionCap", color = if (storedProduction >= productionCap) InkColors.cinnabar else InkColors.earth, style = InkTextStyles.bodySmall)
}

/** 存储进度条 */
private fun LazyListScope.caveStorageBarItem(productionCap: Int, storedProduction: Int) = item {
    // Uses the same stored and cap values as the text row above, drawn as a bar.
    InkStatusBar(label = "存储", value = storedProduction, max = productionCap, barColor = InkColors.earth)
}

/** 建筑自带风水 */
private fun LazyListScope.caveFengShuiItem(template: BuildingTemplate, building: Building) = item {
    // The bonus is a fraction shown as a truncated percent: 0.155 becomes +15%.
    Text(text = "${building.name}自带风水：+${(template.fengShuiBonus * 100).toInt()}%", color = InkColors.jade, style = InkTextStyles.bodySmall)
}

/** 升级进度 */
private fun LazyListScope.caveUpgradeProgressItem(viewModel: CaveViewModel, building: Building) = item {
    Column {
        Text(text = "升级中…", color = InkColors.azure, style = InkTextStyles.bodySmall)
        // Progress is passed as a lambda, so getUpgradeProgress is read when the indicator draws,
        // not only when the row composes.
        LinearProgressIndicator(progress = { viewModel.getUpgradeProgress(building) }, modifier = Modifier.fillMaxWidth(), color = InkColors.azure)
    }
}

/** 升级成功率 */
private fun LazyListScope.caveSuccessRateItem(successRate: Double, fengShuiBonus: State<Double>) = item {
    // Both figures truncate: a successRate of 0.756 shows 75%, and a bonus of 0.5 times 20 shows
    // +10%.
    Text(text = "成功率：${(successRate * 100).toInt()}%（风水+${(fengShuiBonus.value * 20).toInt()}%）", color = InkColors.ink, style = InkTextStyles.bodySmall)
}
