package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.bravalin.insaitjoyball.zhutian.engine.cave.Building
import com.bravalin.insaitjoyball.zhutian.engine.cave.CaveGrid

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
     * Which rows appear depends on the state values read while this list is built, so rows come
     * and go as those states change.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // Outer padding is applied first, so the 16dp margin sits inside it rather than replacing
        // it.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // 头部
            item { CaveHeaderSection(navController) }

            item { CaveSection1() }

            // 灵石与洞府数据
            item { CaveStonesSection(grid, playerSpiritStones) }

            // 风水评级
            item { CaveFengShuiSection(fengShuiRatingVal, fengShuiBonus, showFengShuiDetail) }

            // 总产量
            item { CaveProductionSection(grid, totalProductionPerHour) }

            // 活跃事件提示
            val currentEvent = activeEvent.value
            // Rows are added only for a non-null event that reports itself active; an expired
            // event kept in state adds nothing.
            if (currentEvent != null && currentEvent.isActive()) {
                item { CaveEventSection(currentEvent, eventCountdown) }
            }

            // 待收获提示
            item { CavePendingSection(pendingProductions) }

            // 消息提示
            val msg = message.value
            // This row exists only while the message is non-null.
            if (msg != null) {
                item { CaveMessageSection(msg) }
            }

            // 升级失败提示
            val upgradeResult = upgradeResultVal.value
            // Only failed upgrades get a row; a successful result adds none.
            if (upgradeResult != null && !upgradeResult.success) {
                item { CaveUpgradeFailureSection(upgradeResult) }
            }

            // 收获按钮区域
            item { CaveCollectSection(viewModel, collectAnim, collectAnimScale, showProductionDetail) }

            // 建筑移动模式提示
            if (isMovingBuilding.value) {
                // This receives the same state holders that the grid below uses for move mode.
                item { MovingBuildingSection(isMovingBuilding, movingBuildingId) }
            }

            // 建筑网格
            item {
                // The grid is always the last row. It gets the shared mutable states, so its
                // selection and dialog flags are the same ones this screen holds.
                CaveBuildingGrid(
                    viewModel = viewModel,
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
