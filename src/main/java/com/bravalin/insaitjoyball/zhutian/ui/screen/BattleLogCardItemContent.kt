/*
 * Renders one battle log line in a lazy list: the string at the given index is tinted by the first
 * keyword it contains and drawn in the small body style.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

class BattleLogCardItemContent(val items: List<*>) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // A non-String element throws ClassCastException here, and an out-of-range index throws
        // before the cast.
        val msg = items[index] as String
        // Log line colour is picked by the first matching keyword
        val color = when {
            msg.contains("\u5143\u7d20\u53cd\u5e94") -> InkColors.gold
            msg.contains("\u4f24\u5bb3") -> InkColors.cinnabar
            msg.contains("\u6cbb\u7597") -> InkColors.jade
            msg.contains("\u63a7\u5236") -> Color(4291594240L)
            msg.contains("\u589e\u76ca") -> InkColors.azure
            msg.contains("\u5956\u52b1") -> InkColors.jade
            msg.contains("\u5b89\u6170") -> InkColors.inkLight
            msg.contains("\u9632\u5fa1") -> InkColors.azure
            msg.contains("\u9003\u8dd1") || msg.contains("\u9003\u79bb") -> InkColors.gold
            msg.contains("\u4e39\u836f") -> InkColors.jade
            msg.contains("\u7075\u517d") -> InkColors.purple
            // This success check must stay above the next branch, which catches every remaining
            // message containing the capture keyword; if the two were swapped, a successful
            // capture would show cinnabar instead of jade.
            msg.contains("\u6355\u6349") && msg.contains("\u6210\u529f") -> InkColors.jade
            msg.contains("\u6355\u6349") -> InkColors.cinnabar
            else -> InkColors.ink
        }
        Text(
            text = msg,
            color = color,
            style = InkTypography.bodySmall
        )
    }
}
