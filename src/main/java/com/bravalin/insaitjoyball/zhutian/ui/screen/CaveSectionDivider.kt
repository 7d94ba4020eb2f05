/*
 * Renders the common InkDivider as list item content, callable only where a LazyItemScope receiver
 * is available.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

@Composable
internal fun LazyItemScope.CaveSectionDivider() {
    InkDivider()
}
