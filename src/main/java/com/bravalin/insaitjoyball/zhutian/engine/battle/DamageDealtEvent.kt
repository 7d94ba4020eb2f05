/*
 * Event recording one hit: caster, target, amount, element and whether it was a crit.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

class DamageDealtEvent(
    val caster: Unit,
    val target: Unit,
    val amount: Int,
    val element: String,
    val isCrit: Boolean
) : GameEvent(
    type = "damage_dealt"
)
