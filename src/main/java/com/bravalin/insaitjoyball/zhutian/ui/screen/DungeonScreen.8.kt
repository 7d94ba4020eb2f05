package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonBlessing

@Composable
private fun RewardRows(spiritStones: Int, cultivation: Int, comprehension: Int) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text("灵石", color = InkColors.inkLight, style = InkTypography.bodySmall)
        // Zero counts as a gain and shows gold. Only a negative amount turns cinnabar.
        Text(spiritStones.signed(), color = if (spiritStones >= 0) InkColors.gold else InkColors.cinnabar, style = InkTypography.bodySmall)
    }
    Spacer(Modifier.height(3.dp))
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text("修为", color = InkColors.inkLight, style = InkTypography.bodySmall)
        // Cultivation stays jade whatever its sign.
        Text(cultivation.signed(), color = InkColors.jade, style = InkTypography.bodySmall)
    }
    // The comprehension row and its spacer are skipped together at zero, so no stray gap is left.
    // Spirit stones and cultivation always show, even at zero.
    if (comprehension != 0) {
        Spacer(Modifier.height(3.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("悟性", color = InkColors.inkLight, style = InkTypography.bodySmall)
            Text(comprehension.signed(), color = InkColors.purple, style = InkTypography.bodySmall)
        }
    }
}

@Composable
private fun BlessingPanel(blessings: List<DungeonBlessing>) {
    // An empty list draws nothing, not even an empty card.
    if (blessings.isEmpty()) return
    InkCard {
        Text("临时机缘", color = InkColors.ink, style = InkTypography.titleSmall)
        Spacer(Modifier.height(6.dp))
        blessings.forEach { blessing ->
            Text("${blessing.name}：${blessing.description}", color = InkColors.gold, style = InkTypography.bodySmall)
        }
    }
}
