/*
 * Event carrying the effects a unit's buff triggers on a tick.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig

class BuffTickEvent(
    val unit: Unit,
    val buffId: String,
    val effects: List<EffectConfig>
) : GameEvent("buff_tick")
