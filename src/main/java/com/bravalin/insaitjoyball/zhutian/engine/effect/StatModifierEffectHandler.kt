/*
 * Adds a perfect-scaled value to one attribute of the target. STAT_MODIFIER and
 * CONSUME_STAT_MODIFIER go down the same branch and read the attribute name from the params.
 * DAMAGE_REDUCTION and MODIFY_HIT_RATE each write a fixed attribute and default their value to
 * 0.1. Each successful result reports an integer view of what was added. The two fractional kinds
 * are scaled by 100 first. Unknown types and unknown attribute names give an empty result.
 */
package com.bravalin.insaitjoyball.zhutian.engine.effect

import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.engine.battle.AttributeType

/**
 * 属性修改效果
 */
class StatModifierEffectHandler : IEffectHandler {

    override fun supportedTypes(): List<EffectType> {
        return listOf(EffectType.STAT_MODIFIER, EffectType.CONSUME_STAT_MODIFIER, EffectType.DAMAGE_REDUCTION, EffectType.MODIFY_HIT_RATE)
    }

    override fun handle(context: EffectContext): EffectResult {
        val params = context.effectConfig.params
        // 完美判定：属性/命中效果1.2倍
        val perfectBonus = if (context.effectConfig.isPerfect) 1.2 else 1.0

        return when (context.effectConfig.type) {
            EffectType.STAT_MODIFIER, EffectType.CONSUME_STAT_MODIFIER -> {
                // 优先读取attribute参数，为空时读取stat参数
                val attrName = params.getString("attribute")
                    .ifEmpty { params.getString("stat") }

                // "value" is read here without an explicit default. Perfect judgement multiplies
                // it by 1.2.
                val modifyValue = params.getDouble("value") * perfectBonus
                val resolvedStat = try {
                    // valueOf needs an exact, case-sensitive match with an AttributeType constant
                    // name. On a miss, the method returns before any attribute changes.
                    AttributeType.valueOf(attrName)
                } catch (e: IllegalArgumentException) {
                    // 属性名称无法解析，返回空结果，避免静默操作错误属性
                    return EffectResult.empty(context.effectConfig.type)
                }

                // The reported value is modifyValue truncated by toInt, so 0.5 reports as 0 and
                // -0.5 as 0.
                context.target.attributes.addValue(resolvedStat, modifyValue)

                // secondaryValue carries the attribute's ordinal, so reordering AttributeType changes
                // what callers receive.
                EffectResult.success(context.effectConfig.type, modifyValue.toInt(), context.target)
                    .copy(secondaryValue = resolvedStat.ordinal)
            }
            EffectType.DAMAGE_REDUCTION -> {
                // 伤害减免：写入AttributeType.DAMAGE_REDUCTION，减免率为0~1小数
                val reductionRate = params.getDouble("value", 0.1) * perfectBonus
                context.target.attributes.addValue(AttributeType.DAMAGE_REDUCTION, reductionRate)

                // For example, 0.1 with perfect gives 0.12, which reports as 12.
                EffectResult.success(EffectType.DAMAGE_REDUCTION, (reductionRate * 100).toInt(), context.target)
            }
            EffectType.MODIFY_HIT_RATE -> {
                // 命中率修改：写入AttributeType.HIT_RATE
                // 约定：value为小数，例如value=0.1代表+10%命中率
                val hitBonus = params.getDouble("value", 0.1) * perfectBonus
                context.target.attributes.addValue(AttributeType.HIT_RATE, hitBonus)

                // For example, the default 0.1 without perfect adds 0.1 and reports as 10.
                EffectResult.success(EffectType.MODIFY_HIT_RATE, (hitBonus * 100).toInt(), context.target)
            }
            else -> EffectResult.empty(context.effectConfig.type)
        }
    }
}
