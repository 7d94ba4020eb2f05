/*
 * Renders one tribulation log line as small body text, tinted by the first keyword group it
 * contains.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

@Composable
fun TribulationLogItem(text: String) {
    // First match wins: a line with both 劫雷 and 伤害 gets thunder, not cinnabar, and a line with no
    // keyword uses ink.
    val color = when {
        text.contains("天劫") || text.contains("劫雷") -> InkColors.thunder
        text.contains("伤害") -> InkColors.cinnabar
        text.contains("治疗") || text.contains("恢复") -> InkColors.jade
        text.contains("渡过") || text.contains("击散") -> InkColors.gold
        else -> InkColors.ink
    }
    Text(
        text = text,
        color = color,
        style = InkTypography.bodySmall
    )
}
