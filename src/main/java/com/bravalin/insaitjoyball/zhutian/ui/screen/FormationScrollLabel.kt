/*
 * Lazy-list item that shows one fixed heading with InkTypography.labelLarge and InkColors.ink.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

/**
 * Styled like FormationEffectLabel and FormationEyeBonusLabel, so a style change here means
 * checking those labels too.
 */
internal val FormationScrollLabel: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "\u9635\u6cd5\u6b8b\u5377",
        style = InkTypography.labelLarge,
        color = InkColors.ink
    )
}
