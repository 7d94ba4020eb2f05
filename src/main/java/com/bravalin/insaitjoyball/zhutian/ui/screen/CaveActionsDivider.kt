/*
 * Draws the shared InkDivider as a lazy list item; the LazyItemScope receiver means it can only be
 * called inside item content.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

@Composable
internal fun LazyItemScope.CaveActionsDivider() {
    InkDivider()
}
