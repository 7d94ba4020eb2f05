package com.bravalin.insaitjoyball.zhutian.engine.exploration

/** 探索选择（每项含成功/失败独立奖惩） */
data class ExplorationChoice(
    val id: String,
    val text: String,
    val successRate: Double,
    val successReward: ExplorationReward,
    val failurePenalty: ExplorationPenalty,
)
