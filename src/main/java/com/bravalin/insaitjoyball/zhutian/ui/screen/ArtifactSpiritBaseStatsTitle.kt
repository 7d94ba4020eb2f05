/*
 * Renders the "基础属性" (base stats) heading in the large label style and main ink colour; as a
 * LazyItemScope extension it is emitted only from lazy list items.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
internal fun LazyItemScope.ArtifactSpiritBaseStatsTitle() {
    Text(
        text = "基础属性",
        style = InkTextStyles.labelLarge,
        color = InkColors.ink
    )
}
