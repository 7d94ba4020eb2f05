package com.bravalin.insaitjoyball.zhutian.engine.creation

/**
 * 创建结果。
 */
data class CreationResult(
    val item: Any,
    val affixes: List<Affix>,    // 词条列表
    val totalScore: Int,         // 评分
    val cost: CreationCost,      // 消耗
)
