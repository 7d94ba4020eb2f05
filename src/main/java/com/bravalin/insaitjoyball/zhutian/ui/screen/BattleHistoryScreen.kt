/*
 * Shows the player's battle records as a list and swaps in a detail view for one record, driven by
 * three LiveData streams on BattleHistoryViewModel. On first composition the screen asks the view
 * model to load the history. A card's detail button calls loadBattleDetail with that item's id,
 * and once battleDetail emits a non-null value the list is replaced by the detail panel until
 * clearDetail sets it back to null. Both the card and the panel sort the result string into win,
 * draw or loss by substring checks and map that to a colour and a label.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import com.bravalin.insaitjoyball.zhutian.viewmodel.BattleHistoryDetail
import com.bravalin.insaitjoyball.zhutian.viewmodel.BattleHistoryItem
import com.bravalin.insaitjoyball.zhutian.viewmodel.BattleHistoryViewModel

@Composable
fun BattleHistoryScreen(
    navController: NavController,
    viewModel: BattleHistoryViewModel = viewModel()
) {
    // The empty-list initial value means history is never null, so the list can index it before
    // the first emission arrives.
    val history by viewModel.battleHistory.observeAsState(emptyList())
    // No initial value is given, so detail starts as null, and null is what keeps the screen in
    // list mode.
    val detail by viewModel.battleDetail.observeAsState()
    val loading by viewModel.isLoading.observeAsState(false)

    // The Unit key runs this load once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadBattleHistory() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(InkColors.paper)
    ) {
        // 顶部标题
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            InkButton(
                text = "返回",
                onClick = { navController.popBackStack() },
                variant = InkButtonVariant.GHOST
            )
            // Two equal weighted spacers around the title centre it in the space left by the back
            // button. The fixed 48dp spacer after them takes width from the right side to offset
            // the button on the left.
            Spacer(modifier = Modifier.weight(1f))
            Text("战绩统计", color = InkColors.ink, style = InkTextStyles.titleMedium)
            Spacer(modifier = Modifier.weight(1f))
            Spacer(modifier = Modifier.width(48.dp))
        }

        // The !! is needed because a delegated `by` property cannot be smart-cast after the null
        // check.
        if (detail != null) {
            // 战斗详情页
            BattleDetailPanel(detail = detail!!, onBack = { viewModel.clearDetail() })
        } else {
            // 战绩列表
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 0.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Items are addressed by index with no key, so each card is tied to its position
                // in the list.
                items(history.size) { index ->
                    val item = history[index]
                    BattleHistoryCard(item = item) {
                        viewModel.loadBattleDetail(item.id)
                    }
                }
                // The empty message is hidden while isLoading is true, so it appears only when no
                // load is running and nothing was returned.
                if (history.isEmpty() && !loading) {
                    item {
                        Text("暂无战绩记录", color = InkColors.inkLight, style = InkTextStyles.bodySmall,
                            modifier = Modifier.padding(16.dp))
                    }
                }
            }
        }
    }
}

@Composable
private fun BattleHistoryCard(item: BattleHistoryItem, onClick: () -> Unit) {
    // The same string gives isWin and isDraw, and isWin is tested first in the colour and label
    // choices. For example, "attacker_win" gives a win. "defender_win" fails both checks and gives
    // a loss, and so does any value containing "lose". A value such as "draw" has neither "win"
    // nor "lose", so it gives a draw. The "defender_win" exclusion is case-sensitive, while the
    // "win" and "lose" checks ignore case.
    val isWin = item.result.contains("win", ignoreCase = true) && !item.result.contains("defender_win")
    val isDraw = !item.result.contains("lose", ignoreCase = true) && !item.result.contains("defender_win")
    val resultColor = if (isWin) InkColors.jade else if (isDraw) InkColors.inkLight else InkColors.cinnabar
    val resultText = if (isWin) "胜" else if (isDraw) "平" else "负"

    InkCard {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 36dp box with an 18dp corner radius makes a circle, filled with the result colour
            // at 20% alpha behind the one-character label.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(resultColor.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center
            ) {
                Text(resultText, color = resultColor, fontWeight = FontWeight.Bold, style = InkTextStyles.labelLarge)
            }
            Spacer(modifier = Modifier.width(12.dp))
            // The weighted column takes all remaining width, which pushes the detail button to the
            // right edge of the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(item.enemyName, color = InkColors.ink, style = InkTextStyles.bodyMedium)
                Text(item.enemyRealm, color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            }
            InkButton(text = "详情", onClick = onClick, variant = InkButtonVariant.GHOST)
        }
    }
}

@Composable
private fun BattleDetailPanel(detail: BattleHistoryDetail, onBack: () -> Unit) {
    // The panel scrolls as one column because reward and log counts are unbounded; the padding
    // comes after verticalScroll, so it applies inside the scrolling content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            InkButton(text = "返回列表", onClick = onBack, variant = InkButtonVariant.GHOST)
            Spacer(modifier = Modifier.weight(1f))
            Text("战斗详情", color = InkColors.ink, style = InkTextStyles.titleMedium)
            Spacer(modifier = Modifier.weight(1f))
            // This uses the same centring pattern as the screen header: two weighted spacers
            // around the title plus a fixed 48dp spacer to offset the left-hand button.
            Spacer(modifier = Modifier.width(48.dp))
        }

        // This classification matches BattleHistoryCard, so a record gets the same outcome in both
        // views; only the labels are the longer two-character forms.
        val isWin = detail.result.contains("win", ignoreCase = true) && !detail.result.contains("defender_win")
        val isDraw = !detail.result.contains("lose", ignoreCase = true) && !detail.result.contains("defender_win")
        val resultColor = if (isWin) InkColors.jade else if (isDraw) InkColors.inkLight else InkColors.cinnabar
        val resultText = if (isWin) "胜利" else if (isDraw) "平局" else "战败"

        InkCard {
            Column(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(resultText, color = resultColor, fontWeight = FontWeight.Bold, style = InkTextStyles.titleLarge)
                Spacer(modifier = Modifier.height(8.dp))
                Text("对手: ${detail.enemyName}(${detail.enemyRealm})", color = InkColors.ink, style = InkTextStyles.bodyMedium)
            }
        }

        // The loot card is skipped both when rewards is null and when it has no entries.
        if (detail.rewards != null && detail.rewards!!.isNotEmpty()) {
            InkCard {
                Text("【战利品】", color = InkColors.ink, style = InkTextStyles.labelLarge)
                Spacer(modifier = Modifier.height(8.dp))
                // Each destructured entry becomes one row, with the key on the left and the value
                // prefixed by "+" on the right in jade.
                detail.rewards!!.forEach { (k, v) ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(k, color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                        Text("+$v", color = InkColors.jade, style = InkTextStyles.labelSmall)
                    }
                    Spacer(modifier = Modifier.height(4.dp))
                }
            }
        }

        InkCard {
            Text("【战斗回放】", color = InkColors.ink, style = InkTextStyles.labelLarge)
            Spacer(modifier = Modifier.height(8.dp))
            InkDivider()
            Spacer(modifier = Modifier.height(8.dp))
            // With no logs, a placeholder line is shown so the replay card is never blank under
            // its heading.
            if (detail.logs.isEmpty()) {
                Text("暂无战斗日志", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            } else {
                // The colour comes from the first tag in this order that the line contains. A line
                // with both 【伤害】 and 【胜利】 is therefore cinnabar, not gold, and a line that matches
                // no tag falls back to inkLight.
                detail.logs.forEach { logStr ->
                    val color = when {
                        logStr.contains("【伤害】") -> InkColors.cinnabar
                        logStr.contains("【治疗】") -> InkColors.jade
                        logStr.contains("【增益】") -> InkColors.azure
                        logStr.contains("【控制】") -> InkColors.purple
                        logStr.contains("【消散】") -> InkColors.inkLight
                        logStr.contains("【陨落】") -> InkColors.cinnabar
                        logStr.contains("【胜利】") -> InkColors.gold
                        logStr.contains("════") -> InkColors.ink
                        else -> InkColors.inkLight
                    }
                    // The style check is separate from the colour check. A line containing "════"
                    // always gets labelMedium, even when an earlier tag has already decided its
                    // colour.
                    val style = when {
                        logStr.contains("════") -> InkTextStyles.labelMedium
                        else -> InkTextStyles.bodySmall
                    }
                    Text(logStr, color = color, style = style, modifier = Modifier.padding(vertical = 2.dp))
                }
            }
        }
    }
}
