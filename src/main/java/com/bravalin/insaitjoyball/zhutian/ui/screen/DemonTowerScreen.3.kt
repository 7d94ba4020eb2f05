package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// Tower floor map card: shows the current block of ten floors in two rows of five
// and marks the current, cleared, milestone and not yet reached ones.
@Composable
private fun DemonTowerFloorMap(currentFloor: Int, highestFloor: Int, clearedFloors: Set<Int>, viewModel: DemonTowerViewModel) {
    InkCard {
        Text("塔层地图", color = InkColors.ink, style = InkTextStyles.labelLarge)
        Spacer(Modifier.height(8.dp))
        // First floor of the block of ten that contains the current floor
        val rangeStart = maxOf(1, (currentFloor - 1) / 10 * 10 + 1)
        val rangeEnd = minOf(500, rangeStart + 9)
        val floorRealm = viewModel.getFloorRealm(currentFloor)
        val floorRealmColor = viewModel.getFloorRealmColor(currentFloor)
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text("当前区域：", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
            // The when is used as a value with no else, so it must cover every RealmType; a new
            // realm will not compile until it is mapped here. HE_TI and DA_CHENG share the
            // IMMORTAL badge.
            val floorQuality = when (floorRealm) {
                RealmType.LIAN_QI -> Quality.COMMON
                RealmType.ZHU_JI -> Quality.SPIRIT
                RealmType.JIN_DAN -> Quality.MYSTIC
                RealmType.YUAN_YING -> Quality.TRUE
                RealmType.HUA_SHEN -> Quality.EARTH
                RealmType.LIAN_XU -> Quality.HEAVEN
                RealmType.HE_TI -> Quality.IMMORTAL
                RealmType.DA_CHENG -> Quality.IMMORTAL
                RealmType.DU_JIE -> Quality.DIVINE
            }
            InkBadge("${floorRealm.label}区", floorQuality)
        }
        Spacer(Modifier.height(8.dp))
        Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            for (row in 0..1) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                    for (col in 0..4) {
                        // Nodes fill five per row. For a block starting at 21, the top row shows
                        // 21 to 25 and the bottom row 26 to 30.
                        val floor = rangeStart + row * 5 + col
                        // Floors above 500 get no node. A current floor above 500 would start a
                        // block past the cap and leave the grid empty.
                        if (floor <= 500) {
                            val isCleared = floor in clearedFloors
                            val isCurrent = floor == currentFloor
                            // The milestone is always the last node of the block, the bottom-right
                            // one.
                            val isMilestone = floor % 10 == 0
                            // This is measured against the highest floor, not the current one, so
                            // floors between the two still count as reached.
                            val isAhead = floor > highestFloor
                            // Each node takes the colour of its own floor's realm, while the badge
                            // above follows the current floor only.
                            val floorColor = viewModel.getFloorRealmColor(floor)
                            // Only cleared floors other than the current one can be swept
                            val onClick = remember(isCleared, isCurrent, viewModel, floor) {
                                { if (isCleared && !isCurrent) viewModel.showSweepConfirm(floor) }
                            }
                            FloorNode(floor, isCleared, isCurrent, isMilestone, isAhead, floorColor, onClick)
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            Text(viewModel.getFloorDescription(currentFloor), color = InkColors.inkLight, style = InkTextStyles.bodySmall)
        }
    }
}
