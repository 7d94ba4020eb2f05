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

// Victory panel: reads the current floor and the remaining daily challenges, then draws the
// congratulation text, the next-floor hint and the continue and back buttons.
@Composable
private fun DemonTowerVictoryPanel(
    viewModel: DemonTowerViewModel
) {
    // Until the LiveData emits, the panel shows floor 1 and counts 10 challenges left, so the
    // continue button starts enabled.
    val currentFloor by viewModel.currentFloor.observeAsState(1)
    // A challenge count of 0 or less disables continuing; other counts only affect that button.
    val dailyChallenges by viewModel.dailyChallenges.observeAsState(10)
    
    InkCard {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "通关成功！",
                style = InkTextStyles.titleMedium,
                color = InkColors.jade
            )
            
            Spacer(modifier = Modifier.height(8.dp))
            
            // The floor number here is read from the same value that gates continuing, so floor
            // 500 still reads as enterable while 501 does not.
            Text(
                text = "即将进入第${currentFloor}层",
                style = InkTextStyles.bodyMedium,
                color = InkColors.ink
            )
            
            Spacer(modifier = Modifier.height(12.dp))
            
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Continuing needs a challenge left today and stops after floor 500
                InkButton(
                    text = "继续挑战",
                    variant = InkButtonVariant.PRIMARY,
                    enabled = dailyChallenges > 0 && currentFloor <= 500,
                    onClick = { viewModel.startBattle() },
                    modifier = Modifier.weight(1f)
                )
                
                // Going back clears both the in-battle and battle-ended flags, so neither the
                // battle nor this victory panel is left showing.
                InkButton(
                    text = "返回",
                    variant = InkButtonVariant.GHOST,
                    onClick = {
                        viewModel.inBattle.value = false
                        viewModel.battleEnded.value = false
                    },
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}
