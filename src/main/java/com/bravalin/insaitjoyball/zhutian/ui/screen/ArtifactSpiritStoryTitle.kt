/*
 * Renders the "背景故事" (background story) heading in the large label style and main ink colour;
 * callable only from within a lazy list item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
internal fun LazyItemScope.ArtifactSpiritStoryTitle() {
    Text(
        text = "背景故事",
        style = InkTextStyles.labelLarge,
        color = InkColors.ink
    )
}
