/*
 * Deals damage to context.target equal to a share of the damage dealt, with the rate defaulting to
 * 0.3. The event reports the caster as the source, with element "none" and no crit. The damage
 * bypasses the damage system entirely.
 */
package com.bravalin.insaitjoyball.zhutian.engine.effect

import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.engine.battle.DamageDealtEvent

/**
 * 反伤效果 Handler
 *
 * 按伤害百分比反弹伤害
 */
class ReflectDamageEffectHandler : IEffectHandler {

    override fun supportedTypes(): List<EffectType> {
        return listOf(EffectType.REFLECT_DAMAGE)
    }

    override fun handle(context: EffectContext): EffectResult {
        val params = context.effectConfig.params
        val reflectRate = params.getDouble("rate", 0.3)

        // 完美判定：反伤效果放大
        val perfectBonus = if (context.effectConfig.isPerfect) 1.2 else 1.0

        // 使用已计算好的实际伤害（如有），而非rawDamage，使反伤≤实际伤害
        val damageDealt = if (context.actualDamage > 0) context.actualDamage else context.rawDamage
        // actualDamage is preferred, with rawDamage as the fallback. For example, 100 × 0.3 ×
        // perfect 1.2 gives 36.
        val reflectDamage = (damageDealt * reflectRate * perfectBonus).toInt()

        if (reflectDamage > 0) {
            // The result and the event both carry what takeDamage reports, not the computed
            // amount.
            val actualDamage = context.target.takeDamage(reflectDamage)
            if (actualDamage > 0) {
                context.eventBus?.publish(DamageDealtEvent(context.caster, context.target, actualDamage, "none", false))
            }
            return EffectResult.success(EffectType.REFLECT_DAMAGE, actualDamage, context.target)
        }

        // Reached when the truncated reflection is zero or negative.
        return EffectResult.empty(EffectType.REFLECT_DAMAGE)
    }
}
