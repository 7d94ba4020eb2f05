/*
 * Shows the move-mode banner: a bold hint and a ghost-style cancel button in one full-width row,
 * pushed to opposite edges. Cancelling clears the mode flag and the moving building id, the same
 * pair the grid's cell tap clears after a completed move. Once both are cleared, grid taps open
 * the placement dialog again.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
internal fun ColumnScope.CaveInkCardContent(
    isMovingBuilding: MutableState<Boolean>,
    movingBuildingId: MutableState<String?>
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "移动模式：点击空位放置建筑",
            color = InkColors.azure,
            fontWeight = FontWeight.Bold,
            style = InkTextStyles.bodySmall
        )
        // Cancelling moves no building; it only resets the two move states.
        InkButton(
            text = "取消",
            onClick = {
                isMovingBuilding.value = false
                movingBuildingId.value = null
            },
            variant = InkButtonVariant.GHOST
        )
    }
}
