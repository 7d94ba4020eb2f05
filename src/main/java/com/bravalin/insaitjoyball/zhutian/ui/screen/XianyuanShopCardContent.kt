/*
 * Renders the body of the Xianyuan shop points card: a row with the label and the current balance,
 * a fixed rules text, and a line with today's ad count and streak days. As a function object over
 * ColumnScope it is invoked inside the caller's Column, which stacks these children vertically.
 * The balance comes from a Compose State, so a change to it recomposes this content.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.XianyuanManager
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

class XianyuanShopCardContent(
    private val context: Context,
    private val points: State<Long>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // SpaceBetween pushes the label to the left edge and the balance to the right edge across
        // the full width.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "仙缘积分",
                color = InkColors.gold,
                style = InkTypography.titleMedium
            )
            Text(
                text = points.value.toString(),
                color = InkColors.gold,
                style = InkTypography.titleLarge
            )
        }
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = "观看仙缘广告自动累积积分，每日首次+20，连续7天额外+100",
            color = InkColors.inkLight,
            style = InkTypography.bodySmall
        )
        Spacer(modifier = Modifier.height(2.dp))
        // Unlike the balance, both counts are fetched from XianyuanManager with the stored Context
        // while composing, rather than passed in.
        Text(
            text = "今日已看${XianyuanManager.getDailyAdCount(context)}次 | 连续${XianyuanManager.getStreakDays(context)}天",
            color = InkColors.inkFaint,
            style = InkTypography.bodySmall
        )
    }
}
