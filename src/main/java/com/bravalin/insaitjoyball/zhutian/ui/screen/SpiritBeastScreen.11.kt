package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastPool
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastSpecies
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// One cell of the bestiary grid: a card holding the species' element badge, name and capture
// difficulty, or a placeholder when the species is still undiscovered.
@Composable
private fun BestiaryGridItem(
    species: SpiritBeastSpecies,
    isDiscovered: Boolean,
    onClick: () -> Unit,
) {
    // Undiscovered cells pass a null click handler instead of onClick.
    InkCard(
        onClick = if (isDiscovered) onClick else null,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            if (isDiscovered) {
                // The lookup may find no beast for a discovered species. The badge then falls back
                // to the NONE element colour, and the element and difficulty lines are left out.
                val beast = SpiritBeastPool.getBySpecies(species)
                val badgeColor = elementColor(beast?.element ?: ElementType.NONE)
                // Species icon placeholder
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(badgeColor.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // Shows the first character of the label, or "?" when the label is empty.
                    Text(
                        species.label.firstOrNull()?.toString() ?: "?",
                        color = badgeColor,
                        fontWeight = FontWeight.Bold,
                        style = InkTextStyles.titleMedium,
                    )
                }
                Spacer(Modifier.height(6.dp))
                Text(
                    species.label,
                    color = InkColors.ink,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    style = InkTextStyles.bodyMedium,
                )
                // Drawn only when the species resolved to a beast, so both lines can read its
                // element and difficulty without null checks.
                beast?.let {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        "${it.element.label}系",
                        color = elementColor(it.element),
                        style = InkTextStyles.labelSmall,
                    )
                    // Stars are capped at five, so a difficulty of 7 still shows ★★★★★ and grid
                    // cells keep an even width.
                    Text(
                        "捕捉难度 ${"★".repeat(it.captureDifficulty.coerceAtMost(5))}",
                        color = InkColors.earth,
                        style = InkTextStyles.labelSmall,
                    )
                }
            } else {
                // Same 48dp box and 6dp gap as the discovered layout, so placeholder and
                // discovered cells line up in the grid.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(InkColors.paperDark),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("???", color = InkColors.inkFaint, style = InkTextStyles.bodyMedium)
                }
                Spacer(Modifier.height(6.dp))
                Text(
                    "未发现",
                    color = InkColors.inkFaint,
                    textAlign = TextAlign.Center,
                    style = InkTextStyles.bodySmall,
                )
            }
        }
    }
}
