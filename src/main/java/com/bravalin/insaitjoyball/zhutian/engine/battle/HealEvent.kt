/*
 * Carries a heal's caster, target and amount, with type heal.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

class HealEvent(
    val caster: Unit,
    val target: Unit,
    val amount: Int
) : GameEvent(type = "heal")
