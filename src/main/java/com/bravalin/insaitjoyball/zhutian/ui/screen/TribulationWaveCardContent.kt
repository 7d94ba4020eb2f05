/*
 * Draws the card shown when a wave of tribulation lightning is cleared, titled with the current
 * wave number. Only while waves remain does it add a rest message and a button that asks the view
 * model to start the next wave.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

@Composable
fun AnimatedVisibilityScope.TribulationWaveCardContent(
    viewModel: TribulationViewModel,
    currentWave: State<Int>,
    totalWaves: State<Int>
) {
    InkCard {
        // The wave number comes from a State, so the title updates when that State changes.
        Text(
            text = "第${currentWave.value}波劫雷已散！",
            color = InkColors.gold,
            fontWeight = FontWeight.Bold,
            style = InkTypography.titleMedium
        )
        Spacer(modifier = Modifier.height(8.dp))
        // More waves remain: offer to continue with the next one
        if (currentWave.value < totalWaves.value) {
            Text(
                text = "劫雷间歇，稍作恢复后继续",
                color = InkColors.inkLight,
                style = InkTypography.bodyMedium
            )
            Spacer(modifier = Modifier.height(8.dp))
            // At currentWave 2 of totalWaves 3 this button shows. At 3 of 3 the card holds only
            // the title and the spacer.
            InkButton(
                text = "迎接下一波",
                onClick = remember(viewModel) { { viewModel.startNextWave() } },
                variant = InkButtonVariant.DANGER
            )
        }
    }
}
