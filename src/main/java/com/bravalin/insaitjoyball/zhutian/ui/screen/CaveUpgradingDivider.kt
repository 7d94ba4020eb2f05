/*
 * Emits one InkDivider with no styling of its own; its LazyItemScope receiver limits calls to lazy
 * list item content.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

@Composable
internal fun LazyItemScope.CaveUpgradingDivider() {
    InkDivider()
}
