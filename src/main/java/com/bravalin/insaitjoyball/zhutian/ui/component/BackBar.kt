/*
 * Draws a full-width header row made of a back arrow, a gap and the title. A tap anywhere on the
 * row calls onBack. It holds no state of its own.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * 二级页返回栏：左侧返回箭头 + 标题，整行可点击返回。
 */
@Composable
fun BackBar(
    title: String,
    onBack: () -> Unit,
) {
    // clickable comes before padding, so the touch area and ripple include the padded space and
    // not just the icon and text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onBack)
            .padding(horizontal = 8.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content description gives screen readers a label, and the AutoMirrored arrow flips
        // to point the other way in right-to-left layouts.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            modifier = Modifier.size(22.dp),
            tint = InkColors.ink,
        )
        androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
        // The title has no maxLines, so a long title wraps onto more lines in the width left after
        // the icon and gap.
        Text(
            text = title,
            color = InkColors.ink,
            style = InkTextStyles.titleSmall,
        )
    }
}
