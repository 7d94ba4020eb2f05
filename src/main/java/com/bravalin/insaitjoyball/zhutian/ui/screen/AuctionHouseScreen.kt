/*
 * Shows the daily auction and the black market, reading everything from AuctionHouseViewModel's
 * LiveData and sending every user action back to it (bid, pass, purchase). The view model is asked
 * to load once when the screen enters composition. After that, the screen only redraws what the
 * view model publishes. AuctionCard and BlackMarketCard render a single entry and decide only
 * whether their buttons are enabled. Any change of balance, price or stock shows up when the view
 * model updates its LiveData.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.engine.market.AuctionState
import com.bravalin.insaitjoyball.zhutian.engine.market.BlackMarketItem
import com.bravalin.insaitjoyball.zhutian.ui.component.BackBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.AuctionHouseViewModel
import kotlinx.coroutines.delay

/**
 * 拍卖行：每日自动拍卖（出价 / 放弃）与黑市
 */
@Composable
fun AuctionHouseScreen(
    navController: NavController,
    viewModel: AuctionHouseViewModel = viewModel()
) {
    // No initial value is given, so this is null until the first emission, and null is drawn as
    // "auction over for today" below.
    val auctionState by viewModel.auctionState.observeAsState()
    val blackMarketItems by viewModel.blackMarketItems.observeAsState(emptyList())
    // Starts at 0, so before the balance arrives only black-market items priced at 0 or less can
    // be bought.
    val spiritStones by viewModel.spiritStones.observeAsState(0L)
    val message by viewModel.message.observeAsState()
    val transactionLog by viewModel.transactionLog.observeAsState(emptyList())

    // Keyed on Unit, so this runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadAuctionHouse()
    }
    // 消息 2.5 秒后自动清除
    LaunchedEffect(message) {
        // A new message cancels the pending delay and restarts the 2.5 s timer; a null message
        // starts nothing.
        if (message != null) {
            delay(2500)
            viewModel.clearMessage()
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        BackBar("拍卖行") { navController.popBackStack() }
        Text("灵石：$spiritStones", style = InkTypography.titleMedium, color = InkColors.gold)

        message?.let { msg ->
            InkCard {
                Text(
                    msg,
                    style = InkTypography.bodyMedium,
                    color = if (msg.contains("成功")) InkColors.jade else InkColors.cinnabar
                )
            }
        }

        Text("今日拍卖", style = InkTypography.titleSmall, color = InkColors.inkLight)
        // Copied to a local val so the null check smart-casts; a delegated property cannot be
        // smart-cast.
        val state = auctionState
        if (state == null) {
            InkCard { Text("今日拍卖已结束，明日再来…", style = InkTypography.bodyMedium, color = InkColors.inkLight) }
        } else {
            AuctionCard(state, onBid = { viewModel.playerBid() }, onPass = { viewModel.passAuction() })
        }

        InkDivider()
        Text("黑市", style = InkTypography.titleSmall, color = InkColors.inkLight)
        // The current balance is passed to each card, so affordability is decided per item.
        blackMarketItems.forEach { item ->
            BlackMarketCard(item, spiritStones) { viewModel.purchaseBlackMarketItem(item) }
        }

        if (transactionLog.isNotEmpty()) {
            InkDivider()
            Text("交易流水", style = InkTypography.titleSmall, color = InkColors.inkLight)
            // Only the newest 8 entries are shown; with 12 entries, entries 5 through 12 appear.
            transactionLog.takeLast(8).forEach {
                Text(it, style = InkTypography.bodySmall, color = InkColors.inkLight)
            }
        }
    }
}

@Composable
private fun AuctionCard(state: AuctionState, onBid: () -> Unit, onPass: () -> Unit) {
    val item = state.item
    InkCard {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(item.name, style = InkTypography.bodyLarge, color = InkColors.ink)
            Spacer(Modifier.width(8.dp))
            InkBadge(item.quality.label, item.quality)
            Spacer(Modifier.width(6.dp))
            InkBadge(item.rarity.label, null)
        }
        Spacer(Modifier.height(4.dp))
        Text(item.description, style = InkTypography.bodySmall, color = InkColors.inkLight)
        Spacer(Modifier.height(6.dp))
        // An empty bidder means no bids yet, and "player" means the user; any other value is shown
        // as it is.
        val leader = when (state.highestBidder) { "" -> "无"; "player" -> "你"; else -> state.highestBidder }
        Text("当前价：${state.currentPrice}灵石 · 领先：$leader · 剩余${state.timeLeft}息", style = InkTypography.bodyMedium, color = InkColors.gold)
        // Only the last 4 bid lines are shown, so the card height stays bounded.
        state.bidLog.takeLast(4).forEach {
            Text(it, style = InkTypography.bodySmall, color = InkColors.inkLight)
        }
        Spacer(Modifier.height(6.dp))
        // The same flag gates both buttons, so once a winner exists neither bid nor pass can be
        // pressed.
        val open = state.isActive && state.winner == null
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            InkButton(
                text = "出价 +${item.bidIncrement}",
                onClick = onBid,
                modifier = Modifier.weight(1f),
                variant = InkButtonVariant.PRIMARY,
                enabled = open
            )
            InkButton(
                text = "放弃",
                onClick = onPass,
                modifier = Modifier.weight(1f),
                variant = InkButtonVariant.GHOST,
                enabled = open
            )
        }
    }
}

@Composable
private fun BlackMarketCard(item: BlackMarketItem, spiritStones: Long, onBuy: () -> Unit) {
    InkCard {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(item.name, style = InkTypography.bodyLarge, color = InkColors.ink)
            Spacer(Modifier.width(8.dp))
            InkBadge(item.quality.label, item.quality)
        }
        Spacer(Modifier.height(4.dp))
        Text(item.description, style = InkTypography.bodySmall, color = InkColors.inkLight)
        Spacer(Modifier.height(6.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("价格：${item.price}灵石 · 风险${item.riskLevel}", style = InkTypography.bodyMedium, color = InkColors.gold)
            // A sold item shows "已售" and is disabled. An available item is enabled only if the
            // balance covers the price: with price 500, a balance of 499 disables it and 500
            // enables it.
            InkButton(
                text = if (item.isAvailable) "购买" else "已售",
                onClick = onBuy,
                modifier = Modifier.width(80.dp),
                variant = InkButtonVariant.PRIMARY,
                enabled = item.isAvailable && spiritStones >= item.price
            )
        }
    }
}
