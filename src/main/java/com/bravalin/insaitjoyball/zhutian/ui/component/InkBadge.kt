/*
 * Draws a small, sharply rounded text badge styled by item quality. Two lookup tables map each
 * quality to a text color and a border color. DIVINE and IMMORTAL get a three-color gradient fill
 * with paper-colored text. Every other quality, and a null one, gets its color at 15% alpha as the
 * fill and as the text color.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

/**
 * Supplies both the text color and the base of the translucent fill; a quality absent from this
 * map falls back to inkFaint.
 */
private val qualityColors: Map<Quality, Color> = mapOf(
    Quality.COMMON to InkColors.inkFaint,
    Quality.SPIRIT to InkColors.jade,
    Quality.MYSTIC to InkColors.azure,
    Quality.TRUE to InkColors.purple,
    Quality.EARTH to InkColors.gold,
    Quality.HEAVEN to InkColors.cinnabar,
    Quality.IMMORTAL to InkColors.cinnabarLight,
    Quality.DIVINE to InkColors.gold
)

/**
 * Currently holds the same pairs as qualityColors. It is read separately for the outline, so
 * border colors can diverge without touching fill or text.
 */
private val qualityBorderColors: Map<Quality, Color> = mapOf(
    Quality.COMMON to InkColors.inkFaint,
    Quality.SPIRIT to InkColors.jade,
    Quality.MYSTIC to InkColors.azure,
    Quality.TRUE to InkColors.purple,
    Quality.EARTH to InkColors.gold,
    Quality.HEAVEN to InkColors.cinnabar,
    Quality.IMMORTAL to InkColors.cinnabarLight,
    Quality.DIVINE to InkColors.gold
)

/**
 * 品质徽章：按品质配色，神品与仙品使用渐变底色。
 */
@Composable
fun InkBadge(
    text: String,
    quality: Quality? = null,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(2.dp)
    // A null quality and a missing key both end in inkFaint; for example, no quality gives a faint
    // inkFaint tint with inkFaint text.
    val bgColor = quality?.let { qualityColors[it] } ?: InkColors.inkFaint
    val borderColor = quality?.let { qualityBorderColors[it] } ?: InkColors.inkFaint
    val isDivine = quality == Quality.DIVINE
    val isImmortal = quality == Quality.IMMORTAL

    // DIVINE is tested first, but the two flags cannot both be true. For example, SPIRIT reaches
    // the else branch and gets jade at alpha 0.15.
    val bgModifier = when {
        isDivine -> Modifier.background(
            brush = Brush.linearGradient(
                listOf(InkColors.gold, InkColors.cinnabar, InkColors.gold)
            ),
            shape = shape
        )
        isImmortal -> Modifier.background(
            brush = Brush.linearGradient(
                listOf(InkColors.azure, InkColors.purple, InkColors.cinnabarLight)
            ),
            shape = shape
        )
        else -> Modifier.background(bgColor.copy(alpha = 0.15f), shape)
    }

    // The caller's modifier comes first, then fill, border and padding. Because padding comes
    // last, the 6dp/2dp spacing lies inside the background and the 0.5dp outline.
    Text(
        text = text,
        modifier = modifier
            .then(bgModifier)
            .border(0.5.dp, borderColor, shape)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = if (isDivine || isImmortal) InkColors.paper else bgColor,
        style = InkTypography.labelSmall
    )
}
