/*
 * Marks the end of the given round, with type round_end.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

class RoundEndEvent(
    val round: Int
) : GameEvent(type = "round_end")
