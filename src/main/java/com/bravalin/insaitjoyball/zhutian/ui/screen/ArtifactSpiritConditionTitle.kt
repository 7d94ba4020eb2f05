/*
 * Draws the fixed heading "共鸣条件说明" (resonance condition notes) in ink with the large label style,
 * the same style and color as the bound-spirits heading.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
fun LazyItemScope.ArtifactSpiritConditionTitle() {
    Text(
        text = "共鸣条件说明",
        style = InkTextStyles.labelLarge,
        color = InkColors.ink
    )
}
