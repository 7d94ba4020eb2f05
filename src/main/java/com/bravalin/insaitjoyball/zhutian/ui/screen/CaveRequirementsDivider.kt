/*
 * Draws the shared InkDivider with no arguments; being a LazyItemScope extension, it can only run
 * inside lazy list item content.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

@Composable
internal fun LazyItemScope.CaveRequirementsDivider() {
    InkDivider()
}
