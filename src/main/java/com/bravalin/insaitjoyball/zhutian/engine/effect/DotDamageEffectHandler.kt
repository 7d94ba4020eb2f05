/*
 * Applies one tick of damage over time straight to the target's HP, with no damage system or
 * crits. When damage lands, it publishes a DamageDealtEvent with element none.
 */
package com.bravalin.insaitjoyball.zhutian.engine.effect

import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.engine.battle.DamageDealtEvent

/**
 * DOT伤害效果 (DOT Damage Effect)
 */
class DotDamageEffectHandler : IEffectHandler {

    override fun supportedTypes() = listOf(EffectType.DOT_DAMAGE)

    override fun handle(context: EffectContext): EffectResult {
        val baseDamage = context.effectConfig.params.getInt("damage")
        val perfectMultiplier = if (context.effectConfig.isPerfect) 1.2 else 1.0
        // damage 15 with a perfect effect gives 18 before takeDamage.
        val finalDamage = (baseDamage * perfectMultiplier).toInt()

        // DOT 伤害直接作用于目标的 HP
        val actualDamage = context.target.takeDamage(finalDamage)

        if (actualDamage > 0) {
            context.eventBus?.publish(
                DamageDealtEvent(
                    caster = context.caster,
                    target = context.target,
                    amount = actualDamage,
                    element = "none",
                    isCrit = false,
                )
            )
        }

        // The result reports takeDamage's return value rather than finalDamage.
        return EffectResult.success(EffectType.DOT_DAMAGE, actualDamage, context.target)
    }
}
