package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// Defeat panel: shows the failed floor and offers retry and return buttons.
@Composable
private fun DemonTowerDefeatPanel(viewModel: DemonTowerViewModel) {
    val floor by viewModel.currentFloor.observeAsState(1)
    // Until the LiveData emits, this defaults to 10, so retry starts enabled; floor likewise shows
    // 1 before its first value arrives.
    val dailyChallenges by viewModel.dailyChallenges.observeAsState(10)
    InkCard {
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("挑战失败", color = InkColors.cinnabar, style = InkTextStyles.titleMedium)
            Spacer(modifier = Modifier.height(8.dp))
            // The floor is read from the observed state, so the message follows currentFloor.
            Text("第${floor}层守关妖魔实力强劲，需提升战力再战", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            Spacer(modifier = Modifier.height(12.dp))
            // Both buttons take weight 1f, so they split the row width equally with an 8dp gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Retry is only possible while daily challenges remain
                InkButton(
                    text = "再次挑战", onClick = { viewModel.startBattle() }, modifier = Modifier.weight(1f),
                    variant = InkButtonVariant.PRIMARY, enabled = dailyChallenges > 0
                )
                // Return clears both inBattle and battleEnded together, so neither flag stays set
                // after leaving this panel.
                InkButton(
                    text = "返回", onClick = { viewModel.inBattle.value = false; viewModel.battleEnded.value = false },
                    modifier = Modifier.weight(1f), variant = InkButtonVariant.GHOST
                )
            }
        }
    }
}
