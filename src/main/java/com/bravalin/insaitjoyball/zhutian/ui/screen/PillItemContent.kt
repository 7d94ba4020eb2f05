/*
 * Draws one list entry as a full-width InkCard, casting the element at the index to PillSpec and
 * passing it to PillCardContent.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard

class PillItemContent(
    private val items: List<Any?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // An element that is not a PillSpec throws ClassCastException, and an index outside items
        // throws IndexOutOfBoundsException.
        val pill = items[index] as SinglePlayerContentCatalog.PillSpec
        InkCard(
            modifier = Modifier.fillMaxWidth(),
            content = PillCardContent(pill),
        )
    }
}
