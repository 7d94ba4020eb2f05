/*
 * Shows a formation's description string as small body text in the light ink colour, for use
 * inside a lazy list item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

class FormationDescriptionText(
    private val desc: String
) {
    @Composable
    fun LazyItemScope.Content() {
        Text(text = desc, style = InkTypography.bodySmall, color = InkColors.inkLight)
    }
}
