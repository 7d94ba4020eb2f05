/*
 * Draws one InkDivider as a lazy list item, taking no input and keeping no state.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

internal object DestinyComboHintDivider {

    @Composable
    fun LazyItemScope.Content() {
        InkDivider()
    }
}
