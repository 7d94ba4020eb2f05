/*
 * Lists the resonance rules as four small-body text lines stacked in the caller's column, with a 2
 * dp spacer between each pair of lines.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
fun ColumnScope.ArtifactSpiritResonanceBody() {
    // Same-element and same-type resonance each need two or more spirits sharing one element or
    // type.
    Text(
        text = "同元素共鸣：2个以上同元素器灵",
        style = InkTextStyles.bodySmall,
        color = InkColors.inkLight
    )
    Spacer(Modifier.height(2.dp))
    Text(
        text = "同类型共鸣：2个以上同类型器灵",
        style = InkTextStyles.bodySmall,
        color = InkColors.inkLight
    )
    Spacer(Modifier.height(2.dp))
    // Complementary pairs are sword spirit with armor spirit, or ring spirit with bell spirit.
    Text(
        text = "互补共鸣：剑灵+甲灵 / 环灵+铃灵",
        style = InkTextStyles.bodySmall,
        color = InkColors.inkLight
    )
    Spacer(Modifier.height(2.dp))
    // The doubling note at three matching spirits uses the earth color, unlike the three inkLight
    // rule lines above.
    Text(
        text = "3个同元素/类型时共鸣效果翻倍",
        style = InkTextStyles.bodySmall,
        color = InkColors.earth
    )
}
