package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonCell
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonEventState
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonState

@Composable
private fun CellTile(
    cell: DungeonCell?,
    isHero: Boolean,
    selectable: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null cell counts as unrevealed.
    val revealed = cell?.revealed == true
    // Order sets priority: the hero tint wins over everything, and unrevealed hides a cleared
    // state. The type colour needs a non-null cell.
    val background = when {
        isHero -> InkColors.gold.copy(alpha = 0.35f)
        !revealed -> InkColors.ink.copy(alpha = 0.12f)
        cell?.cleared == true -> InkColors.jade.copy(alpha = 0.14f)
        selectable && cell != null -> cellColor(cell.type).copy(alpha = 0.26f)
        else -> InkColors.paperDark
    }
    // The hero's gold border wins even when the tile is also selectable.
    val border = when {
        isHero -> InkColors.gold
        selectable -> InkColors.cinnabar
        else -> InkColors.inkFaint
    }
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(4.dp))
            .background(background)
            .border(1.dp, border, RoundedCornerShape(4.dp))
            .then(if (selectable) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(3.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Unlike the background, "?" is checked before the hero, so an unrevealed hero tile still
        // shows "?" over the gold fill.
        val symbol = when {
            !revealed -> "?"
            isHero -> "我"
            cell?.cleared == true -> "✓"
            else -> cellSymbol(cell?.type)
        }
        Text(
            symbol,
            color = if (revealed) InkColors.ink else InkColors.inkLight,
            style = InkTypography.labelLarge,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun DungeonEventPhase(state: DungeonState, onChoose: (String) -> Unit) {
    DungeonHeader(state)
    // With no current event, a default DungeonEventState fills the card instead of leaving it
    // empty.
    val ev = state.currentEvent ?: DungeonEventState()
    InkCard {
        Text(ev.title, color = InkColors.gold, style = InkTypography.titleMedium)
        Spacer(Modifier.height(6.dp))
        Text(ev.description, color = InkColors.ink, style = InkTypography.bodyMedium)
        Spacer(Modifier.height(10.dp))
        ev.options.forEach { opt ->
            InkCard(
                onClick = { onChoose(opt.id) },
            ) {
                Text(opt.label, color = InkColors.ink, style = InkTypography.bodyMedium)
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}
