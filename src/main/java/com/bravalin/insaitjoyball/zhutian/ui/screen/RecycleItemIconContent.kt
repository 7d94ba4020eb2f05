/*
 * Draws the 24 dp selection icon for a recycle entry, choosing the image, accessibility
 * description and tint from its isSelected flag.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.viewmodel.RecycleItem

/**
 * 回收条目的选择图标：已选中显示实心勾选，否则显示空心圆
 */
internal class RecycleItemIconContent(private val recycleItem: RecycleItem) {
    @Composable
    operator fun invoke() {
        val iconVec = if (recycleItem.isSelected) Icons.Filled.CheckCircle else Icons.Outlined.Circle
        // The description names the action a tap would take, so a selected entry reads as
        // deselect.
        val desc = if (recycleItem.isSelected) "取消选择" else "选择"
        // Selected entries use the cinnabar ink color, unselected ones the faint ink color.
        val tint = if (recycleItem.isSelected) InkColors.cinnabar else InkColors.inkFaint
        Icon(
                imageVector = iconVec,
                contentDescription = desc,
                modifier = Modifier.size(24.dp),
                tint = tint
        )
    }
}
