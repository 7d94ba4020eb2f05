/*
 * Shows the fixed heading "搭配建议" (pairing suggestions) as a lazy list item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

internal object DestinyCodexPairingTitle {

    @Composable
    fun LazyItemScope.Content() {
        // The text is hard-coded, so it is not looked up from string resources.
        Text("搭配建议", color = InkColors.ink, style = InkTextStyles.labelLarge)
    }
}
