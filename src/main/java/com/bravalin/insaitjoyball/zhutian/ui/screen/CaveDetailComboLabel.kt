package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * Shows the same "Combination effect:" label as CaveLongPressComboLabel; keep the text, colour and
 * weight of the two the same.
 */
@Composable
internal fun LazyItemScope.CaveDetailComboLabel() {
    Text(
        text = "组合效果：",
        style = InkTextStyles.bodySmall,
        color = InkColors.azure,
        fontWeight = FontWeight.Bold,
    )
}
