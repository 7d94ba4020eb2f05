package com.bravalin.insaitjoyball.zhutian.engine.exploration

/** 失败惩罚 */
data class ExplorationPenalty(
    val hpLoss: Int,
    val spiritStonesLoss: Int,
    val expLoss: Long,
    val karmaLoss: Int,
)
