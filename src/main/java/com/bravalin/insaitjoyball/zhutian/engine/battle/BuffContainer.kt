/*
 * Keeps the active buff instances of one holder, merging a buff into any existing one from the
 * same template. Expiry takes two steps: tickAllBuffs counts durations down and reports the buffs
 * that reached zero, and removeBuffExpired then calls onRemove on them and drops them. Lookups by
 * template or tag all scan the same list.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

class BuffContainer {
    private val activeBuffs = mutableListOf<BuffInstance>()

    fun addBuff(buff: BuffInstance) {
        // A buff from the same template refreshes duration and stacks instead of being added again
        val existing = activeBuffs.find { it.templateId == buff.templateId }

        // The incoming instance is thrown away and its onApply never runs. Duration is overwritten
        // rather than extended: 5 turns left plus a new 2-turn buff leaves 2.
        if (existing != null) {
            existing.remainingDuration = buff.remainingDuration
            // Capped by the existing buff's maxStacks, not by the incoming one's.
            existing.addStacks(buff.stacks)
        } else {
            buff.onApply()
            activeBuffs.add(buff)
        }
    }

    fun removeBuff(buffId: String) {
        // Matches the instance id, while hasBuff matches the templateId.
        val index = activeBuffs.indexOfFirst { it.id == buffId }
        if (index >= 0) {
            activeBuffs[index].onRemove()
            activeBuffs.removeAt(index)
        }
    }

    fun removeBuffExpired(): List<BuffInstance> {
        // This also catches buffs that started at zero duration, which tickAllBuffs never reports.
        val expired = activeBuffs.filter { it.isExpired() }
        expired.forEach { it.onRemove() }
        activeBuffs.removeAll(expired)
        return expired
    }

    // Returns the buffs whose duration ran out on this tick; they are not removed here
    fun tickAllBuffs(): List<BuffInstance> {
        val expired = mutableListOf<BuffInstance>()
        activeBuffs.forEach { buff ->
            if (buff.tickDuration()) {
                expired.add(buff)
            }
        }
        return expired
    }

    /**
     * Returns a copy, so the caller can iterate it while the container changes.
     */
    fun getAllBuffs(): List<BuffInstance> = activeBuffs.toList()

    fun hasBuff(templateId: String): Boolean {
        return activeBuffs.any { it.templateId == templateId }
    }

    fun hasTag(tag: String): Boolean {
        return activeBuffs.any { it.tags.hasTag(tag) }
    }

    fun getBuffsByTag(tag: String): List<BuffInstance> {
        return activeBuffs.filter { it.tags.hasTag(tag) }
    }

    fun clear() {
        activeBuffs.forEach { it.onRemove() }
        activeBuffs.clear()
    }
}
