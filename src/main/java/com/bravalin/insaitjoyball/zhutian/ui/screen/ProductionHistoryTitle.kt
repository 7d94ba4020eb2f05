/*
 * Shows a bold history header that includes how many records are in the shared state list.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/** Header row for the recent production history list. */
internal class ProductionHistoryTitle(
    private val productionHistory: State<List<ProductionRecord>>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Reading productionHistory.value during composition subscribes to that state. A change in
        // the list size therefore recomposes the header, so the count in the text stays current.
        Text(
            text = "收取历史（最近${productionHistory.value.size}次）",
            style = InkTextStyles.bodyMedium,
            color = InkColors.ink,
            fontWeight = FontWeight.Bold,
        )
    }
}
