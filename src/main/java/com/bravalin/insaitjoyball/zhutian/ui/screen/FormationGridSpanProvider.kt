/*
 * Adapts a span function that takes a formation into an index-based span function, resolving each
 * index through the captured list before delegating.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation

internal class FormationGridSpanProvider(
    private val span: Function2<LazyGridItemSpanScope, Formation?, GridItemSpan>,
    private val items: List<Formation>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // Any index outside items throws here before span runs.
        return span.invoke(scope, items.get(index))
    }
}
