package com.bravalin.insaitjoyball.zhutian.ui.screen

/**
 * 可选择的技能
 *
 * @param id 技能 ID
 * @param name 技能名称
 * @param cost 消耗
 * @param cooldown 冷却回合
 * @param currentCooldown 当前剩余冷却
 * @param baseDamage 基础伤害
 * @param canUse 当前是否可使用
 */
data class ArenaSkillChoice(
    val id: String,
    val name: String,
    val cost: Int,
    val cooldown: Int,
    val currentCooldown: Int,
    val baseDamage: Int,
    val canUse: Boolean,
)
