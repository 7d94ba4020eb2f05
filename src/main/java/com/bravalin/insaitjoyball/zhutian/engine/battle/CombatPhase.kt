/*
 * Names the phases of a battle, from setup to end.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

enum class CombatPhase {
    INIT,
    ROUND_START,
    ROUND_PRE,
    TURN_ORDER,
    ACTION,
    ROUND_POST,
    VICTORY_CHECK,
    END
}
