/*
 * Shows the heading that asks for a choice of feeding material, as its own lazy-list item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
fun LazyItemScope.ArtifactSpiritFeedMaterialTitle() {
    // Uses labelLarge in ink, matching the awakening comparison title.
    Text("选择喂养材料", style = InkTextStyles.labelLarge, color = InkColors.ink)
}
