package com.bravalin.insaitjoyball.zhutian.engine.battle

/**
 * 属性类型 — 枚举所有可修饰属性
 */
enum class AttributeType {
    VITALITY,
    SPIRIT,
    WISDOM,
    SPEED,
    WILLPOWER,
    /**
     * HP and MANA are Attributes' hp and mp.
     */
    HP,
    MANA,
    CRIT_RATE,
    CRIT_DAMAGE,
    DAMAGE_REDUCTION,
    HIT_RATE,
    DODGE_RATE
}
