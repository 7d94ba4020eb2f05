/*
 * Places the common InkDivider between list items; the LazyItemScope receiver restricts calls to
 * lazy list item content.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

@Composable
internal fun LazyItemScope.CaveComboEffectsDivider() {
    InkDivider()
}
