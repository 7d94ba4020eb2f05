/*
 * Shows a centred placeholder made of a title and, when one is given, a fainter subtitle below it.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

/**
 * 空列表占位：居中的标题与可选副标题。
 */
@Composable
fun InkEmpty(
    title: String,
    subtitle: String = "",
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first and the 32dp padding is added inside it. spacedBy with
    // CenterVertically keeps 8dp between the lines and centres them when the column is taller than
    // its text.
    Column(
        modifier = modifier.padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = title, color = InkColors.inkLight, style = InkTypography.titleSmall)
        // The default empty subtitle skips the second Text, so no blank line or gap appears under
        // the title.
        if (subtitle.isNotEmpty()) {
            Text(text = subtitle, color = InkColors.inkFaint, style = InkTypography.bodySmall)
        }
    }
}
