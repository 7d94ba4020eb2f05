package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastSpecies
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// The bestiary tab: a progress line, a status bar and a
// two-column grid of the spirit beast species.
@Composable
private fun BestiaryTab(
    collected: Set<SpiritBeastSpecies>,
    onSpeciesClick: (SpiritBeastSpecies) -> Unit
) {
    val total = SpiritBeastSpecies.entries.size
    // A set of enum values cannot hold duplicates, so the count never exceeds total and the bar
    // cannot overfill. For example, 3 of 12 species shows "3/12".
    val collectedCount = collected.size

    Text(
        text = "收集进度：$collectedCount/$total",
        style = InkTextStyles.labelSmall,
        color = InkColors.inkLight
    )
    InkStatusBar(
        label = "收集",
        current = collectedCount,
        max = total,
        barColor = InkColors.jade
    )

    Spacer(Modifier.height(4.dp))

    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Every species gets a card, collected or not; the card is told which through set
        // membership, so uncollected species still appear in the grid.
        items(SpiritBeastSpecies.entries.toList()) { species ->
            SpiritBeastCard(
                species = species,
                collected = species in collected,
                onClick = { onSpeciesClick(species) }
            )
        }
    }
}
