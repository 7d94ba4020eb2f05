package com.bravalin.insaitjoyball.zhutian.engine.cave

/** 风水计算结果明细 */
data class FengShuiDetail(
    val total: Double,
    val templateBonus: Double,
    val shengBonus: Double,
    val kePenalty: Double,
    val shengPairs: List<String>,
    val kePairs: List<String>
)
