/*
 * Wraps the move-mode banner in an InkCard so it can sit as its own lazy-list item, passing the
 * caller's two move states straight through.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard

/** 移动模式提示（InkCard） */
@Composable
internal fun LazyItemScope.CaveMovingItem(
    isMovingBuilding: MutableState<Boolean>,
    movingBuildingId: MutableState<String?>
) {
    InkCard {
        CaveInkCardContent(isMovingBuilding, movingBuildingId)
    }
}
