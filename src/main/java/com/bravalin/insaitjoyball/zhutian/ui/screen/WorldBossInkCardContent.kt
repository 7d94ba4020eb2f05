/*
 * Builds the centred body of the intro card: a title, a description, and a count of today's
 * remaining attempts against the daily limit, both read from the view model. The count line is
 * jade while attempts remain and cinnabar once they reach zero.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.WorldBossViewModel

/**
 * Content of the intro card in WorldBossScreen, showing the attempts left today.
 */
internal class WorldBossInkCardContent(
    private val viewModel: WorldBossViewModel,
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope,
    ) {
        // Fills the card's width and centres each child horizontally, so the shorter title and
        // count line up with the centred description.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            androidx.compose.material3.Text(
                text = "妖王讨伐",
                color = InkColors.cinnabar,
                style = InkTypography.titleMedium,
            )
            // Equal 4 dp gaps separate the three text rows.
            Spacer(modifier = Modifier.height(4.dp))
            androidx.compose.material3.Text(
                text = "每日刷新一只妖王，击败可领取灵石和材料奖励。采用回合制战斗，选择技能与妖王对决。",
                color = InkColors.inkLight,
                textAlign = TextAlign.Center,
                style = InkTypography.bodySmall,
            )
            Spacer(modifier = Modifier.height(4.dp))
            // attemptsLeft() is read twice, once for the text and once for the colour; for
            // example, 2 left with a limit of 3 shows 2/3 in jade, and 0 left shows 0/3 in
            // cinnabar.
            androidx.compose.material3.Text(
                text = "今日剩余次数：${viewModel.attemptsLeft()}/${viewModel.dailyLimit()}",
                color = if (viewModel.attemptsLeft()
                    > 0
                ) {
                    InkColors.jade
                } else {
                    InkColors.cinnabar
                },
                style = InkTypography.labelLarge,
            )
        }
    }
}
