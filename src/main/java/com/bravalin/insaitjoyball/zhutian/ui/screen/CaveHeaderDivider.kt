/*
 * Emits a plain InkDivider and takes no parameters; the LazyItemScope receiver means only lazy
 * list items can call it.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

@Composable
internal fun LazyItemScope.CaveHeaderDivider() {
    InkDivider()
}
