/*
 * Mutable character stats: five base values defaulting to 10, plus combat modifiers.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

/**
 * With var fields, equals and hashCode track current values, so mutating an instance stored as a
 * hash key breaks lookups.
 */
data class Attributes(
    var vitality: Int = 10,      // 体魄
    var spirit: Int = 10,        // 气力
    var wisdom: Int = 10,       // 悟性
    var speed: Int = 10,
    var willpower: Int = 10,
    // 战斗专用
    var critRate: Double = 0.0,
    var critDamage: Double = 1.5,
    var damageReduction: Double = 0.0,             // 百分比减伤
    var flatDamageReduction: Int = 0,              // 固定减伤
    var hitRate: Double = 1.0,                     // 命中率
    var dodgeRate: Double = 0.0,                   // 闪避率
    var combatPower: Int = 0                       // 战力
)
