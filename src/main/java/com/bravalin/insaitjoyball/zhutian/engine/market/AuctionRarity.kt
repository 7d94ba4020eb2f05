/*
 * Rarity tiers, each with a display label and an integer weight.
 */
package com.bravalin.insaitjoyball.zhutian.engine.market

/**
 * 拍卖品稀有度
 */
enum class AuctionRarity(val label: String, val weight: Int) {
    /**
     * All six weights sum to 100.
     */
    COMMON("普通", 40),
    UNCOMMON("稀有", 25),
    RARE("珍稀", 18),
    EPIC("史诗", 10),
    LEGENDARY("传说", 5),
    MYTHIC("神话", 2),
}
