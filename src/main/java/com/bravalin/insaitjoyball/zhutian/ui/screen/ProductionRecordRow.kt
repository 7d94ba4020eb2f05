/*
 * Draws one history row per index. The record's time sits on the left and its production summary
 * on the right, pushed apart by SpaceBetween.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ProductionRecordRow(
    private val items: List<ProductionRecord>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val record = items[i]
        // Only hour and minute are shown in the device's default locale, so a record made at 14:05
        // shows "14:05" whatever its day. A new formatter is built on each composition.
        val time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(record.timestamp))
        // Each production entry becomes one labelled gain, joined by single spaces. For example,
        // entries a→3 and b→5 give "<label a>+3 <label b>+5", and an empty map gives an empty
        // string.
        val summary = record.productions.entries.joinToString(" ", transform = ProductionSummaryFormatter)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = time,
                style = InkTextStyles.labelSmall,
                color = InkColors.inkFaint,
            )
            Text(
                text = summary,
                style = InkTextStyles.labelSmall,
                color = InkColors.earth,
            )
        }
    }
}
