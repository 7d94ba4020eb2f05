/*
 * Quest payout; amounts default to zero, and itemId defaults to null.
 */
package com.bravalin.insaitjoyball.zhutian.engine.quest

data class QuestReward(
    val spiritStones: Int = 0,
    val cultivationExp: Int = 0,
    val comprehension: Int = 0,
    val itemId: String? = null,
    val itemCount: Int = 0
)
