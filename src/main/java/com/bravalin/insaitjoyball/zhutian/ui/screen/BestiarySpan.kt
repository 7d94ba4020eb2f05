/*
 * Turns an item-based span function into an index-based one, passing the scope through.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * span
 */
internal class BestiarySpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The qualified this is needed because the parameter named span shadows the property.
     */
    override fun invoke(span: LazyGridItemSpanScope, index: Int): GridItemSpan = this@BestiarySpan.span(span, items[index])
}
