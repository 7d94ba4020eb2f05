/*
 * Renders a scrollable row of text tabs from a list of labels. The caller keeps the selected index
 * and updates it from onTabSelected, which receives the tapped tab's position.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

/**
 * 页签行：选中项朱砂色，其余淡墨。
 */
@Composable
fun InkTabRow(
    tabs: List<String>,
    selectedIndex: Int,
    onTabSelected: (Int) -> Unit,
) {
    ScrollableTabRow(
        selectedTabIndex = selectedIndex,
        containerColor = InkColors.paperDark,
        contentColor = InkColors.cinnabar,
        edgePadding = 0.dp,
    ) {
        // Selection is decided by list index, not by label, so tabs with the same text still
        // select separately. edgePadding 0 keeps the first tab flush with the start edge.
        tabs.forEachIndexed { index, tab ->
            Tab(
                selected = index == selectedIndex,
                onClick = { onTabSelected(index) },
                text = { Text(tab, style = InkTypography.labelLarge) },
                selectedContentColor = InkColors.cinnabar,
                unselectedContentColor = InkColors.inkLight,
            )
        }
    }
}
