/*
 * Shows a light-ink hint that no artifact spirit is bound yet, pointing to the 「感应器灵」 action; it
 * extends ColumnScope, so it belongs inside a Column.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
internal fun ColumnScope.ArtifactSpiritNoBondHint() {
    Text(
        text = "尚未契约任何器灵，点击「感应器灵」寻找机缘",
        style = InkTextStyles.bodyMedium,
        color = InkColors.inkLight
    )
}
