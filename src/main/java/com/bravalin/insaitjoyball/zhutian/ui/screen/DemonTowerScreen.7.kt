package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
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
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// Card showing the next floor milestone and the progress of the highest floor towards it.
@Composable
private fun DemonTowerNextUnlock(viewModel: DemonTowerViewModel) {
    // Reads as 1 until the LiveData first emits, so the bar starts at floor 1.
    val highestFloor by viewModel.highestFloor.observeAsState(1)

    // When there is no next unlock floor, nothing is drawn, not even the card.
    viewModel.nextUnlockFloor?.let { nextFloor ->
        InkCard {
            val nextMilestone = viewModel.unlockMilestones.find { it.floor == nextFloor }
            // If no milestone matches nextFloor, the card is still drawn but stays empty.
            if (nextMilestone != null) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("下一解锁", color = InkColors.ink, style = InkTextStyles.labelLarge)
                    // The weighted spacer takes all free width, so the badge sits at the right
                    // edge even though the row is arranged from the start.
                    Spacer(modifier = Modifier.weight(1f))
                    InkBadge("第${nextFloor}层", Quality.MYSTIC)
                }
                Spacer(modifier = Modifier.height(6.dp))
                Text(nextMilestone.featureName, color = InkColors.earth, style = InkTextStyles.bodyMedium)
                Text(nextMilestone.description, color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                Spacer(modifier = Modifier.height(6.dp))
                val floorProgress = (highestFloor.toFloat() / nextFloor).coerceIn(0f, 1f)
                InkStatusBar("进度", highestFloor, nextFloor, InkColors.earth)
            }
        }
    }
}
