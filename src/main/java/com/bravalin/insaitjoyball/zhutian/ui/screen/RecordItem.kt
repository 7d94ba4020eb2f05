/*
 * Shows a record string exactly as given, as one line of small azure text, with no prefix, suffix
 * or number formatting.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import androidx.compose.material3.Text

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
internal fun RecordItem(rec: String) {
    Text(
        text = rec,
        style = InkTextStyles.bodySmall,
        color = InkColors.azure
    )
}
