package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonLootBundle
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonState

@Composable
private fun LootCard(loot: DungeonLootBundle) {
    InkCard {
        // ifBlank also replaces a title that is only whitespace, not just an empty one.
        Text(
            loot.title.ifBlank { "本次收获" },
            color = InkColors.ink,
            style = InkTypography.titleSmall,
        )
        Spacer(Modifier.height(8.dp))
        RewardRows(loot.spiritStones, loot.exp, loot.comprehension)
        // With no items, the card shows only the reward rows, with no divider.
        if (loot.items.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            InkDivider()
            Spacer(Modifier.height(8.dp))
            for (item in loot.items) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the name all the width the badge doesn't use, which keeps
                    // the badge on the right edge.
                    Text(item.name, color = InkColors.ink,
                        style = InkTypography.bodySmall, modifier = Modifier.weight(1f))
                    InkBadge(item.quality.label, item.quality)
                }
                // This gap follows every row, including the last.
                Spacer(Modifier.height(4.dp))
            }
        }
    }
}

@Composable
private fun RunLootPanel(state: DungeonState) {
    InkCard {
        Text("已取得收获", color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(Modifier.height(8.dp))
        RewardRows(state.runSpiritStones, state.runExp, state.runComprehension)
        if (state.runLootItems.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            InkDivider()
            Spacer(Modifier.height(8.dp))
            // Identical items (same name and quality) are shown once with a count.
            val grouped = state.runLootItems.groupBy { it.name to it.quality }
            // groupBy keeps the order in which each name and quality pair first appears, so
            // [A/common, B/rare, A/common] renders "A x2" then "B x1". Unlike LootCard, rows here
            // get no 4dp spacer between them.
            for ((key, value) in grouped) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("${key.first} x${value.size}", color = InkColors.ink,
                        style = InkTypography.bodySmall, modifier = Modifier.weight(1f))
                    InkBadge(key.second.label, key.second)
                }
            }
        }
    }
}
