/*
 * Bundles the outcome of an element-aware damage calculation with its separate multipliers and the
 * flags used for display.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

data class ElementDamageResult(
    val finalDamage: Int,
    val wuxingMultiplier: Double,
    val reaction: ElementReaction?,
    val reactionMultiplier: Double,
    val isAdvantage: Boolean,
    val isDisadvantage: Boolean,
    val hasReaction: Boolean
) {
    /**
     * A wuxing multiplier of 1.25 with a reaction multiplier of 1.5 gives a total of 1.875.
     */
    val totalMultiplier: Double get() = wuxingMultiplier * reactionMultiplier

    fun toDebugString(): String {
        val parts = mutableListOf<String>()
        parts.add("伤害=$finalDamage")
        // toInt truncates, so 1.25 prints as +25% but 1.333 prints as +33%.
        if (isAdvantage) parts.add("[克制+${((wuxingMultiplier - 1.0) * 100).toInt()}%]")
        // Percentages round to the nearest whole and keep their sign, so 0.8 prints as "被克-20%".
        if (isDisadvantage) parts.add("[被克${Math.round((wuxingMultiplier - 1.0) * 100)}%]")
        if (hasReaction) parts.add("[${reaction?.name}+${Math.round((reactionMultiplier - 1.0) * 100)}%]")
        return parts.joinToString(" ")
    }
}
