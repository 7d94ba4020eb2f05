/*
 * Draws the fixed heading "已契约器灵" (bound artifact spirits) in ink with the large label style.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
fun LazyItemScope.ArtifactSpiritBoundTitle() {
    Text(
        text = "已契约器灵",
        style = InkTextStyles.labelLarge,
        color = InkColors.ink
    )
}
