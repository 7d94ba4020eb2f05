package com.bravalin.insaitjoyball.zhutian.engine.beast

import com.bravalin.insaitjoyball.zhutian.data.model.Quality

/**
 * 神兽进化材料消耗
 */
data class BeastEvolutionCost(
    /** 灵石消耗 */
    val spiritStones: Int,
    /** 原料品质 */
    val materialQuality: Quality,
    /** 原料数量 */
    val materialCount: Int,
    /** 是否使用同属性加成 */
    val sameElementBonus: Boolean
)
