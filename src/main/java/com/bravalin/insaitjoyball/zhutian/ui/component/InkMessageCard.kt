/*
 * Shows a message as a full-width coloured strip that stays in the layout, with paper-coloured
 * text on an ink background by default.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

/**
 * 页内消息条：与 InkToast 同样的色底白字，但常驻于布局中。
 */
@Composable
fun InkMessageCard(
    message: String,
    backgroundColor: Color = InkColors.ink,
) {
    // The order of the modifiers matters. The first padding leaves a 16dp/4dp margin outside the
    // rounded background, and the second padding, applied after background, insets the text
    // 16dp/10dp inside it.
    Text(
        text = message,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .background(backgroundColor, RoundedCornerShape(4.dp))
            .padding(horizontal = 16.dp, vertical = 10.dp),
        color = InkColors.paper,
        style = InkTypography.bodyMedium,
    )
}
