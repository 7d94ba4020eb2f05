/*
 * Lays out a page header row: an optional back arrow, a title column that takes the remaining
 * width, and an optional action from the caller at the end.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
 * 页面顶栏：返回箭头 + 标题（可带副标题），右侧可放操作。
 */
@Composable
fun InkTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    subtitle: String = "",
    rightAction: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The arrow and its 8dp gap exist only when onBack is given. With a null onBack the title
        // starts flush at the edge and there is no back tap target.
        if (onBack != null) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回",
                modifier = Modifier.size(22.dp).clickable(onClick = onBack),
                tint = InkColors.ink,
            )
            Spacer(Modifier.width(8.dp))
        }
        // weight(1f) gives the title column all the space left after the arrow and the action,
        // which pushes rightAction to the far end.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, color = InkColors.ink, style = InkTextStyles.titleSmall)
            // An empty subtitle is skipped rather than drawn as a blank line, so the bar keeps a
            // single text line.
            if (subtitle.isNotEmpty()) {
                Text(text = subtitle, color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            }
        }
        rightAction?.invoke()
    }
}
