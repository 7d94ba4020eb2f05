/*
 * Applies an execute strike. The handler first compares the target's current HP ratio with a
 * threshold taken from the params. At or below the threshold, it multiplies the amount directly
 * and applies it, without going through the damage system. Above the threshold, it passes the
 * amount to the damage system, which adds element and crit. Both branches publish an event only
 * when HP actually dropped, and both return the damage the target reported taking.
 */
package com.bravalin.insaitjoyball.zhutian.engine.effect

import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.engine.battle.DamageDealtEvent

/**
 * 处决伤害 Effect
 *
 * 当目标HP低于阈值时，造成额外伤害
 */
class ExecuteDamageEffectHandler : IEffectHandler {

    override fun supportedTypes(): List<EffectType> {
        return listOf(EffectType.EXECUTE_DAMAGE)
    }

    override fun handle(context: EffectContext): EffectResult {
        val params = context.effectConfig.params
        val hpThreshold = params.getDouble("threshold", 0.3)
        val executeMultiplier = params.getDouble("bonusRate", 2.0)
        // When the params have no "amount", the damage falls back to context.baseDamage.
        val baseDamage = params.getInt("amount", context.baseDamage)

        // 完美判定：处决伤害放大
        val perfectBonus = if (context.effectConfig.isPerfect) 1.3 else 1.0

        // 检查目标HP是否低于阈值
        val targetHpRatio = if (context.target.maxHp > 0) {
            // A maxHp of zero or less gives a ratio of 1.0, so such a target is executed only if
            // the threshold is at least 1.
            context.target.currentHp.toDouble() / context.target.maxHp
        } else 1.0

        // The comparison is inclusive. For example, at 30/100 HP with threshold 0.3, the target is
        // executed: amount 100 × bonusRate 2.0 × perfect 1.3 gives 260.
        return if (targetHpRatio <= hpThreshold) {
            // 处决！额外伤害
            val executeDmg = (baseDamage * executeMultiplier * perfectBonus).toInt()
            val actualDamage = context.target.takeDamage(executeDmg)

            if (actualDamage > 0) {
                context.eventBus?.publish(DamageDealtEvent(context.caster, context.target, actualDamage, "none", true))
            }

            // 使用secondaryValue字段传递目标HP百分比，供上层处理处决反馈
            EffectResult.success(EffectType.EXECUTE_DAMAGE, actualDamage, context.target)
                .copy(secondaryValue = (targetHpRatio * 100).toInt())
        } else {
            // 普通伤害
            val (normalDmg, isCrit) = context.damageSystem.calculateDamage(
                context.caster, context.target,
                baseDamage, context.element
            )
            val actualDamage = context.target.takeDamage(normalDmg)
            if (actualDamage > 0) {
                context.eventBus?.publish(DamageDealtEvent(context.caster, context.target, actualDamage, context.element, isCrit))
            }
            // The normal branch leaves secondaryValue unset.
            EffectResult.success(EffectType.EXECUTE_DAMAGE, actualDamage, context.target)
        }
    }
}
