/*
 * Immutable snapshot of battle state. Each with* method returns a changed copy, so the caller must
 * keep the returned value.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

data class CombatContext(
    val turn: Int = 0,
    val maxTurns: Int = 30,
    val units: Map<String, Unit> = emptyMap(),
    val battleEnded: Boolean = false,
    val winner: String? = null,
    val currentCaster: Unit? = null
) {
    fun withTurn(turn: Int) = copy(turn = turn)
    /**
     * Leaving out winner resets it to null, even if a winner was stored before.
     */
    fun withBattleEnded(ended: Boolean, winner: String? = null) =
        copy(battleEnded = ended, winner = winner)
    fun withCurrentCaster(caster: Unit?) = copy(currentCaster = caster)

    /**
     * Keeps only units whose isAlive is true.
     */
    fun getAliveUnits(): List<Unit> = units.values.filter { it.isAlive }
    /**
     * Returns null for an unknown id.
     */
    fun getUnitById(id: String): Unit? = units[id]
}
