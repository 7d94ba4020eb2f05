/*
 * Removes buffs from the target whose tag matches the tag param, which defaults to debuff, and
 * reports how many it removed.
 */
package com.bravalin.insaitjoyball.zhutian.engine.effect

import com.bravalin.insaitjoyball.zhutian.data.model.EffectType

/**
 * 驱散效果 (Dispel Effect)
 * 按 Tag 移除目标的 Buff/Debuff
 */
class DispelEffectHandler : IEffectHandler {

    override fun supportedTypes() = listOf(EffectType.DISPEL)

    override fun handle(context: EffectContext): EffectResult {
        val params = context.effectConfig.params
        val count = params.getInt("count", 1)
        val tag = params.getString("tag", "debuff")
        // A perfect effect doubles the cap: count 2 removes up to 4 matching buffs, and fewer
        // matches remove fewer.
        val perfectMultiplier = if (context.effectConfig.isPerfect) 2 else 1
        val actualCount = count * perfectMultiplier

        val buffs = context.target.buffs.getBuffsByTag(tag).take(actualCount)
        var removed = 0
        buffs.forEach { buff ->
            context.target.buffs.removeBuff(buff.id)
            removed++
        }

        return EffectResult.success(EffectType.DISPEL, removed, context.target)
    }
}
