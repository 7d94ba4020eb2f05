/*
 * Event raised when a unit's buff runs out.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

class BuffExpiredEvent(
    val unit: Unit,
    val buffId: String
) : GameEvent("buff_expired")
