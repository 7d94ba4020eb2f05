package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// Draws a single floor node of the demon tower: a small rounded box whose
// border, fill and label depend on the floor's state.
@Composable
private fun FloorNode(
    floor: Int,
    isCleared: Boolean,
    isCurrent: Boolean,
    isBoss: Boolean,
    isLocked: Boolean,
    accent: Color,
    onClick: () -> Unit
) {
    // Order sets precedence: current beats cleared, and boss beats locked. A cleared boss turns
    // earth rather than jade.
    val bg = when {
        isCurrent -> InkColors.cinnabar
        isCleared -> if (isBoss) InkColors.earth else InkColors.jade
        isBoss -> accent.copy(alpha = 0.6f)
        isLocked -> InkColors.paperDark
        else -> InkColors.paperDark
    }
    // Locked is checked before boss, so a locked boss shows faint text over its accent fill.
    val fg = when {
        isCurrent -> InkColors.paper
        isLocked -> InkColors.inkFaint
        isCleared -> InkColors.paper
        isBoss -> InkColors.paper
        else -> InkColors.ink
    }
    // A current node keeps a cinnabar border even when it is a boss. Both current and boss borders
    // are drawn 2dp wide.
    val border = when {
        isCurrent -> InkColors.cinnabar
        isBoss -> accent
        else -> InkColors.inkFaint
    }

    // Only cleared floors other than the current one take taps. Locked, uncleared and current
    // nodes get no clickable modifier, so onClick never fires for them.
    Box(
        modifier = Modifier
            .size(56.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(bg)
            .border(width = if (isCurrent || isBoss) 2.dp else 1.dp, color = border, shape = RoundedCornerShape(4.dp))
            .then(if (isCleared && !isCurrent) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(4.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
            Text(
                text = "$floor",
                color = fg,
                style = InkTextStyles.labelLarge.copy(fontSize = if (isBoss) 14.sp else 12.sp)
            )
            if (isBoss) {
                Text(
                    text = "首领",
                    color = fg.copy(alpha = 0.8f),
                    style = InkTextStyles.bodySmall.copy(fontSize = 12.sp)
                )
            }
        }
    }
}
