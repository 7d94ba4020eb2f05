/*
 * Resolves the damage effect types against the target, each through takeDamage, and publishes a
 * DamageDealtEvent when the resulting amount is positive. TRUE_DAMAGE and ELEMENT_DAMAGE_BONUS
 * bypass the damage system. DAMAGE and BONUS_DAMAGE go through the context's damageSystem, which
 * also supplies the crit flag.
 */
package com.bravalin.insaitjoyball.zhutian.engine.effect

import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.engine.battle.DamageDealtEvent

/**
 * 伤害效果 (Damage Effect)
 * 直接对目标造成伤害, 走 DamageSystem
 */
class DamageEffectHandler : IEffectHandler {

    override fun supportedTypes() = listOf(EffectType.DAMAGE, EffectType.TRUE_DAMAGE, EffectType.BONUS_DAMAGE, EffectType.ELEMENT_DAMAGE_BONUS)

    override fun handle(context: EffectContext): EffectResult {
        val params = context.effectConfig.params
        // The amount param overrides the context's base damage; the DAMAGE effect inside a counter
        // buff from CounterAttackEffectHandler sets it.
        val baseDamage = params.getInt("amount", context.baseDamage)
        val element = params.getString("element", context.element)
        val perfectMultiplier = if (context.effectConfig.isPerfect) 1.2 else 1.0

        var finalDamage = 0
        var isCritical = false

        when (context.effectConfig.type) {
            EffectType.TRUE_DAMAGE -> {
                finalDamage = (baseDamage * perfectMultiplier).toInt()
                finalDamage = context.target.takeDamage(finalDamage)
            }
            EffectType.ELEMENT_DAMAGE_BONUS -> {
                val bonusRate = params.getDouble("bonusRate", 0.0)
                // Only the bonus fraction is dealt: base 200 with bonusRate 0.25 and a perfect
                // effect gives 60.
                val elementBonus = (baseDamage * bonusRate * perfectMultiplier).toInt()
                finalDamage = context.target.takeDamage(elementBonus)
            }
            EffectType.DAMAGE, EffectType.BONUS_DAMAGE -> {
                val result = context.damageSystem.calculateDamage(
                    caster = context.caster,
                    target = context.target,
                    baseDamage = baseDamage,
                    element = element,
                )
                // The perfect multiplier is applied to the damage system's result, so a computed
                // 100 becomes 120.
                finalDamage = (result.first * perfectMultiplier).toInt()
                isCritical = result.second
                // finalDamage is replaced by what takeDamage returns, so the event and the result
                // both carry that value.
                finalDamage = context.target.takeDamage(finalDamage)
            }
            else -> {}
        }

        // 发布伤害事件
        if (finalDamage > 0) {
            context.eventBus?.publish(
                DamageDealtEvent(
                    caster = context.caster,
                    target = context.target,
                    amount = finalDamage,
                    element = element,
                    isCrit = isCritical,
                )
            )
        }

        // An unmatched type leaves finalDamage at 0, which gives a success result with value 0 and
        // no event.
        return EffectResult.success(context.effectConfig.type, finalDamage, context.target)
    }
}
