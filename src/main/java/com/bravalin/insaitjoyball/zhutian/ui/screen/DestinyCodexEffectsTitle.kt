/*
 * Shows the fixed heading "详细效果" (detailed effects) as a lazy list item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

internal object DestinyCodexEffectsTitle {

    @Composable
    fun LazyItemScope.Content() {
        // Main ink color with the label-large style, the same pairing the other headings here use.
        Text("详细效果", color = InkColors.ink, style = InkTextStyles.labelLarge)
    }
}
