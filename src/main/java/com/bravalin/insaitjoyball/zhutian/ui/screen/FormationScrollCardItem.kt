/*
 * Lazy-list item that renders one InkCard whose content lambda emits no children.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard

internal val FormationScrollCardItem: @Composable LazyItemScope.() -> Unit = {
    InkCard {
    }
}
