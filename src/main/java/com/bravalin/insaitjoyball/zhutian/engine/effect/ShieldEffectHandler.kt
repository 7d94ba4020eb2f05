/*
 * Gives the target a shield buff. The buff has a single stack and the tag status.buff.shield. It
 * also records the caster's id and holds the effect config itself as its effect, rather than the
 * computed shield number. After adding the buff, the handler publishes a BuffAppliedEvent and
 * returns the perfect-adjusted amount. That amount appears only in the result.
 */
package com.bravalin.insaitjoyball.zhutian.engine.effect

import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.engine.battle.BuffAppliedEvent
import com.bravalin.insaitjoyball.zhutian.engine.battle.BuffInstance
import com.bravalin.insaitjoyball.zhutian.engine.battle.GameplayTagContainer

/**
 * 护盾效果
 */
class ShieldEffectHandler : IEffectHandler {

    override fun supportedTypes(): List<EffectType> {
        return listOf(EffectType.SHIELD)
    }

    override fun handle(context: EffectContext): EffectResult {
        val params = context.effectConfig.params
        val shieldValue = params.getInt("amount")
        val shieldDuration = params.getInt("duration", 1)

        // 完美判定：护盾值提升
        val perfectBonus = if (context.effectConfig.isPerfect) 1.2 else 1.0
        // For example, amount 50 with perfect gives 60. toInt truncates any fraction.
        val actualShieldValue = (shieldValue * perfectBonus).toInt()

        // 护盾加到目标Buff
        val shieldTags = GameplayTagContainer()
        shieldTags.addTag("status.buff.shield")
        // remainingDuration comes from duration, which defaults to one round.
        val shieldBuff = BuffInstance(
            id = "shield_${System.currentTimeMillis()}",
            templateId = "shield",
            name = "护盾",
            stacks = 1,
            maxStacks = 1,
            remainingDuration = shieldDuration,
            tags = shieldTags,
            effects = listOf(context.effectConfig),
            sourceUnitId = context.caster.id
        )
        // The buff id is built from the current time in milliseconds, with "shield_" as a prefix.
        context.target.buffs.addBuff(shieldBuff)

        // value 字段传递完美判定调整后的护盾值，供上层判断
        val result = EffectResult.success(EffectType.SHIELD, actualShieldValue, context.target)

        // The event goes out after addBuff, so listeners already find the buff on the target.
        context.eventBus?.publish(BuffAppliedEvent(context.caster, context.target, "shield"))

        return result
    }
}
