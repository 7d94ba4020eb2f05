package com.bravalin.insaitjoyball.zhutian.engine.market

import kotlin.random.Random

/**
 * NPC竞拍者
 */
data class NpcBidder(
    val name: String,
    val budget: Int,
    val bidAggression: Double = Random.nextDouble() * 0.5 + 0.3, // 0.3-0.8 激进度
    var isActive: Boolean = true
)
