/*
 * Bonus bundle with five integer stat bonuses, three Double factors, two lists of inherited ids
 * and a karma reward, none with defaults.
 */
package com.bravalin.insaitjoyball.zhutian.engine.reincarnation

data class ReincarnationBonus(
    val vitalityBonus: Int,
    val spiritBonus: Int,
    val wisdomBonus: Int,
    val speedBonus: Int,
    val willpowerBonus: Int,
    val cultivationSpeedBonus: Double,
    val breakthroughBonus: Double,
    val expMultiplier: Double,
    val inheritedSkillIds: List<String>,
    val inheritedTechniqueIds: List<String>,
    val karmaReward: Int
)
