package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
private fun DemonTowerUnlockPanel(unlockedFeatures: List<DemonTowerUnlock>) {
    // Header row with a count badge, then one row per unlock: a small jade
    // dot on the left, followed by "floor·feature" and its description.
    InkCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("已解锁功能", color = InkColors.ink, style = InkTextStyles.labelLarge)
            // The weighted spacer takes all leftover width, so the count badge always sits at the
            // right edge whatever the title's length.
            Spacer(Modifier.weight(1f))
            // The count is the list size, so an empty list shows "0项" and no rows below.
            InkBadge(
                text = "${unlockedFeatures.size}项",
                quality = Quality.SPIRIT
            )
        }
        Spacer(Modifier.height(8.dp))
        // Rows align to the top so the dot stays level with the first line when a description
        // wraps onto several lines.
        unlockedFeatures.forEach { unlock ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 3.dp),
                verticalAlignment = Alignment.Top
            ) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .padding(top = 4.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(InkColors.jade)
                )
                Spacer(Modifier.width(8.dp))
                // Weighting the text column gives it only the width left after the dot and gap, so
                // long text wraps instead of pushing past the card.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "${unlock.floor}层·${unlock.featureName}",
                        color = InkColors.ink,
                        style = InkTextStyles.labelSmall
                    )
                    Text(
                        unlock.description,
                        color = InkColors.inkLight,
                        style = InkTextStyles.bodySmall
                    )
                }
            }
        }
    }
}
