/*
 * Shows the fixed heading "效果" (effects) as a lazy list item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

internal object DestinyDetailEffectsTitle {

    @Composable
    fun LazyItemScope.Content() {
        // The heading text is shorter than the codex variant's "详细效果", but it uses the same color
        // and style.
        Text("效果", color = InkColors.ink, style = InkTextStyles.labelLarge)
    }
}
