/*
 * Shows the bold heading "Upgrade material requirements:" in a lazy list item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
internal fun LazyItemScope.CaveUpgradeMaterialsTitle() {
    // It uses the same bodySmall style and bold weight as the combo labels, but with the ink
    // colour in place of azure, which marks it as a plain heading.
    Text(
        text = "升级材料需求：",
        style = InkTextStyles.bodySmall,
        color = InkColors.ink,
        fontWeight = FontWeight.Bold,
    )
}
