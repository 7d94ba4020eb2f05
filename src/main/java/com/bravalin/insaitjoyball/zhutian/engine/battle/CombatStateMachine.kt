/*
 * Holds the current combat phase and tells one optional listener the old and new phase on each
 * switch. No transition is checked, so any phase can follow any other.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

class CombatStateMachine {
    var currentPhase: CombatPhase = CombatPhase.INIT
        private set

    private var onPhaseChange: ((CombatPhase, CombatPhase) -> Unit)? = null

    fun setOnPhaseChange(listener: (CombatPhase, CombatPhase) -> Unit) {
        onPhaseChange = listener
    }

    fun switchTo(phase: CombatPhase) {
        val oldPhase = currentPhase
        currentPhase = phase
        // Fires even when the new phase equals the old one.
        onPhaseChange?.invoke(oldPhase, phase)
    }

    fun start() = switchTo(CombatPhase.ROUND_START)

    fun endBattle(winner: String) {
        switchTo(CombatPhase.END)
    }

    /**
     * Drops the listener without calling it, so setOnPhaseChange must be called again after a
     * reset.
     */
    fun reset() {
        currentPhase = CombatPhase.INIT
        onPhaseChange = null
    }
}
