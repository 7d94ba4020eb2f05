/*
 * A basic attack ability with no cost or cooldown: DamageSystem turns its baseDamage and element,
 * plus the previous element, into a damage figure and a crit flag, which are applied to the target
 * and announced on the event bus.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

/**
 * 普通攻击技能。
 */
class BasicAttack(
    override val id: String = "basic_attack",
    override val name: String = "普通攻击",
    override val cost: Int = 0,
    override val cooldown: Int = 0,
    override var currentCooldown: Int = 0,
    override val element: String = "无",
    override val baseDamage: Int = 10,
    override val skillType: String = "attack"
) : Ability {
    override fun execute(caster: Unit, target: Unit, eventBus: EventBus, prevElement: String?) {
        val damageSystem = DamageSystem()
        val (baseDmg, isCrit) = damageSystem.calculateDamage(
            caster, target, baseDamage, element, prevElement
        )
        // The event carries the value takeDamage returns, not the calculated baseDmg.
        val actualDamage = target.takeDamage(baseDmg)
        eventBus.publish(DamageDealtEvent(caster, target, actualDamage, element, isCrit))
    }
}
