/*
 * Turns cultivation, comprehension, lifespan, retreat-bonus and mana effect configs into results,
 * scaling most amounts by 1.2 when the effect is perfect. The consume and retreat cases only
 * compute and report a value; the two mana cases change units' MP directly. Retreat bonuses are
 * reported in percent points, while the other cases report plain amounts.
 */
package com.bravalin.insaitjoyball.zhutian.engine.effect

import com.bravalin.insaitjoyball.zhutian.data.model.EffectType

/**
 * 修炼加成效果 (Cultivation Bonus Effect)
 * 处理修炼/悟道/寿命/灵气加成
 */
class CultivationBonusEffectHandler : IEffectHandler {

    override fun supportedTypes() = listOf(
        EffectType.CONSUME_GAIN_CULTIVATION_EXP,
        EffectType.CONSUME_GAIN_COMPREHENSION,
        EffectType.CONSUME_GAIN_LIFESPAN,
        EffectType.RETREAT_CULTIVATION_BONUS,
        EffectType.RETREAT_COMPREHENSION_BONUS,
        EffectType.MANA_REGEN,
        EffectType.MANA_DRAIN,
    )

    override fun handle(context: EffectContext): EffectResult {
        val params = context.effectConfig.params
        // Used by every case except MANA_DRAIN, which moves the configured amount unscaled.
        val perfectMultiplier = if (context.effectConfig.isPerfect) 1.2 else 1.0

        return when (context.effectConfig.type) {
            EffectType.CONSUME_GAIN_CULTIVATION_EXP -> {
                val exp = params.getInt("exp")
                // Truncation happens after scaling: exp 25 with a perfect effect gives 30, and exp
                // 7 gives 8 (8.4 truncated).
                val finalExp = (exp * perfectMultiplier).toInt()
                EffectResult.success(EffectType.CONSUME_GAIN_CULTIVATION_EXP, finalExp, context.target)
            }
            EffectType.CONSUME_GAIN_COMPREHENSION -> {
                val comp = params.getInt("comprehension")
                val finalComp = (comp * perfectMultiplier).toInt()
                EffectResult.success(EffectType.CONSUME_GAIN_COMPREHENSION, finalComp, context.target)
            }
            EffectType.CONSUME_GAIN_LIFESPAN -> {
                val lifespan = params.getInt("lifespan")
                val finalLifespan = (lifespan * perfectMultiplier).toInt()
                EffectResult.success(EffectType.CONSUME_GAIN_LIFESPAN, finalLifespan, context.target)
            }
            EffectType.RETREAT_CULTIVATION_BONUS -> {
                val bonus = params.getDouble("bonusRate")
                val finalBonus = bonus * perfectMultiplier
                // bonusRate 0.1 with a perfect effect gives 12 percent points; fractions are
                // truncated, so 0.005 without perfect gives 0.
                EffectResult.success(EffectType.RETREAT_CULTIVATION_BONUS, (finalBonus * 100).toInt(), context.target)
            }
            EffectType.RETREAT_COMPREHENSION_BONUS -> {
                val bonus = params.getDouble("bonusRate")
                val finalBonus = bonus * perfectMultiplier
                EffectResult.success(EffectType.RETREAT_COMPREHENSION_BONUS, (finalBonus * 100).toInt(), context.target)
            }
            EffectType.MANA_REGEN -> {
                val amount = params.getInt("amount")
                val finalAmount = (amount * perfectMultiplier).toInt()
                // The reported value is what restoreMp returns rather than the requested amount.
                val restored = context.target.restoreMp(finalAmount)
                EffectResult.success(EffectType.MANA_REGEN, restored, context.target)
            }
            EffectType.MANA_DRAIN -> {
                val amount = params.getInt("amount")
                // 扣除目标灵气，转移给施法者
                var consumed = 0
                // The drain is all or nothing: if consumeMp returns false, no MP moves to the
                // caster and the result value stays 0.
                if (context.target.consumeMp(amount)) {
                    context.caster.restoreMp(amount)
                    consumed = amount
                }
                EffectResult.success(EffectType.MANA_DRAIN, consumed, context.target)
            }
            else -> EffectResult.empty(context.effectConfig.type)
        }
    }
}
