/*
 * Tracks one buff's stacks, remaining turns and applied flag.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig

class BuffInstance(
    val id: String,
    val templateId: String,
    val name: String,
    val icon: String? = null,
    var stacks: Int = 1,
    val maxStacks: Int = 1,
    var remainingDuration: Int,
    val tags: GameplayTagContainer = GameplayTagContainer(),
    val effects: List<EffectConfig> = emptyList(),
    val sourceUnitId: String? = null
) {
    private var applied = false

    /**
     * Returns true only on the tick that takes the duration from positive to zero or below: 1
     * becomes 0 and returns true, and a later call returns false.
     */
    fun tickDuration(): Boolean {
        if (remainingDuration <= 0) return false
        remainingDuration--
        return remainingDuration <= 0
    }

    fun isExpired(): Boolean = remainingDuration <= 0

    fun onApply() {
        // A repeated apply does nothing until onRemove resets the flag.
        if (applied) return
        applied = true
    }

    fun onRemove() {
        applied = false
    }

    fun addStacks(count: Int) {
        // Example: 2 stacks with a max of 3, adding 5, leaves 3.
        stacks = (stacks + count).coerceAtMost(maxStacks)
    }

    fun removeStacks(count: Int): Boolean {
        // Never goes below zero. Returns true once no stacks remain.
        stacks = (stacks - count).coerceAtLeast(0)
        return stacks <= 0
    }
}
