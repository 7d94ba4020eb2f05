package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// Confirmation dialog that asks before sweeping the demon tower from floor 1 up to the given floor.
@Composable
private fun DemonTowerSweepDialog(floor: Int, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    InkDialog(
        title = "扫荡确认",
        onDismiss = onDismiss,
        confirmText = "确认扫荡",
        onConfirm = onConfirm,
    ) {
        Column {
            // The range always starts at floor 1, and floor is printed exactly as given, so
            // callers pass the highest floor to sweep.
            Text("确认扫荡第1层至第${floor}层？", style = InkTextStyles.bodyMedium, color = InkColors.ink)
            Spacer(Modifier.height(8.dp))
            // The cost line is fixed text: one challenge attempt, however many floors are swept.
            Text("扫荡将消耗1次挑战次数，获得该层奖励", style = InkTextStyles.bodySmall, color = InkColors.inkLight)
        }
    }
}
