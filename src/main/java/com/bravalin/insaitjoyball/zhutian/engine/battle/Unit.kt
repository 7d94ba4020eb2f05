/*
 * Combat unit that pairs clamped HP and MP counters with attribute, ability, buff and tag
 * containers. HP and MP change only through the methods here, because their setters are private.
 * Life is derived from HP rather than stored, so revive only has to raise HP. getSnapshot flattens
 * all of this into a map.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

/**
 * 参战单位
 */
class Unit(
    val id: String,
    val name: String,
    maxHp: Int,
    maxMp: Int,
    attrs: Attributes = Attributes()
) {
    // 当前状态
    var currentHp: Int = maxHp.coerceAtLeast(1); private set
    /**
     * Starting HP equals this maximum floored at 1, so a newly built unit is always alive.
     */
    var maxHp: Int = maxHp.coerceAtLeast(1); private set
    var currentMp: Int = maxMp.coerceAtLeast(0); private set
    var maxMp: Int = maxMp.coerceAtLeast(0); private set

    // 属性系统
    val attributes: AttributeSet = AttributeSet(attrs)

    // 能力系统
    val abilities = AbilityContainer()

    // 状态容器
    val buffs = BuffContainer()

    // 标签
    val tags = GameplayTagContainer()

    val isAlive: Boolean get() = currentHp > 0

    fun takeDamage(amount: Int): Int {
        if (!isAlive) return 0
        // Unlike SectBattleUnit, zero or negative damage applies nothing instead of 1.
        val actual = amount.coerceAtLeast(0).coerceAtMost(currentHp)
        currentHp -= actual
        if (currentHp <= 0) currentHp = 0
        return actual
    }

    fun heal(amount: Int): Int {
        if (!isAlive) return 0
        val actual = amount.coerceAtLeast(0)
        val before = currentHp
        currentHp = (currentHp + actual).coerceAtMost(maxHp)
        return currentHp - before
    }

    fun revive(hp: Int = 1) {
        // This also works on a dead unit, and a requested 0 HP becomes 1.
        currentHp = hp.coerceAtMost(maxHp).coerceAtLeast(1)
    }

    fun consumeMp(amount: Int): Boolean {
        val actual = amount.coerceAtLeast(0)
        if (currentMp < actual) return false
        currentMp -= actual
        return true
    }

    fun restoreMp(amount: Int): Int {
        val before = currentMp
        currentMp = (currentMp + amount).coerceAtMost(maxMp)
        return currentMp - before
    }

    fun setMaxHp(value: Int) {
        maxHp = value.coerceAtLeast(1)
        // Shrinking the cap pulls current HP down to it: 80 of 100 with a new maximum of 50 leaves
        // 50.
        if (currentHp > maxHp) currentHp = maxHp
    }

    fun setMaxMp(value: Int) {
        maxMp = value.coerceAtLeast(0)
        if (currentMp > maxMp) currentMp = maxMp
    }

    /** 获取快照 */
    fun getSnapshot(): Map<String, Any> = mapOf(
        "id" to id, "name" to name,
        "currentHp" to currentHp, "maxHp" to maxHp,
        "currentMp" to currentMp, "maxMp" to maxMp,
        "isAlive" to isAlive,
        "attributes" to attributes.toAttributes().toString(),
        "buffs" to buffs.getAllBuffs().map { it.templateId },
        "tags" to tags.getAllTags()
    )
}
