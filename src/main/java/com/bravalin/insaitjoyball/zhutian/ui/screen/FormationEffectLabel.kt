/*
 * Lazy-list item that shows one fixed heading in InkTypography.labelLarge and InkColors.ink.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

/**
 * Shares its style with FormationEyeBonusLabel and FormationScrollLabel, and only the text
 * differs, so a style change here should be mirrored there.
 */
internal val FormationEffectLabel: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "\u6548\u679c",
        style = InkTypography.labelLarge,
        color = InkColors.ink
    )
}
