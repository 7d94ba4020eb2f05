/*
 * Shows a fixed explanatory line as a lazy list item, in lighter ink and a smaller body style than
 * the headings.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

internal object DestinyComboHint {

    @Composable
    fun LazyItemScope.Content() {
        // inkLight and bodySmall set this hint apart from the labelLarge headings drawn in full
        // ink.
        Text("集齐特定命格组合可触发额外加成效果", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
    }
}
