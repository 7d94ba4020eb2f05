/*
 * Plain value holder for one skill's cost, cooldown state, damage, element and usability.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

data class TrainingSkillChoice(
    val id: String,
    val name: String,
    val cost: Int,
    val cooldown: Int,
    val currentCooldown: Int,
    val baseDamage: Int,
    val element: String,
    val canUse: Boolean,
)
