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
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// Idle-income dialog: observes the idle earnings from the view model and
// shows them with a claim button that collects and then dismisses.
@Composable
private fun DemonTowerIdleIncomeDialog(model: DemonTowerViewModel) {
    // Until each LiveData emits, the dialog shows these fallbacks: zero income, 0.0 hours and
    // floor 1.
    val idleSpirit by model.idleSpiritStones.observeAsState(0L)
    val idleCultivation by model.idleCultivationExp.observeAsState(0L)
    val idleHours by model.idleHours.observeAsState(0f)
    val maxFloor by model.highestFloor.observeAsState(1)

    InkDialog(
        title = "挂机收益",
        onDismiss = remember(model) { { model.dismissIdleIncome() } },
        confirmText = "领取",
        onConfirm = remember(model) { { model.collectIdleIncome(); model.dismissIdleIncome() } }
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text("根据当前最高层（${maxFloor}层）计算挂机收益",
                color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                Text("离线时长", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
                // The weighted spacer pushes the value to the row's right edge.
                Spacer(Modifier.weight(1f))
                // format uses the default locale, so the decimal separator can differ by device.
                // For example, 3.46 shows as "3.5小时".
                Text("%.1f小时".format(idleHours), color = InkColors.ink, style = InkTextStyles.labelLarge)
            }
            InkDivider()
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                Text("灵石收益", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
                Spacer(Modifier.weight(1f))
                Text("+${idleSpirit}", color = InkColors.earth, style = InkTextStyles.labelLarge)
            }
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                Text("修为收益", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
                Spacer(Modifier.weight(1f))
                Text("+${idleCultivation}", color = InkColors.purple, style = InkTextStyles.labelLarge)
            }
            Spacer(Modifier.height(4.dp))
            // The hourly rates are computed here from maxFloor, not read from the model. Example:
            // floor 30 gives 60 stones and 150 cultivation per hour. Stones stop growing at floor
            // 250 (cap 500) and cultivation at floor 400 (cap 2000).
            Text("每小时收益：灵石+${(maxFloor * 2).coerceAtMost(500)}，修为+${(maxFloor * 5).coerceAtMost(2000)}",
                color = InkColors.inkFaint, style = InkTextStyles.bodySmall)
        }
    }
}
