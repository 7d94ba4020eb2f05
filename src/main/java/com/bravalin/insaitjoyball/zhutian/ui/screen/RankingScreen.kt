/*
 * Compose screen for a local leaderboard driven by RankingViewModel. It observes the view model's
 * ranking list, current tab, own rank and message LiveData, and loads the TIANJIAO tab once on
 * entry. Each tab button reloads the list through loadRankings, and the claim button calls
 * claimDailyReward. Rows are drawn by RankingItemCard, which takes badge colours from
 * rankBadgeColor and reward text from rankReward, so the tier rules live in those two helpers.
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
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.ui.component.BackBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.RealmBadge
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.RankingItem
import com.bravalin.insaitjoyball.zhutian.viewmodel.RankingTab
import com.bravalin.insaitjoyball.zhutian.viewmodel.RankingViewModel

/**
 * 排行榜页面
 */
@Composable
fun RankingScreen(
    navController: NavController,
    viewModel: RankingViewModel = viewModel()
) {
    // The initial values let the screen render before any LiveData emits; an empty list simply
    // draws no rows.
    val rankings by viewModel.rankings.observeAsState(emptyList())
    // The default matches the tab loaded by the effect below, so the first button is highlighted
    // before currentTab emits.
    val currentTab by viewModel.currentTab.observeAsState(RankingTab.TIANJIAO)
    // There is no initial value, so this stays null until the view model posts a rank, and null
    // hides the whole rank card.
    val myRank by viewModel.myRank.observeAsState()
    val message by viewModel.message.observeAsState()

    // The Unit key makes this run only when the screen enters composition, not on the
    // recompositions caused by LiveData updates.
    LaunchedEffect(Unit) {
        viewModel.loadRankings(RankingTab.TIANJIAO)
    }

    // verticalScroll composes every ranking row at once rather than lazily, so long lists are laid
    // out in full.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        BackBar(title = "排行榜") { navController.popBackStack() }

        Text("本地榜单", color = InkColors.ink, style = InkTypography.titleLarge)
        InkCard { Text("数据来自本机战诗、斗战记录与战斗模拟，暂无在线同步，内容仅供参考。") }

        // Tab 切换
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Each enum constant gets an equal-weight button; the highlight follows currentTab
            // from the view model, not the click itself.
            RankingTab.entries.forEach { tab ->
                InkButton(
                    text = tab.label,
                    onClick = { viewModel.loadRankings(tab) },
                    modifier = androidx.compose.ui.Modifier.weight(1f),
                    variant = if (currentTab == tab) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST
                )
            }
        }

        // 我的排名
        myRank?.let { rank ->
            InkCard {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("我的排名", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                    Spacer(Modifier.width(8.dp))
                    Text("第$rank 名", color = InkColors.cinnabar, style = InkTypography.titleMedium)
                    Spacer(Modifier.weight(1f))
                    // The reward text comes from the same tier table as the self row's hint, so
                    // both stay consistent.
                    Text(rankReward(rank), color = InkColors.ink, style = InkTypography.bodySmall)
                }
                // 每日榜单奖励：每榜每日一次
                InkButton(text = "领取今日${currentTab.label}榜奖励", onClick = { viewModel.claimDailyReward() })
            }
        }
        // Any view model message, such as a claim result, appears in its own card while it is
        // non-null.
        message?.let { InkCard { Text(it, color = InkColors.ink, style = InkTypography.bodyMedium) } }

        // 排行榜列表
        rankings.forEach { item -> RankingItemCard(item) }
    }
}

/**
 * Draws one ranking row with a coloured rank badge, the name in cinnabar for the player, and the
 * realm badge and value; the player's row also gets a reward line.
 */
@Composable
private fun RankingItemCard(item: RankingItem) {
    InkCard {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // 排名徽章
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .background(rankBadgeColor(item.rank))
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            ) {
                Text(
                    text = "${item.rank}",
                    color = Color.White,
                    style = InkTypography.titleMedium
                )
            }

            Spacer(Modifier.width(12.dp))

            Column(modifier = Modifier.weight(1f)) {
                Text(
                    item.name,
                    color = if (item.isSelf) InkColors.cinnabar else InkColors.ink,
                    style = InkTypography.bodyLarge
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The stage is always EARLY here, so badges differ only by realm.
                    RealmBadge(realm = item.realm, stage = RealmStage.EARLY)
                    Spacer(Modifier.width(8.dp))
                    // The value is labelled 战力 on every tab, whatever the list is ranked by.
                    Text("战力 ${item.value}", color = InkColors.inkLight, style = InkTypography.bodySmall)
                }
            }
        }

        // 我的位置奖励提示
        if (item.isSelf) {
            Spacer(Modifier.height(6.dp))
            InkDivider()
            Spacer(Modifier.height(6.dp))
            Text("当前位置奖励：${rankReward(item.rank)}", color = InkColors.ink, style = InkTypography.bodySmall)
        }
    }
}

/**
 * Only ranks 1 to 3 get distinct colours; every other rank, including zero or negative values,
 * uses the last colour.
 */
private fun rankBadgeColor(rank: Int): Color = when (rank) {
    1    -> Color(0xFF8A5A00)  // 金
    2    -> Color(0xFF5F6670)  // 银
    3    -> Color(0xFF8B4A2B)  // 铜
    else -> Color(0xFF4D3B2A)
}

/**
 * The branches are checked in order, so the tiers are cumulative ranges. For example, rank 2 fails
 * rank <= 1 and matches rank <= 3, and rank 7 falls to the +10 tier. Zero or negative ranks
 * satisfy the first branch.
 */
private fun rankReward(rank: Int): String = when {
    rank <= 1  -> "每日活跃目标 +20，宗门声望加成"
    rank <= 3  -> "每日活跃目标 +15，斗法周常加成"
    rank <= 10 -> "每日活跃目标 +10"
    else       -> "暂无排名奖励"
}
