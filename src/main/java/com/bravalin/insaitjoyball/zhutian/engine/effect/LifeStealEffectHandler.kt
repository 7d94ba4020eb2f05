/*
 * Heals the caster by a share of the damage just dealt and never touches the target. The rate
 * defaults to 0.2 and is multiplied by 1.2 when the effect is perfect. The result holds the heal
 * the caster reported. Its secondaryValue holds the damage figure used as the base.
 */
package com.bravalin.insaitjoyball.zhutian.engine.effect

import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.engine.battle.HealEvent

/**
 * 吸血效果 Handler
 *
 * 攻击命中时按伤害百分比回复己方HP
 */
class LifeStealEffectHandler : IEffectHandler {

    override fun supportedTypes(): List<EffectType> {
        return listOf(EffectType.LIFE_STEAL)
    }

    override fun handle(context: EffectContext): EffectResult {
        val params = context.effectConfig.params
        val lifeStealRate = params.getDouble("rate", 0.2)

        // 完美判定：吸血效果放大
        val perfectBonus = if (context.effectConfig.isPerfect) 1.2 else 1.0

        // 使用已计算好的实际伤害（如有），而非rawDamage，使吸血≤实际伤害
        val damageDealt = if (context.actualDamage > 0) context.actualDamage else context.rawDamage
        // When actualDamage is zero or negative, rawDamage is used instead. For example, 100
        // damage × 0.2 × 1.2 gives 24. Below 5 damage at the default rate without perfect,
        // truncation gives 0.
        val healAmount = (damageDealt * lifeStealRate * perfectBonus).toInt()

        if (healAmount > 0) {
            val actualHeal = context.caster.heal(healAmount)
            if (actualHeal > 0) {
                context.eventBus?.publish(HealEvent(context.caster, context.caster, actualHeal))
            }
            // secondaryValue carries the damage the heal was based on.
            return EffectResult.success(EffectType.LIFE_STEAL, actualHeal, context.caster)
                .copy(secondaryValue = damageDealt)
        }

        // Reached when the computed heal is zero or negative; no heal is attempted.
        return EffectResult.empty(EffectType.LIFE_STEAL)
    }
}
