/*
 * Records the outcome of running one effect: whether it took hold, a main and a second amount, and
 * the battle Unit it acted on, which is the imported battle type, not kotlin.Unit.
 */
package com.bravalin.insaitjoyball.zhutian.engine.effect

import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit

/**
 * 效果执行结果
 */
data class EffectResult(
    val success: Boolean,
    val effectType: EffectType,
    val value: Int = 0,         // 效果数值
    val secondaryValue: Int = 0, // 次要数值
    val appliedTo: Unit? = null  // 作用目标
) {
    companion object {
        fun empty(effectType: EffectType) = EffectResult(
            success = false,
            effectType = effectType
        )

        /**
         * Sets only the main value; secondaryValue stays 0, so results that need it must use the
         * constructor.
         */
        fun success(
            effectType: EffectType,
            value: Int = 0,
            appliedTo: Unit? = null
        ) = EffectResult(
            success = true,
            effectType = effectType,
            value = value,
            appliedTo = appliedTo
        )
    }
}
