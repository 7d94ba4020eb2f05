/*
 * Renders one message from items as Text in the small body style, colored by the first keyword it
 * contains.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

internal class ArenaBattleContentItemsDefault4(
    private val items: List<String>,
) : Function4<LazyItemScope?, Int?, Composer?, Int?, Unit> {
    override operator fun invoke(p1: LazyItemScope?, p2: Int?, p3: Composer?, p4: Int?) {
        // The second parameter is the item index; the cast throws if it is null.
        val index = p2 as Int
        val msg = items[index]
        // Branches are tested top to bottom and the first match wins, so a message containing both
        // 失败 and 攻击 is colored cinnabar, and one with none of these keywords falls back to ink.
        val msgColor = when {
                msg.contains("击败") || msg.contains("胜利") -> InkColors.jade
                msg.contains("失败") -> InkColors.cinnabar
                msg.contains("攻击") -> InkColors.azure
                msg.contains("反击") -> InkColors.earth
                msg.contains("连击") -> InkColors.earth
                msg.contains("防御") -> InkColors.azure
                msg.contains("回合") -> InkColors.inkLight
                msg.contains("丹药") -> InkColors.jade
                msg.contains("施展") -> InkColors.purple
                else -> InkColors.ink
            }
        val msgStyle = InkTextStyles.bodySmall
        // Runs the composable text with the composer handed to this item lambda
        val content: @Composable () -> Unit = {
            Text(
                text = msg,
                color = msgColor,
                style = msgStyle,
            )
        }
        // Calls the composable lambda through its two-argument function form with this item's
        // composer and 0; the cast throws if p3 is null.
        @Suppress("UNCHECKED_CAST")
        (content as (Composer, Int) -> Unit).invoke(p3 as Composer, 0)
    }
}
