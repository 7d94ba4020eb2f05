/*
 * Renders one row of the building-template list by comparing the current spirit stones with the
 * template's base cost and building that row's place handler. The handler is remembered with
 * canAfford, the view model, the template and the cell as keys, so a balance change that crosses
 * the cost builds a fresh handler with the new flag.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.bravalin.insaitjoyball.zhutian.engine.cave.BuildingTemplate

// 建筑模板列表的 item 内容。
class BuildingTemplateItemContent(private val items: List<BuildingTemplate>, private val currentStones: Long, private val viewModel: CaveViewModel, private val row: Int, private val col: Int, private val showPlacementDialog: MutableState<Boolean>, private val selectedCell: MutableState<Pair<Int, Int>?>) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        val template = items[i]
        // Example: 120 stones against a base cost of 150 gives false, so this row's handler only
        // sets the shortage message; 150 stones gives true.
        val canAfford = currentStones >= template.baseCost
        BuildingTemplateItem(
            template = template,
            canAfford = canAfford,
            onPlace = remember(canAfford, viewModel, template, row, col) {
                BuildingPlaceAction(
                    canAfford = canAfford,
                    viewModel = viewModel,
                    template = template,
                    row = row,
                    col = col,
                    showPlacementDialog = showPlacementDialog,
                    selectedCell = selectedCell
                )
            }
        )
    }
}
