package com.bravalin.insaitjoyball.zhutian.engine.cultivation

/**
 * Five attributes for a cultivator, each defaulting to 10 when not given.
 */
data class AttributesData(
    val vitality: Int = 10,   // 体魄
    val spirit: Int = 10,     // 神魂
    val wisdom: Int = 10,     // 悟性
    val speed: Int = 10,      // 速度
    val willpower: Int = 10   // 意志
)
