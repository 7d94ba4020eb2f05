/*
 * Converts a cultivator's realm, realm stage and elapsed hours into a spirit-stone yield, and
 * prices material and skill templates from fixed multiplier tables. The only state is the constant
 * lookup maps, so calls need no order, and calculateRecyclePrice builds on calculateMarketPrice.
 */
package com.bravalin.insaitjoyball.zhutian.engine.resource

import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.preset.MaterialPool
import com.bravalin.insaitjoyball.zhutian.preset.SkillPool

class ResourceEngine {

    /**
     * Base yield per realm before the stage multiplier is applied; realms missing from this map
     * fall back to 100.
     */
    private val realmYieldRates = mapOf(
        RealmType.LIAN_QI to 100,
        RealmType.ZHU_JI to 200,
        RealmType.JIN_DAN to 400,
        RealmType.YUAN_YING to 800,
        RealmType.HUA_SHEN to 1600,
        RealmType.LIAN_XU to 3200,
        RealmType.HE_TI to 4800,
        RealmType.DA_CHENG to 6400,
        RealmType.DU_JIE to 12800
    )

    /**
     * Price factor per quality, shared by material market pricing and calculateQualityPrice.
     */
    private val qualityPriceMultipliers = mapOf(
        Quality.COMMON to 1.0,
        Quality.SPIRIT to 3.0,
        Quality.MYSTIC to 10.0,
        Quality.TRUE to 30.0,
        Quality.EARTH to 100.0,
        Quality.HEAVEN to 500.0,
        Quality.IMMORTAL to 2000.0,
        Quality.DIVINE to 10000.0
    )

    /**
     * Doubles at each grade step, so a DIVINE_HIGH skill is priced at 100 × 131072 = 13,107,200.
     */
    private val gradePriceMultipliers = mapOf(
        SkillGrade.YELLOW_LOW to 1.0,
        SkillGrade.YELLOW_MID to 2.0,
        SkillGrade.YELLOW_HIGH to 4.0,
        SkillGrade.MYSTIC_LOW to 8.0,
        SkillGrade.MYSTIC_MID to 16.0,
        SkillGrade.MYSTIC_HIGH to 32.0,
        SkillGrade.EARTH_LOW to 64.0,
        SkillGrade.EARTH_MID to 128.0,
        SkillGrade.EARTH_HIGH to 256.0,
        SkillGrade.HEAVEN_LOW to 512.0,
        SkillGrade.HEAVEN_MID to 1024.0,
        SkillGrade.HEAVEN_HIGH to 2048.0,
        SkillGrade.IMMORTAL_LOW to 4096.0,
        SkillGrade.IMMORTAL_MID to 8192.0,
        SkillGrade.IMMORTAL_HIGH to 16384.0,
        SkillGrade.DIVINE_LOW to 32768.0,
        SkillGrade.DIVINE_MID to 65536.0,
        SkillGrade.DIVINE_HIGH to 131072.0
    )

    private val baseSpiritStonePerHour = 10

    fun calculateYield(cultivator: Cultivator, hoursElapsed: Long): Int {
        val baseRate = realmYieldRates[cultivator.realm] ?: 100
        val stageMultiplier = when (cultivator.realmStage) {
            "初期" -> 1.0
            "中期" -> 1.2
            "后期" -> 1.5
            "圆满" -> 2.0
            else -> 1.0
        }
        // Example: JIN_DAN (400) at stage 中期 (1.2) over 3 hours gives 400 × 1.2 × 3 × 10 / 100 =
        // 144; toInt truncates toward zero and clamps at Int.MAX_VALUE.
        val yieldAmount = (baseRate * stageMultiplier * hoursElapsed * baseSpiritStonePerHour / 100.0).toInt()
        // Zero or negative hours still pay out 1.
        return yieldAmount.coerceAtLeast(1)
    }

    fun calculateMarketPrice(item: Any): Int {
        return when (item) {
            is MaterialPool.MaterialTemplate -> {
                val qualityMul = qualityPriceMultipliers[item.rank] ?: 1.0
                (50 * qualityMul).toInt()
            }
            is SkillPool.SkillTemplate -> {
                val gradeMul = gradePriceMultipliers[item.grade] ?: 1.0
                (100 * gradeMul).toInt()
            }
            else -> 10
        }
    }

    fun calculateRecyclePrice(item: Any): Int {
        // Recycling pays 30% of the market price, truncated, but never below 1, so a COMMON
        // material (50) returns 15.
        return (calculateMarketPrice(item) * 0.3).toInt().coerceAtLeast(1)
    }

    fun calculateQualityPrice(quality: Quality, base: Int): Int {
        val multiplier = qualityPriceMultipliers[quality] ?: 1.0
        // Unlike the recycle price, no minimum applies here, so a base of 0 yields 0.
        return (base * multiplier).toInt()
    }
}
