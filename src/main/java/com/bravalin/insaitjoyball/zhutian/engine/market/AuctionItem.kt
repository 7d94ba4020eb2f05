package com.bravalin.insaitjoyball.zhutian.engine.market

import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 拍卖品
 */
data class AuctionItem(
    val id: String,
    val name: String,
    val quality: Quality,
    val rarity: AuctionRarity,
    val requiredRealm: RealmType,
    val description: String,
    val itemType: String,
    val basePrice: Int,
    val currentBid: Int,
    val bidIncrement: Int,
    val buyoutPrice: Int,
    val sellerName: String,
    val remainingTime: Int,
    val isSold: Boolean
)
