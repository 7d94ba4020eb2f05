package com.bravalin.insaitjoyball.zhutian.engine.market

/**
 * 拍卖状态
 */
data class AuctionState(
    val item: AuctionItem,
    val npcBidders: List<NpcBidder>,
    val highestBidder: String = "",
    val currentPrice: Int,
    val timeLeft: Int = 25,
    val isActive: Boolean = true,
    val winner: String? = null,
    val bidLog: List<String> = emptyList()
)
