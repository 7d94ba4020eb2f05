/*
 * Captions the quick-feed area, noting that materials are bought with spirit stones; drawn in
 * medium label style and light ink, inside lazy list items only.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
fun LazyItemScope.ArtifactSpiritQuickFeedCaption() {
    Text("快速喂养（消耗灵石购买材料）", style = InkTextStyles.labelMedium, color = InkColors.inkLight)
}
