/*
 * Renders a capped multi-select list of materials with a running cost total, and keeps no
 * selection state of its own. The caller owns selectedIds and gets every change as a fresh list
 * through onSelectionChange. It must pass that list back for the UI to update. MaterialSelector
 * lays out a header counter, the SelectedPanel of chosen items, a fixed-height scrolling list of
 * MaterialItemRow entries and a cost footer. The panel and the rows both build their new lists
 * from the current selectedIds, so each toggle is computed against the value from the last
 * recomposition.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * Multi-select material picker. Shows the available list of
 * [MaterialItem]s, lets the user toggle selection (capped at [maxSelect]),
 * and displays the estimated total cost of the selected materials.
 */
@Composable
fun MaterialSelector(
    items: List<MaterialItem>,
    maxSelect: Int = 5,
    selectedIds: List<String>,
    onSelectionChange: (List<String>) -> Unit,
    title: String = "选择材料",
) {
    InkCard {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(title, color = InkColors.ink, style = InkTextStyles.labelLarge)
                // The counter turns cinnabar once the cap is reached or exceeded, for example 5/5
                // with the default maxSelect.
                Text(
                    "${selectedIds.size}/$maxSelect",
                    color = if (selectedIds.size >= maxSelect) InkColors.cinnabar else InkColors.inkLight,
                    style = InkTextStyles.labelSmall,
                )
            }

            // Selected chips
            if (selectedIds.isNotEmpty()) {
                // The panel is shown only when something is selected, and the divider below
                // separates it from the full list.
                SelectedPanel(
                    items = items,
                    selectedIds = selectedIds,
                    maxSelect = maxSelect,
                    onSelectionChange = onSelectionChange,
                )
                InkDivider()
            }

            // Scrollable item list with a fixed height
            LazyColumn(
                modifier = Modifier.fillMaxWidth().height(240.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Rows are keyed by id, so ids in items must be unique, as lazy list keys must be.
                // The keys also keep each row tied to its material when the list reorders.
                items(items, key = { it.id }) { mat ->
                    val isSelected = mat.id in selectedIds
                    // Selected rows stay enabled so they can always be deselected, while
                    // unselected rows are enabled only below the cap. With maxSelect 5 and 5 ids
                    // selected, every unselected row gets canSelect false and is dimmed and
                    // unclickable.
                    val canSelect = isSelected || selectedIds.size < maxSelect
                    // Removing uses minus, which drops the first occurrence of the id. Adding
                    // appends, so selectedIds keeps the order in which items were picked, and
                    // SelectedPanel shows that order.
                    MaterialItemRow(
                        item = mat,
                        isSelected = isSelected,
                        canSelect = canSelect,
                        onClick = {
                            if (isSelected) onSelectionChange(selectedIds - mat.id)
                            else if (canSelect) onSelectionChange(selectedIds + mat.id)
                        },
                    )
                }
            }

            // Cost summary
            if (selectedIds.isNotEmpty()) {
                InkDivider()
                // The total walks items rather than selectedIds, so ids with no matching item add
                // nothing and each item counts once. Prices are summed as Long. For example,
                // selected items priced 30 and 120 give 150.
                val estimatedCost = items
                    .filter { it.id in selectedIds }
                    .sumOf { it.unitPrice.toLong() }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("预估消耗", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(estimatedCost.toString(), color = InkColors.gold, style = InkTextStyles.labelLarge)
                        Spacer(Modifier.width(4.dp))
                        Text("灵石", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                    }
                }
                // Reset reports an empty list. The footer only shows when something is selected,
                // so the button disappears once the caller applies the empty list.
                InkButton(
                    text = "重置选择",
                    onClick = { onSelectionChange(emptyList()) },
                    variant = InkButtonVariant.GHOST,
                )
            }
        }
    }
}

/**
 * Lists the selected materials in selection order as removable chips, and tapping a chip reports
 * selectedIds without that id.
 */
@Composable
private fun SelectedPanel(
    items: List<MaterialItem>,
    selectedIds: List<String>,
    maxSelect: Int,
    onSelectionChange: (List<String>) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("已选材料", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
        // Warns at the cap, which is the same point where MaterialItemRow disables unselected
        // rows.
        if (selectedIds.size >= maxSelect) {
            Text(
                "已达最大选择数量",
                color = InkColors.cinnabar,
                style = InkTextStyles.bodySmall,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            selectedIds.forEach { id ->
                val item = items.firstOrNull { it.id == id } ?: return@forEach
                val shape = RoundedCornerShape(4.dp)
                // clip comes first so the tint, border and click ripple follow the rounded shape.
                // clickable comes before padding so the padded area is also tappable.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(shape)
                        .background(InkColors.cinnabar.copy(alpha = 0.05f))
                        .border(1.dp, InkColors.cinnabar.copy(alpha = 0.3f), shape)
                        .clickable { onSelectionChange(selectedIds - id) }
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weighted inner row takes the remaining width, which keeps the check mark
                    // at the right edge.
                    Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                        Text(item.name, color = InkColors.ink, style = InkTextStyles.bodySmall)
                        Spacer(Modifier.width(4.dp))
                        InkBadge(text = item.quality.label, quality = item.quality)
                    }
                    Text("✓", color = InkColors.cinnabar, style = InkTextStyles.labelSmall)
                }
            }
        }
    }
}

/**
 * Draws one material row. Its look follows isSelected, while canSelect decides whether the row
 * reacts to taps and whether its name is dimmed.
 */
@Composable
private fun MaterialItemRow(
    item: MaterialItem,
    isSelected: Boolean,
    canSelect: Boolean,
    onClick: () -> Unit,
) {
    // Selected rows get a cinnabar border and a faint cinnabar tint, and other rows use the faint
    // ink border on paper.
    val borderColor = if (isSelected) InkColors.cinnabar else InkColors.inkFaint
    val bg = if (isSelected) InkColors.cinnabar.copy(alpha = 0.05f) else InkColors.paperDark
    val shape = RoundedCornerShape(4.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .border(1.dp, borderColor, shape)
            .background(bg)
            .clickable(enabled = canSelect, onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            // The name is cut to one line with an ellipsis so long names do not push the badge and
            // type off the row.
            Text(
                item.name,
                color = if (canSelect) InkColors.ink else InkColors.inkFaint,
                style = InkTextStyles.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.width(6.dp))
            InkBadge(text = item.quality.label, quality = item.quality)
            Spacer(Modifier.width(4.dp))
            Text(item.type, color = InkColors.inkLight, style = InkTextStyles.bodySmall)
        }
        // Only selected rows show the check mark, and the weighted row before it still fills the
        // width when the mark is absent.
        if (isSelected) {
            Text("✓", color = InkColors.cinnabar, style = InkTextStyles.labelLarge)
        }
    }
}
