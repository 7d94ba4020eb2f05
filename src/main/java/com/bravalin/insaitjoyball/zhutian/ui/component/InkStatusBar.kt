/*
 * Draws a labelled progress bar: a header row with the label and "value/total", above a 6dp track
 * with a proportional fill. The alias parameters form chains through their default values. value
 * defaults to current; total defaults to maxValue, which defaults to max; filledColor defaults to
 * barColor, which defaults to color. Only the last link of each chain is read, so an explicit
 * value overrides current.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

/**
 * 朱天纪  -  数值条（气血、灵力、经验…）
 * 标签与「当前/上限」一行，下方按比例填充的细条。
 * 当前值可写作 current 或 value，上限可写作 max、maxValue 或 total，颜色可写作 color、barColor 或 filledColor。
 */
@Composable
fun InkStatusBar(
    label: String,
    current: Int = 0,
    max: Int = 0,
    color: Color = InkColors.jade,
    modifier: Modifier = Modifier,
    value: Int = current,
    maxValue: Int = max,
    total: Int = maxValue,
    barColor: Color = color,
    filledColor: Color = barColor,
) {
    // A zero or negative maximum draws an empty bar.
    val fraction = if (total > 0) (value.toFloat() / total).coerceIn(0f, 1f) else 0f
    // One 3dp rounded shape both clips the track and backs the fill, so both ends stay rounded.
    val shape = RoundedCornerShape(3.dp)
    Column(modifier = modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(text = label, color = InkColors.inkLight, style = InkTypography.labelSmall)
            Text(text = "$value/$total", color = InkColors.ink, style = InkTypography.labelSmall)
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(shape)
                .background(InkColors.paperDark)
        ) {
            // The fill takes fraction of the track width. For example, value 30 with total 120
            // gives 0.25, a quarter-width bar. Value 150 with total 100 is clamped to a full bar,
            // but the text still reads 150/100.
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .fillMaxHeight()
                    .background(filledColor, shape)
            )
        }
    }
}
