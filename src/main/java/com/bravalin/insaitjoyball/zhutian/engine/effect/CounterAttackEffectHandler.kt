/*
 * Grants the target a counter-attack buff whose single DAMAGE effect carries a precomputed amount,
 * then publishes a BuffAppliedEvent when an event bus is present. The amount is fixed at
 * application time from three inputs: the damage param (or the context's base damage), the rate
 * param and a 1.2 multiplier for a perfect effect.
 */
package com.bravalin.insaitjoyball.zhutian.engine.effect

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.engine.battle.BuffAppliedEvent
import com.bravalin.insaitjoyball.zhutian.engine.battle.BuffInstance
import com.bravalin.insaitjoyball.zhutian.engine.battle.GameplayTagContainer

/**
 * 反击效果 (Counter Attack Effect)
 * 创建带 DAMAGE 效果的反击 Buff，持续 N 回合
 */
class CounterAttackEffectHandler : IEffectHandler {

    override fun supportedTypes() = listOf(EffectType.COUNTER_ATTACK)

    override fun handle(context: EffectContext): EffectResult {
        val params = context.effectConfig.params
        val baseDamage = params.getInt("damage", context.baseDamage)
        val baseRate = params.getDouble("rate", 1.0)
        val duration = params.getInt("duration", 1)

        val perfectMultiplier = if (context.effectConfig.isPerfect) 1.2 else 1.0

        // 创建反击 Buff (DAMAGE 类型的 Buff)
        val buffTag = GameplayTagContainer().apply {
            addTag("status.buff.counter")
        }
        // Truncated to Int after all multipliers are applied: damage 100 with rate 0.5 and a
        // perfect effect gives 60.
        val finalDamage = (baseDamage * baseRate * perfectMultiplier).toInt()
        // The buff holds one stack, lasts duration turns and stores the damage under the amount
        // key, which DamageEffectHandler reads as its base damage.
        val counterBuff = BuffInstance(
            id = "counter_${System.currentTimeMillis()}",
            templateId = "counter_attack",
            name = "反击",
            stacks = 1,
            maxStacks = 1,
            remainingDuration = duration,
            tags = buffTag,
            effects = listOf(EffectConfig(type = EffectType.DAMAGE, params = mapOf("amount" to finalDamage))),
            sourceUnitId = context.caster.id,
        )
        context.target.buffs.addBuff(counterBuff)

        // 发布 Buff 应用事件
        context.eventBus?.publish(BuffAppliedEvent(context.caster, context.target, "counter_attack"))

        // The result reports the stored counter damage, not damage dealt now.
        return EffectResult.success(EffectType.COUNTER_ATTACK, finalDamage, context.target)
    }
}
