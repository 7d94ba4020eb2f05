/*
 * Battle skill record whose currentCooldown is the only mutable state, gating use until it is
 * counted down.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

/**
 * 战斗技能
 */
data class SectBattleSkill(
    val id: String,
    val name: String,
    val cost: Int,           // 灵气消耗
    val cooldown: Int,       // 冷却回合
    val baseDamage: Int,     // 基础伤害
    val isHeal: Boolean = false,
    val isAOE: Boolean = false,
    var currentCooldown: Int = 0
) {
    fun canUse(): Boolean = currentCooldown <= 0

    fun tickCooldown() {
        // Decrements stop at zero, so a negative cooldown set elsewhere is left as is.
        if (currentCooldown > 0) {
            currentCooldown--
        }
    }
}
