/*
 * Lazy-list item that renders one fixed heading string with labelLarge typography and the base ink
 * color.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

/**
 * Because this is a top-level val, every lazy item that passes it reuses the same lambda instance.
 */
internal val FormationEyeBonusLabel: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "\u9635\u773c\u52a0\u6210",
        style = InkTypography.labelLarge,
        color = InkColors.ink
    )
}
