package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// Card listing every origin choice; the selected one is highlighted and tapping a row reports it.
@Composable
private fun OriginSelectionCard(
    selectedOrigin: OriginOption,
    onSelect: (OriginOption) -> Unit
) {
    InkCard {
        Text(
            "出身",
            style = InkTextStyles.titleSmall,
            color = InkColors.gold
        )
        Spacer(Modifier.height(4.dp))
        Text(
            "选择你的修仙起点，不同出身影响初始资源",
            style = InkTextStyles.bodySmall,
            color = InkColors.inkLight
        )
        Spacer(Modifier.height(8.dp))
        InkDivider()
        Spacer(Modifier.height(8.dp))
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A row is highlighted only when it equals selectedOrigin. If selectedOrigin matches
            // no entry, no row shows as selected.
            originOptions.forEach { option ->
                val isSelected = selectedOrigin == option
                val borderColor = if (isSelected) InkColors.gold else InkColors.inkFaint
                // Selected rows get a faint gold tint at 8% alpha rather than a solid fill.
                val backgroundColor =
                    if (isSelected) InkColors.gold.copy(alpha = 0.08f) else InkColors.paperDark
                // Modifier order matters here: clip comes before background so the fill gets the
                // rounded corners, and the border is drawn over the fill. Clickable comes before
                // padding, so the whole row including its padding takes taps, and the ripple stays
                // inside the clipped shape.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(4.dp))
                        .background(backgroundColor)
                        .border(1.dp, borderColor, RoundedCornerShape(4.dp))
                        .clickable { onSelect(option) }
                        .padding(horizontal = 12.dp, vertical = 10.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Weight 1f gives the text column all width left over from the check mark,
                        // so the mark stays at the trailing edge and long text cannot push it off.
                        Column(modifier = Modifier.weight(1f)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    option.name,
                                    style = InkTextStyles.labelLarge,
                                    color = if (isSelected) InkColors.gold else InkColors.ink
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    option.description,
                                    style = InkTextStyles.bodySmall,
                                    color = InkColors.inkLight
                                )
                            }
                            Spacer(Modifier.height(4.dp))
                            Text(
                                option.effectDescription,
                                style = InkTextStyles.bodySmall,
                                color = InkColors.jade
                            )
                        }
                        // The spacer sits inside the condition, so unselected rows have no
                        // trailing gap.
                        if (isSelected) {
                            Spacer(Modifier.width(8.dp))
                            Text(
                                "\u2713",
                                style = InkTextStyles.labelLarge,
                                color = InkColors.gold
                            )
                        }
                    }
                }
            }
        }
    }
}
