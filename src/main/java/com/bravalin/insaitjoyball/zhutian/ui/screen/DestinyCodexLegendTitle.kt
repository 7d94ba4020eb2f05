/*
 * Shows the fixed heading "命格传说" as a lazy list item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

internal object DestinyCodexLegendTitle {

    /**
     * The LazyItemScope receiver means it can only be called from within a lazy list item block.
     */
    @Composable
    fun LazyItemScope.Content() {
        Text("命格传说", color = InkColors.ink, style = InkTextStyles.labelLarge)
    }
}
