/*
 * Lazy-list item content that emits a single InkDivider, with a body identical to
 * FormationDividerAfterHint and FormationEffectDivider.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

internal val FormationDividerItem: @Composable LazyItemScope.() -> Unit = {
    InkDivider()
}
