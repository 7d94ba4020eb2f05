package com.bravalin.insaitjoyball.zhutian.engine.exploration

import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast

/** 探索奖励 */
data class ExplorationReward(
    val exp: Long,
    val spiritStones: Int,
    val itemQuality: Quality?,
    val itemType: String?,
    val comprehension: Int,
    val karma: Int,
    val spiritBeast: SpiritBeast? = null,
)
