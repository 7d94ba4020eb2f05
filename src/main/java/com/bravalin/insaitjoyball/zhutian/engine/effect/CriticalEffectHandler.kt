/*
 * Raises the caster's crit rate and crit damage attributes immediately from the effect params.
 * Both values are scaled by 1.2 for a perfect effect, and the applied amounts are reported as
 * percentages. The change is made to the caster, not the target.
 */
package com.bravalin.insaitjoyball.zhutian.engine.effect

import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.engine.battle.AttributeType

/**
 * 暴击效果 (Critical Effect)
 * 直接提升暴击率与暴击伤害属性
 */
class CriticalEffectHandler : IEffectHandler {

    override fun supportedTypes() = listOf(EffectType.CRITICAL)

    override fun handle(context: EffectContext): EffectResult {
        val params = context.effectConfig.params
        val critRate = params.getDouble("critRate", 0.0)
        val critDamage = params.getDouble("critDamage", 0.0)
        val perfectMultiplier = if (context.effectConfig.isPerfect) 1.2 else 1.0

        val finalCritRate = critRate * perfectMultiplier
        val finalCritDamage = critDamage * perfectMultiplier

        // 直接操作实体属性
        context.caster.attributes.addValue(AttributeType.CRIT_RATE, finalCritRate)
        // Crit rate is added even when it is 0, but crit damage is added only when the configured
        // value is positive.
        if (critDamage > 0) {
            context.caster.attributes.addValue(AttributeType.CRIT_DAMAGE, finalCritDamage)
        }

        // Value is crit rate in percent and secondaryValue is crit damage in percent: a critRate of
        // 0.1 with perfect gives 12.
        return EffectResult.success(EffectType.CRITICAL, (critRate * 100 * perfectMultiplier).toInt(), context.caster)
            .copy(secondaryValue = (critDamage * 100 * perfectMultiplier).toInt())
    }
}
