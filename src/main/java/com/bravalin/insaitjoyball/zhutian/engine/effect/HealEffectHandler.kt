/*
 * Heals the target for a configured amount, multiplied by 1.2 when the effect is perfect.
 * HEAL_AMPLIFY also multiplies by (1 + amplifyRate). A HealEvent is published only when the
 * target's heal reports a positive amount. The result carries that reported amount, not the
 * requested one. Any other type gives an empty result.
 */
package com.bravalin.insaitjoyball.zhutian.engine.effect

import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.engine.battle.HealEvent

/**
 * 治疗效果
 */
class HealEffectHandler : IEffectHandler {

    override fun supportedTypes(): List<EffectType> {
        return listOf(EffectType.HEAL, EffectType.HEAL_AMPLIFY)
    }

    override fun handle(context: EffectContext): EffectResult {
        val params = context.effectConfig.params
        // 完美判定：治疗效果放大
        val perfectBonus = if (context.effectConfig.isPerfect) 1.2 else 1.0

        return when (context.effectConfig.type) {
            EffectType.HEAL -> {
                // "amount" is read here without an explicit default.
                val healAmount = (params.getInt("amount") * perfectBonus).toInt()
                val actualHeal = context.target.heal(healAmount)
                if (actualHeal > 0) {
                    context.eventBus?.publish(HealEvent(context.caster, context.target, actualHeal))
                }
                EffectResult.success(EffectType.HEAL, actualHeal, context.target)
            }
            EffectType.HEAL_AMPLIFY -> {
                // For example, amount 100, amplifyRate 0.5 and perfect give 100 × 1.5 × 1.2 = 180.
                // toInt truncates any fraction.
                val healAmount = (params.getInt("amount") * (1 + params.getDouble("amplifyRate", 0.0)) * perfectBonus).toInt()
                val actualHeal = context.target.heal(healAmount)
                if (actualHeal > 0) {
                    context.eventBus?.publish(HealEvent(context.caster, context.target, actualHeal))
                }
                EffectResult.success(EffectType.HEAL_AMPLIFY, actualHeal, context.target)
            }
            else -> EffectResult.empty(context.effectConfig.type)
        }
    }
}
