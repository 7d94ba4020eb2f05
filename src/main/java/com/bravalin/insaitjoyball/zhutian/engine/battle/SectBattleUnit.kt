/*
 * Combatant tagged with its side, holding mutable HP and MP. Damage and healing return the amount
 * actually applied, and HP reaching zero sets isAlive to false.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

/**
 * 战斗单位（玩家或宗门弟子）
 */
data class SectBattleUnit(
    val id: String,
    val name: String,
    val isPlayerSide: Boolean,       // true=玩家方，false=宗门方
    var currentHp: Int,
    val maxHp: Int,
    var currentMp: Int,              // 灵气（法力）
    val maxMp: Int,
    val attributes: Attributes,
    val skills: List<SectBattleSkill>,
    var isAlive: Boolean = true
) {
    fun getSpeed(): Int = attributes.speed

    fun takeDamage(amount: Int): Int {
        if (!isAlive) return 0
        // Every hit takes at least 1 HP but never more than remains: an amount of 0 becomes 1, and
        // 50 against 30 HP gives 30.
        val actualDmg = amount.coerceAtLeast(1).coerceAtMost(currentHp)
        currentHp -= actualDmg
        if (currentHp <= 0) {
            currentHp = 0
            isAlive = false
        }
        return actualDmg
    }

    fun heal(amount: Int): Int {
        if (!isAlive) return 0
        val before = currentHp
        // Healing is capped at maxHp: 90 HP plus 20 with maxHp 100 gives 100 and returns 10.
        currentHp = (currentHp + amount).coerceAtMost(maxHp)
        return currentHp - before
    }

    fun consumeMp(amount: Int): Boolean {
        // Nothing is spent when MP is short, so the caller learns of failure only from the false
        // result.
        if (currentMp >= amount) {
            currentMp -= amount
            return true
        }
        return false
    }

    fun restoreMp(amount: Int): Int {
        val before = currentMp
        currentMp = (currentMp + amount).coerceAtMost(maxMp)
        return currentMp - before
    }
}
