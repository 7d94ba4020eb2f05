/*
 * Shows the placeholder "No buildings yet" in small body text inside a lazy list item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
internal fun LazyItemScope.CaveNoBuildingsText() {
    // The inkLight colour at normal weight keeps this placeholder muted, unlike the bold combo
    // labels.
    Text(
        text = "暂无建筑",
        style = InkTextStyles.bodySmall,
        color = InkColors.inkLight,
    )
}
