/*
 * Click handler that places one building template at a fixed grid cell, or sets a shortfall
 * message, based on an affordability flag fixed when the handler is built.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.MutableState

import com.bravalin.insaitjoyball.zhutian.engine.cave.BuildingTemplate

/**
 * 放置建筑 onClick。
 */
class BuildingPlaceAction(
    private val canAfford: Boolean,
    private val viewModel: CaveViewModel,
    private val template: BuildingTemplate,
    private val row: Int,
    private val col: Int,
    private val showPlacementDialog: MutableState<Boolean>,
    private val selectedCell: MutableState<Pair<Int, Int>?>
) : () -> Unit {
    override fun invoke() {
        // canAfford is never re-read, so the stone balance at construction decides the branch; the
        // dialog closes and the cell clears only after placing.
        if (canAfford) {
            viewModel.placeBuilding(template, row, col)
            showPlacementDialog.value = false
            selectedCell.value = null
        } else {
            viewModel.message.value = "灵石不足，需要${template.baseCost}灵石"
        }
    }
}
