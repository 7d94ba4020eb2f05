/*
 * Immutable stat block in which every field defaults to zero except critDamage at 1.5 and hitRate
 * at 1.0, so callers name only the stats they change.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

data class Attributes(
    val vitality: Int = 0,
    val spirit: Int = 0,
    val wisdom: Int = 0,
    val speed: Int = 0,
    val willpower: Int = 0,
    val hp: Int = 0,
    val mp: Int = 0,
    val critRate: Double = 0.0,
    val critDamage: Double = 1.5,
    val damageReduction: Double = 0.0,
    val hitRate: Double = 1.0,
    val dodgeRate: Double = 0.0
)
