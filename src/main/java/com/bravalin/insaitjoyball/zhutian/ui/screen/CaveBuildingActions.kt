/*
 * Shows the move and demolish buttons for a selected cave building, side by side with equal
 * weight. Neither button changes game data itself: move only switches the caller's states into
 * move mode and closes the detail view, and demolish only asks for confirmation. The caller reads
 * these shared MutableState flags to run the actual move or demolish.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant

/** 移动 + 拆除按钮行 */
@Composable
internal fun CaveBuildingActions(
    building: com.bravalin.insaitjoyball.zhutian.engine.cave.Building,
    demolishRefund: Int,
    isMovingBuilding: MutableState<Boolean>,
    movingBuildingId: MutableState<String?>,
    showBuildingDetail: MutableState<Boolean>,
    showDemolishConfirm: MutableState<Boolean>
) {
    // Both buttons use weight 1f, so they split the row width evenly, with a 6dp gap between them.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        // 移动按钮：花费灵石（建筑基础花费20%×等级）
        val template = com.bravalin.insaitjoyball.zhutian.engine.cave.BuildingPool
            .getById(building.templateId)
        // The cost is 20% of the template's base cost times the level, truncated to a whole
        // number, so base 500 at level 3 gives 300. It is only shown in the label and is never
        // charged here.
        val moveCost = if (template != null) {
            (template.baseCost * 0.2 * building.level).toLong()
        } else {
            // If no template matches templateId, the cost falls back to 100 per level, so level 2
            // shows 200.
            building.level * 100L
        }
        // The click enters move mode for this building id and hides the detail view. Both flags
        // must be set for the caller to know which building is moving.
        InkButton(
            text = "移动(" + moveCost + "灵石)",
            onClick = {
                isMovingBuilding.value = true
                movingBuildingId.value = building.id
                showBuildingDetail.value = false
            },
            modifier = Modifier.weight(1f),
            variant = InkButtonVariant.GHOST
        )
        // 拆除按钮
        InkButton(
            text = "拆除(" + "返${demolishRefund}" + "灵石)",
            onClick = {
                showDemolishConfirm.value = true
            },
            modifier = Modifier.weight(1f),
            variant = InkButtonVariant.GHOST
        )
    }
}
