package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

/**
 * Content of the result card in WorldBossScreen; success messages are shown in jade, others in cinnabar.
 */
internal class WorldBossResultText(
    private val text: String,
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope,
    ) {
        androidx.compose.material3.Text(
            text = text,
            color = if ("成功" in text || "领取" in text || "伏诛" in text) {
                InkColors.jade
            } else {
                InkColors.cinnabar
            },
            style = InkTypography.bodyMedium,
        )
    }
}
