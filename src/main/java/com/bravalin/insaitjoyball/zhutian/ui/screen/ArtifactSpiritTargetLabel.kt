/*
 * Draws the prompt "选择传承目标" (choose inheritance target) in ink, using the medium label style
 * rather than the large one the section headings use.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
fun LazyItemScope.ArtifactSpiritTargetLabel() {
    Text(
        text = "选择传承目标",
        style = InkTextStyles.labelMedium,
        color = InkColors.ink
    )
}
