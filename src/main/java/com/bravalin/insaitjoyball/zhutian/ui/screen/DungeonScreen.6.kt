package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonLootBundle
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonState

// Loot selection phase and settlement phase of the dungeon flow.

@Composable
private fun DungeonLootPhase(
    state: DungeonState,
    onBlessing: (String) -> Unit,
    onContinue: () -> Unit,
    onRetreat: () -> Unit,
) {
    DungeonHeader(state)
    // A null pendingLoot falls back to a bundle titled "收获", so the loot card and buttons still
    // render.
    val loot = state.pendingLoot ?: DungeonLootBundle("收获")
    LootCard(loot)
    // The choice card is left out when there are no blessings.
    if (loot.blessingChoices.isNotEmpty()) {
        InkCard {
            Text("选择一项临时机缘", color = InkColors.ink, style = InkTypography.titleSmall)
            Spacer(Modifier.height(8.dp))
            // Each blessing is its own clickable card and reports its id, not its display name.
            loot.blessingChoices.forEach { blessing ->
                InkCard(onClick = { onBlessing(blessing.id) }) {
                    Text(blessing.name, color = InkColors.ink, style = InkTypography.bodyMedium)
                }
                Spacer(Modifier.height(8.dp))
            }
        }
    }
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Equal weights split the row evenly between the two buttons.
        InkButton("继续探索", onContinue, modifier = Modifier.weight(1f), variant = InkButtonVariant.PRIMARY)
        InkButton("撤离", onRetreat, modifier = Modifier.weight(1f), variant = InkButtonVariant.GHOST)
    }
}

@Composable
private fun DungeonSettledPhase(
    state: DungeonState,
    onSettle: () -> Unit,
    onReturn: () -> Unit,
) {
    // Scrolls because the stats, loot and log panels can exceed the screen height.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("秘境结算", color = InkColors.ink, style = InkTypography.titleLarge)
        // A null rating is shown as "C", but ratingColor still receives the null rather than "C".
        Text(
            "评级：${state.rating ?: "C"}",
            color = ratingColor(state.rating),
            fontWeight = FontWeight.Bold,
            style = InkTypography.titleMedium,
        )
        InkCard {
            // Uses the same "结算完毕" test as the button below, so jade marks a finished settlement
            // and gold any other message.
            Text(
                state.message,
                color = if (state.message.contains("结算完毕")) InkColors.jade else InkColors.gold,
                style = InkTypography.bodyMedium,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "探索 ${state.stats.explored}格  妖兽 ${state.stats.monsterKills}  精英 ${state.stats.eliteKills}  奇遇 ${state.stats.eventsResolved}",
                color = InkColors.inkLight,
                style = InkTypography.bodySmall,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                "Boss：${if (state.stats.bossKilled) "已击杀" else "未击杀"}",
                color = if (state.stats.bossKilled) InkColors.jade else InkColors.inkLight,
                style = InkTypography.bodySmall,
            )
        }
        RunLootPanel(state)
        LogPanel(state.logs)
        // Settled-ness is read from the message text. Once it contains "结算完毕", "返回" replaces
        // "结算入库", so rewording that message would leave the settle button showing.
        if (state.message.contains("结算完毕")) {
            InkButton("返回", onReturn, variant = InkButtonVariant.SECONDARY)
        } else {
            InkButton("结算入库", onSettle, variant = InkButtonVariant.PRIMARY)
        }
    }
}
