/*
 * Renders the growth-curve heading with the same large label style and main ink colour as the
 * other section titles; the LazyItemScope receiver restricts calls to lazy list items.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// Growth curve section
@Composable
internal fun LazyItemScope.ArtifactSpiritGrowthTitle() {
    Text(
        text = "成长曲线",
        style = InkTextStyles.labelLarge,
        color = InkColors.ink
    )
}
