/*
 * Turns a stat spec of base, per-quality scale and coefficient into a number. calculate adds scale
 * times the quality multiplier to base, then multiplies by the coefficient and the realm
 * multiplier; both lookup tables live in the companion object. The companion also offers
 * applyVariance, so callers compute a value first and then randomize it.
 */
package com.bravalin.insaitjoyball.zhutian.engine.util

import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 可扩展数值系统
 *
 * 核心公式: baseValue = base + (scale * qualityMultiplier)
 */
data class ScalableValue(
    val base: Double,              // 基础值
    val scale: Double = 0.0,       // 品阶倍数 (每级的增量)
    val coefficient: Double = 1.0  // 系数
) {
    companion object {
        /**
         * 品阶倍率
         */
        fun qualityMultiplier(quality: Quality): Double = when (quality) {
            Quality.COMMON  -> 1.0
            Quality.SPIRIT  -> 1.5
            Quality.MYSTIC  -> 2.5
            Quality.TRUE    -> 4.0
            Quality.EARTH   -> 7.0
            Quality.HEAVEN  -> 12.0
            Quality.IMMORTAL -> 20.0
            Quality.DIVINE  -> 35.0
        }

        /**
         * 境界倍率
         */
        fun realmMultiplier(realm: RealmType): Double = when (realm) {
            RealmType.LIAN_QI  -> 1.0
            RealmType.ZHU_JI   -> 1.5
            RealmType.JIN_DAN  -> 2.5
            RealmType.YUAN_YING -> 4.0
            RealmType.HUA_SHEN -> 7.0
            RealmType.LIAN_XU  -> 12.0
            RealmType.HE_TI    -> 20.0
            RealmType.DA_CHENG -> 35.0
            RealmType.DU_JIE   -> 50.0
        }

        /**
         * 带随机波动的计算
         * @param value 原始计算值
         * @param minRatio 最小波动比例 (默认 0.7)
         * @param maxRatio 最大波动比例 (默认 1.5)
         * @return 波动后的值
         */
        fun applyVariance(value: Double, minRatio: Double = 0.7, maxRatio: Double = 1.5): Double {
            // Math.random() is in [0, 1), so ratio falls in [minRatio, maxRatio). With the
            // defaults, a value of 100 comes out between 70 and just under 150.
            val ratio = minRatio + Math.random() * (maxRatio - minRatio)
            return value * ratio
        }

        /**
         * 带波动的计算 (Int 版本)
         */
        fun applyVarianceInt(value: Double, minRatio: Double = 0.7, maxRatio: Double = 1.5): Int {
            // toInt truncates toward zero, so 149.9 becomes 149.
            return applyVariance(value, minRatio, maxRatio).toInt()
        }
    }

    /**
     * 计算最终值
     * finalValue = (base + scale * qualityMultiplier) * coefficient * realmMultiplier
     */
    fun calculate(quality: Quality, realm: RealmType): Double {
        val qualityMult = qualityMultiplier(quality)
        val realmMult = realmMultiplier(realm)
        // With base 10, scale 2, coefficient 1, MYSTIC and JIN_DAN, this is (10 + 2 × 2.5) × 1 ×
        // 2.5 = 37.5.
        return (base + scale * qualityMult) * coefficient * realmMult
    }

    /**
     * 计算并返回 Int 值
     */
    fun calculateInt(quality: Quality, realm: RealmType): Int {
        // Truncates rather than rounds, so 37.5 yields 37.
        return calculate(quality, realm).toInt()
    }
}
