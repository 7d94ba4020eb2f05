package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * Row for items[index], indented two spaces with a fixed suffix: "A" shows "  A +8%".
 */
class ItemContent(
    private val items: List<String>
) : Function4<LazyItemScope, Int, androidx.compose.runtime.Composer, Int, Unit> {
    override fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
        `$composer`: androidx.compose.runtime.Composer,
        `$changed`: Int
    ) {
        var `$dirty` = `$changed`
        // The caller gave no state for the scope, so ask the composer: 4 marks changed, 2 marks
        // unchanged.
        if (`$changed` and 14 == 0) {
            `$dirty` =
                `$dirty` or if (`$composer`.changed(`$this$items`)) 4 else 2
        }
        // The same check for index, using the next bit group: 32 marks changed, 16 marks
        // unchanged.
        if (`$changed` and 112 == 0) {
            `$dirty` =
                `$dirty` or if (`$composer`.changed(index)) 32 else 16
        }
        // Skip when neither the scope nor the index changed
        if (`$dirty` and 731 == 146 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            Text(
                text = "  " + items[index] + " +8%",
                style = InkTextStyles.bodySmall,
                color = InkColors.jade
            )
        }
    }
}
