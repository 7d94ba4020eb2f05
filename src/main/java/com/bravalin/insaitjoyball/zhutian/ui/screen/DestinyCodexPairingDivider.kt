/*
 * Draws one InkDivider as a lazy list item; it has no parameters or state.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider

internal object DestinyCodexPairingDivider {

    @Composable
    fun LazyItemScope.Content() {
        InkDivider()
    }
}
