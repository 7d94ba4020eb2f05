/*
 * Marks the start of the given round, with type round_start.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

class RoundStartEvent(
    val round: Int
) : GameEvent(type = "round_start")
