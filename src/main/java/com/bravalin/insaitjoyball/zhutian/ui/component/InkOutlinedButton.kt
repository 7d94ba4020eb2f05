/*
 * Wraps a Material3 OutlinedButton with a 1dp ink border, a transparent fill and row content
 * supplied by the caller, and plays a click sound on each press.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.util.SoundManager

/**
 * 描边按钮（同 InkButton 的 GHOST 样式），内容由调用方给出。
 */
@Composable
fun InkOutlinedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    // SoundManager.playClick runs before the caller's onClick, so the sound starts before any of
    // the handler's work. While disabled, OutlinedButton fires no click at all, so there is no
    // sound, and the content is drawn at 40% ink alpha.
    OutlinedButton(
        onClick = { SoundManager.playClick(); onClick() },
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(4.dp),
        border = BorderStroke(1.dp, InkColors.ink),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = Color.Transparent,
            contentColor = InkColors.ink,
            disabledContentColor = InkColors.ink.copy(alpha = 0.4f),
        ),
        contentPadding = PaddingValues(6.dp, 8.dp),
        content = content,
    )
}
