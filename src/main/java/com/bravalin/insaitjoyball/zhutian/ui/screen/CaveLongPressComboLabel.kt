package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * Bold azure label "Combination effect:"; CaveDetailComboLabel is identical, so a change to one must
 * be copied to the other.
 */
@Composable
internal fun LazyItemScope.CaveLongPressComboLabel() {
    Text(
        text = "组合效果：",
        style = InkTextStyles.bodySmall,
        color = InkColors.azure,
        fontWeight = FontWeight.Bold,
    )
}
