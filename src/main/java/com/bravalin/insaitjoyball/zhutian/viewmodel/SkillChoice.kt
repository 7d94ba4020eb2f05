package com.bravalin.insaitjoyball.zhutian.viewmodel

/**
 * 技能选择数据类
 */
data class SkillChoice(
    val id: String,
    val name: String,
    val cost: Int,
    val cooldown: Int,
    val currentCooldown: Int,
    val baseDamage: Int,
    val element: String,
    val canUse: Boolean
)
