/*
 * Skill option with cost, cooldowns, base damage and element; canUse is stored, not derived from
 * them here.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

data class DungeonSkillChoice(
    val id: String,
    val name: String,
    val cost: Int,
    val cooldown: Int,
    val currentCooldown: Int,
    val baseDamage: Int,
    val element: String,
    val canUse: Boolean
)
