/*
 * Event raised when a caster puts a buff on a target.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

class BuffAppliedEvent(
    val caster: Unit,
    val target: Unit,
    val buffId: String
) : GameEvent("buff_applied")
