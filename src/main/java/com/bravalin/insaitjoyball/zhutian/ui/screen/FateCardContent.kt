/*
 * Builds the body of a fate card as a lambda with a ColumnScope receiver for a drawn fate. A
 * header row shows a dot in the fate's quality color, the name in that same color, and the quality
 * text pushed to the right edge. A description line follows only when the description has text.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import com.bravalin.insaitjoyball.zhutian.viewmodel.ManualDrawViewModel

/**
 * 命格牌内容
 */
internal fun fateCardContent(fate: ManualDrawViewModel.DrawnFate): @Composable ColumnScope.() -> Unit {
    // The lambda composes nothing until a Column invokes it, and that Column stacks the header row
    // above the optional description.
    return {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // 品阶色点
            val qualityColor = qualityColor(fate.quality)
            // A corner radius of 4.dp on an 8.dp square is half its side, so the dot is drawn as a
            // circle.
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(qualityColor),
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = fate.name,
                color = qualityColor,
                style = InkTextStyles.bodyMedium,
            )
            // weight comes from RowScope and takes all leftover width, which pushes the quality
            // label to the row's end.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = fate.quality,
                color = InkColors.inkLight,
                style = InkTextStyles.labelSmall,
            )
        }
        // An empty or whitespace-only description skips the spacer as well, so no 4.dp gap is left
        // under the row.
        if (fate.description.isNotBlank()) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = fate.description,
                color = InkColors.inkLight,
                style = InkTextStyles.bodySmall,
            )
        }
    }
}
