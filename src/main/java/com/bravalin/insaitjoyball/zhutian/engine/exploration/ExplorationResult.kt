package com.bravalin.insaitjoyball.zhutian.engine.exploration

/** 探索结果 */
data class ExplorationResult(
    val success: Boolean,
    val reward: ExplorationReward?,
    val penalty: ExplorationPenalty?,
    val message: String,
)
