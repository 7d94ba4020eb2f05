package com.bravalin.insaitjoyball.zhutian.engine.beast

/**
 * 神兽进化结果
 */
data class BeastEvolutionResult(
    /** 是否成功 */
    val success: Boolean,
    /** 进化后的神兽 */
    val evolvedBeast: SpiritBeast?,
    /** 消息描述 */
    val message: String
)
