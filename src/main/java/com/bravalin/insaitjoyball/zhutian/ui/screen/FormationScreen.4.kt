package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

// Draws a single formation grid cell: a card holding the formation name, its
// type and quality badges, and its required realm, shown in full when learned
// and masked otherwise.
@Composable
private fun FormationGridItem(
    formation: Formation,
    isLearned: Boolean,
    onClick: () -> Unit,
) {
    // The click handler is attached whether or not the formation is learned, so locked cards stay
    // clickable too.
    InkCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Locked cards reveal only the required realm; the name, type and quality stay hidden
            // behind a placeholder, so nothing about the formation leaks before it is learned.
            if (isLearned) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = formation.name,
                        style = InkTypography.bodyMedium,
                        color = InkColors.ink,
                        fontWeight = FontWeight.Medium,
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Only the quality badge receives a realm value; the type badge passes null.
                    InkBadge(text = formationTypeLabel(formation.type), realm = null)
                    InkBadge(text = formation.quality.label, realm = formation.quality)
                }
                Text(
                    text = "${formation.requiredRealm.label}可学",
                    style = InkTypography.bodySmall,
                    color = InkColors.inkFaint,
                )
            } else {
                Text(
                    text = "???",
                    style = InkTypography.bodyMedium,
                    color = InkColors.inkFaint,
                    fontWeight = FontWeight.Medium,
                )
                // Uses the same realm label as the learned card's realm line, with the locked
                // wording as its suffix.
                Text(
                    text = "${formation.requiredRealm.label}境界解锁",
                    style = InkTypography.bodySmall,
                    color = InkColors.inkFaint,
                )
            }
        }
    }
}
