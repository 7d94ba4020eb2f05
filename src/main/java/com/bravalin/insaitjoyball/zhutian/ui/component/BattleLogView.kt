/*
 * Shows log strings as a lazily built column of light-ink text and scrolls to the newest entry.
 * The scroll effect is keyed on the list size, so it runs again only when the count changes; a new
 * list of the same size does not scroll.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

@Composable
fun BattleLogView(
    logs: List<String>,
    modifier: Modifier = Modifier,
) {
    // The state is remembered across recompositions, so the scroll position holds as entries
    // arrive.
    val listState = rememberLazyListState()

    // Auto-scroll to bottom on new items
    LaunchedEffect(logs.size) {
        // Without this guard an empty list would ask to scroll to index -1.
        if (logs.isNotEmpty()) {
            listState.animateScrollToItem(logs.size - 1)
        }
    }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 4.dp),
    ) {
        items(logs) { log ->
            Text(
                text = log,
                color = InkColors.inkLight,
                style = InkTypography.bodyMedium,
            )
        }
    }
}
