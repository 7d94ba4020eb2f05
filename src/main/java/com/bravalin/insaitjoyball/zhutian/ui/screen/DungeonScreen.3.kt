package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonState
import kotlin.math.abs

@Composable
private fun DungeonHeader(state: DungeonState) {
    Text(
        text = state.nodeName,
        color = InkColors.ink,
        style = InkTypography.titleLarge
    )

    InkCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = "今日 ${state.dailyUsed}/${state.dailyLimit}",
                color = InkColors.inkLight,
                style = InkTypography.bodySmall
            )
            Text(
                text = "Boss威胁 ${state.bossThreat}",
                color = if (state.bossThreat >= 8) InkColors.cinnabar else InkColors.gold,
                style = InkTypography.bodySmall
            )
        }

        Spacer(modifier = Modifier.height(6.dp))

        InkStatusBar(
            label = "神识",
            current = state.awareness,
            max = state.maxAwareness,
            color = InkColors.azure
        )

        Spacer(modifier = Modifier.height(4.dp))

        InkStatusBar(
            label = "气血",
            current = state.playerHp,
            max = state.playerMaxHp,
            color = InkColors.jade
        )
    }
}

@Composable
private fun DungeonGrid(
    state: DungeonState,
    onCellClick: (String) -> Unit
) {
    // Null when no cell carries currentCellId; then no tile is marked reachable.
    val currentCell = state.cells.firstOrNull { it.id == state.currentCellId }

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // A gridSize of zero or less draws no rows.
        for (y in 0 until state.gridSize) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                for (x in 0 until state.gridSize) {
                    // A slot with no cell at these coordinates still gets a tile, so every row
                    // keeps gridSize columns; clicking it does nothing.
                    val cell = state.cells.firstOrNull { it.x == x && it.y == y }
                    val isCurrent = cell?.id == state.currentCellId
                    // Reachable: revealed, not yet cleared and orthogonally adjacent to the current cell
                    val isReachable = cell != null && currentCell != null &&
                            cell.revealed && !cell.cleared &&
                            (abs(cell.x - currentCell.x) + abs(cell.y - currentCell.y)) == 1

                    CellTile(
                        cell = cell,
                        isCurrent = isCurrent,
                        isReachable = isReachable,
                        onClick = { if (cell != null) onCellClick(cell.id) },
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}
