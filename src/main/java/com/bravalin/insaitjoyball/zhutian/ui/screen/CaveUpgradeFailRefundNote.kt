/*
 * Shows a faint note that a failed upgrade returns 50% of materials and spirit stones.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
internal fun LazyItemScope.CaveUpgradeFailRefundNote() {
    // The 50% figure is written into the string and read from no value, so it changes only when
    // this text is edited.
    Text(
        text = "升级失败将返还50%材料和灵石",
        style = InkTextStyles.bodySmall,
        color = InkColors.inkFaint,
    )
}
