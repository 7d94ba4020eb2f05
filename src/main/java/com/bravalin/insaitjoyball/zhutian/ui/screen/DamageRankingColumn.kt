/*
 * Renders a damage leaderboard as a Compose column body: a title, then one row per entry of the
 * held State list. Each row shows rank, name, realm and damage, and the column recomposes when
 * that state changes.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.WorldBossViewModel

// Content of the damage ranking card; passed to InkCard as its ColumnScope body.
class DamageRankingColumn(private val ranking: State<List<WorldBossViewModel.DamageRank>>) {
    /**
     * Reading ranking.value inside the lambda, not in the constructor, subscribes the composable
     * to the state; an empty list leaves only the title and its spacer.
     */
    val content: @Composable ColumnScope.() -> Unit = {
        Text("伤害排行", color = InkColors.ink, style = InkTypography.labelLarge)
        Spacer(modifier = Modifier.height(8.dp))
        ranking.value.forEach { rank ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Only rank 1 is gold; every other value, including 0 or negatives, uses the
                // lighter ink.
                Text(
                    "${rank.rank}",
                    color = if (rank.rank == 1) InkColors.gold else InkColors.inkLight,
                    style = InkTypography.labelLarge
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(rank.name, color = InkColors.ink, style = InkTypography.bodyMedium)
                // Weight 1f takes the leftover row width, pushing realm and damage to the right
                // edge; weight is available here only because this runs in RowScope.
                Spacer(modifier = Modifier.weight(1f))
                Text(rank.realm, color = InkColors.inkLight, style = InkTypography.bodySmall)
                Spacer(modifier = Modifier.width(8.dp))
                Text("${rank.damage}", color = InkColors.gold, style = InkTypography.labelSmall)
            }
            // Adds 4dp after every row, the last one included.
            Spacer(modifier = Modifier.height(4.dp))
        }
    }
}
