/*
 * Renders one InkDivider with no styling of its own, and is callable only within a lazy list item
 * scope.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

@Composable
internal fun LazyItemScope.CaveBuildingInfoDivider() {
    InkDivider()
}
