package com.bravalin.insaitjoyball.zhutian.engine.effect

import com.bravalin.insaitjoyball.zhutian.data.model.EffectType

/**
 * 突破加成效果 (Break-Through Bonus Effect)
 * 提升突破成功率
 */
class BreakthroughBonusEffectHandler : IEffectHandler {

    override fun supportedTypes() = listOf(EffectType.BREAKTHROUGH_CHANCE_BONUS)

    override fun handle(context: EffectContext): EffectResult {
        val bonusRate = context.effectConfig.params.getDouble("bonusRate", 0.1)
        val perfectMultiplier = if (context.effectConfig.isPerfect) 1.5 else 1.0
        val finalBonus = bonusRate * perfectMultiplier

        // Value is the bonus in percent points, scaled by perfect (0.1 perfect gives 15).
        // secondaryValue keeps the unscaled rate (10).
        return EffectResult.success(EffectType.BREAKTHROUGH_CHANCE_BONUS, (finalBonus * 100).toInt(), context.target)
            .copy(secondaryValue = (bonusRate * 100).toInt())
    }
}
