/*
 * Draws a 0.5dp faint-ink horizontal rule, adding 4dp of vertical padding above and below after
 * any modifier the caller passes in.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors

/**
 * 朱天纪  -  简单分割线
 * 细线
 */
@Composable
fun InkDivider(modifier: Modifier = Modifier) {
    Divider(
        modifier = modifier.padding(vertical = 4.dp),
        thickness = 0.5.dp,
        color = InkColors.inkFaint
    )
}
