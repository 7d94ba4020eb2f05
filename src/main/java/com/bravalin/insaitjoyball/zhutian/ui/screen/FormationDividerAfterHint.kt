/*
 * Draws one InkDivider as lazy-list item content; the LazyItemScope receiver means it can only be
 * called inside a lazy item block.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

internal val FormationDividerAfterHint: @Composable LazyItemScope.() -> Unit = {
    InkDivider()
}
