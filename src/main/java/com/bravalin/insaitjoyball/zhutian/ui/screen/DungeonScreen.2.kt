/*
 * Builds the dungeon screen: a top bar, a row of three tab buttons and a panel chosen by the
 * selected tab. The screen collects the user data and the current dungeon from FlowViewModel. On
 * the "current" tab it shows a node picker built from the user data while no dungeon is active,
 * and the map phase once one is. Picks, cell taps and leaving are passed back to the view model,
 * and the screen redraws only when its flows emit new values. DungeonHeader and DungeonMetricRow
 * draw the stats of one DungeonState as labelled bars.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.engine.StoryEngine
import com.bravalin.insaitjoyball.zhutian.engine.resource.MapData
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkPage
import com.bravalin.insaitjoyball.zhutian.ui.component.InkProgressBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkSealTag
import com.bravalin.insaitjoyball.zhutian.ui.component.InkTopBar
import com.bravalin.insaitjoyball.zhutian.ui.theme.GoldColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonState
import com.bravalin.insaitjoyball.zhutian.viewmodel.FlowViewModel

@Composable
fun DungeonScreen(
    viewModel: FlowViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    val userData by viewModel.userData.collectAsState()
    // Keyed on userData, so the node list is rebuilt only when the user data changes; null user
    // data gives an empty list.
    val nodes = remember(userData) { userData?.let { StoryEngine.activeNodesForPlayer(it) }.orEmpty() }
    val currentDungeon by viewModel.currentDungeon.collectAsState()
    // rememberSaveable keeps the chosen tab across configuration changes, starting on "current".
    var selectedPanel by rememberSaveable { mutableStateOf("current") }

    InkPage(modifier = modifier) {
        InkTopBar(
            title = "自定义秘境",
            subtitle = "开局选择秘境，路线内随机一路事件到底",
            onBack = onBack
        )
        Spacer(Modifier.height(12.dp))
        DungeonTabs(selectedPanel) { selectedPanel = it }
        Spacer(Modifier.height(12.dp))
        // The keys here must match the ids in DungeonTabs; a key with no branch draws no panel
        // below the tabs.
        when (selectedPanel) {
            "current" -> if (currentDungeon == null) {
                // onSelect keeps the tab on "current", so once the view model's currentDungeon
                // flow emits a dungeon, this same branch switches to the map phase.
                DungeonSelectingPhase(
                    nodes = nodes,
                    onSelect = { nodeId ->
                        viewModel.startDungeonFromNode(nodeId)
                        selectedPanel = "current"
                    },
                    onAdventure = { selectedPanel = "adventure" }
                )
            } else {
                // Reached only when currentDungeon is non-null. Cell taps and leaving go to the
                // view model, and the map changes only when that flow emits a new state.
                DungeonMapPhase(
                    state = currentDungeon!!,
                    onCellSelect = { cellId -> viewModel.explorePresetDungeonCell(cellId) },
                    onLeave = { viewModel.clearDungeon() }
                )
            }
            "adventure" -> DungeonAdventurePanel(viewModel, onDone = { selectedPanel = "current" })
            "chess" -> ChessDungeonPanel(viewModel)
        }
    }
}

@Composable
private fun DungeonTabs(selected: String, onSelect: (String) -> Unit) {
    // Each pair is a tab id followed by its visible label; the ids are the keys DungeonScreen
    // matches on.
    val tabs = listOf("current" to "秘境", "adventure" to "奇遇", "chess" to "棋盘")
    // Every tab gets weight 1f, so the three buttons split the row width equally.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        tabs.forEach { (id, label) ->
            InkButton(
                text = label,
                onClick = { onSelect(id) },
                variant = if (selected == id) InkButtonVariant.PRIMARY else InkButtonVariant.SECONDARY,
                modifier = Modifier.weight(1f).heightIn(min = 44.dp)
            )
        }
    }
}

@Composable
private fun DungeonHeader(state: DungeonState) {
    InkCard {
        Text(state.nodeName, color = InkColors.ink, style = InkTypography.titleMedium)
        Text("状态：${state.status}", color = InkColors.inkFaint, style = InkTypography.bodySmall)
        Spacer(Modifier.height(8.dp))
        // Each metric is paired with its own maximum and colour.
        DungeonMetricRow("体力", state.stamina, state.maxStamina, GoldColors.bambooGreen)
        DungeonMetricRow("试炼", state.hp, state.maxHp, GoldColors.vermillion)
        DungeonMetricRow("秘境气机", state.spirit, state.maxSpirit, GoldColors.gold)
        Spacer(Modifier.height(6.dp))
        Text("难度${state.difficulty}  指挥${state.commandPower}  进度${state.requiredProgress}", color = InkColors.inkLight, style = InkTypography.bodySmall)
    }
}

@Composable
private fun DungeonMetricRow(label: String, current: Int, max: Int, color: Color) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = InkColors.inkLight, style = InkTypography.labelSmall, modifier = Modifier.width(54.dp))
        Spacer(Modifier.width(8.dp))
        // The ratio is computed in floating point, with the divisor forced to at least 1 so that a
        // zero max cannot divide by zero. For example, 30 of 60 gives 0.5, while 30 with a max of
        // 0 gives 30.0.
        InkProgressBar(value = current / max.coerceAtLeast(1).toFloat(), color = color, modifier = Modifier.weight(1f).height(8.dp))
        Spacer(Modifier.width(8.dp))
        // The raw current and max values are shown, not the coerced divisor.
        Text("$current/$max", color = InkColors.inkFaint, style = InkTypography.labelSmall)
    }
}
