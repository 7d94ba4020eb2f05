/*
 * Lazy-list item content that draws a single InkDivider, with the same body as
 * FormationDividerItem.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

internal val FormationEffectDivider: @Composable LazyItemScope.() -> Unit = {
    InkDivider()
}
