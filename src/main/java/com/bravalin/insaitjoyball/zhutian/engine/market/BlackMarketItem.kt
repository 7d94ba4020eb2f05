package com.bravalin.insaitjoyball.zhutian.engine.market

import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 黑市商品
 */
data class BlackMarketItem(
    val id: String,
    val name: String,
    val quality: Quality,
    val requiredRealm: RealmType,
    val description: String,
    val itemType: String,
    val price: Int,
    val riskLevel: Int,
    val isAvailable: Boolean
)
