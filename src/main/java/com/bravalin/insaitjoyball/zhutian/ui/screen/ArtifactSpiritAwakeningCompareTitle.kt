/*
 * Draws the plain ink-colored heading for the awakening comparison section as its own lazy-list
 * item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
internal fun LazyItemScope.ArtifactSpiritAwakeningCompareTitle() {
    // Same labelLarge style as the feed material title, with no bold weight.
    Text(
        text = "觉醒对比",
        style = InkTextStyles.labelLarge,
        color = InkColors.ink
    )
}
