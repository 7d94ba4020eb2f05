/*
 * Renders the cave grid centred at the top of a lazy-list item and turns its taps into changes to
 * state held by the caller. A cell tap either finishes a pending building move through the view
 * model, or records the cell and opens the placement dialog. Building taps and long presses store
 * the building and raise the detail flag or the long-press flag.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.bravalin.insaitjoyball.zhutian.engine.cave.Building
import com.bravalin.insaitjoyball.zhutian.engine.cave.CaveGrid

/** 洞府网格（Box 包裹 CaveGridDisplay） */
@Composable
internal fun LazyItemScope.CaveGridItem(
    model: CaveViewModel,
    grid: State<CaveGrid>,
    fengShuiBonus: State<Double>,
    isMovingBuilding: MutableState<Boolean>,
    movingBuildingId: MutableState<String?>,
    selectedCell: MutableState<Pair<Int, Int>?>,
    showPlacementDialog: MutableState<Boolean>,
    selectedBuilding: MutableState<Building?>,
    showBuildingDetail: MutableState<Boolean>,
    showBuildingLongPress: MutableState<Boolean>
) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        CaveGridDisplay(
            grid             = grid.value,
            fengShuiBonus    = fengShuiBonus.value,
            isMoving         = isMovingBuilding.value,
            onCellClick      = { row, col ->
                val movingId = movingBuildingId.value
                if (isMovingBuilding.value && movingId != null) {
                    // A move completes only when the mode flag is on and an id is present; if the
                    // flag is on but the id is null, the tap falls through to placement.
                    model.moveBuilding(movingId, row, col)
                    // Both move states are cleared after the call, so the next cell tap opens the
                    // placement dialog again.
                    isMovingBuilding.value = false
                    movingBuildingId.value = null
                } else {
                    selectedCell.value = row to col
                    showPlacementDialog.value = true
                }
            },
            onBuildingClick  = { b ->
                selectedBuilding.value = b
                showBuildingDetail.value = true
            },
            onBuildingLongClick = { b ->
                selectedBuilding.value = b
                showBuildingLongPress.value = true
            }
        )
    }
}
