/*
 * Holds the game's economy constants and formulas: daily caps, per-realm costs, task and event
 * rewards, boss health and damage, market prices and offline income. Every function is pure and
 * keeps no state, so callers may call them in any order. The per-realm tables use an exhaustive
 * when over RealmType, and many other formulas grow linearly with realm.order.
 * offlineYieldBreakdown builds on offlineYieldStones and offlineYieldExp, adding sect, artifact
 * and fate income scaled by hours with integer division.
 */
package com.bravalin.insaitjoyball.zhutian.config

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import kotlin.math.abs
import kotlin.math.pow

/**
 * 离线收益与各模块单位经济公式。
 */
object OfflineBalance {

    /** 每日地图事件次数 */
    const val DAILY_MAP_EVENTS: Int = 15

    const val DAILY_DUNGEON_LIMIT: Int = 8

    const val DAILY_BOSS_ATTEMPTS: Int = 6

    const val DAILY_SECT_DISPATCHES: Int = 3
    const val DAILY_SECT_SMALL_CONTRIBUTES: Int = 5
    const val DAILY_SECT_BIG_CONTRIBUTES: Int = 2

    const val MANUAL_DRAW_COST: Int = 500

    /** 每日闭关次数上限，随境界提升 */
    fun dailyRetreatLimit(realm: RealmType): Int = when (realm) {
        // The when has no else branch, so it must cover every RealmType value, and a new realm
        // needs a branch here and in the other realm tables.
        RealmType.LIAN_QI -> 8
        RealmType.ZHU_JI -> 10
        RealmType.JIN_DAN -> 12
        RealmType.YUAN_YING -> 15
        RealmType.HUA_SHEN -> 18
        RealmType.LIAN_XU -> 20
        RealmType.HE_TI -> 22
        RealmType.DA_CHENG -> 25
        RealmType.DU_JIE -> 30
    }

    const val FATE_RESHAPE_DAILY_TRIES: Int = 3

    fun fateReshapeCost(realm: RealmType): Int = when (realm) {
        RealmType.LIAN_QI -> 500
        RealmType.ZHU_JI -> 1_500
        RealmType.JIN_DAN -> 5_000
        RealmType.YUAN_YING -> 18_000
        RealmType.HUA_SHEN -> 60_000
        RealmType.LIAN_XU -> 180_000
        RealmType.HE_TI -> 500_000
        RealmType.DA_CHENG -> 1_500_000
        RealmType.DU_JIE -> 4_000_000
    }

    /** 从当前境界突破所需消耗 */
    fun breakthroughCost(fromRealm: RealmType): Long = when (fromRealm) {
        RealmType.LIAN_QI -> 500L
        RealmType.ZHU_JI -> 3_000L
        RealmType.JIN_DAN -> 15_000L
        RealmType.YUAN_YING -> 80_000L
        RealmType.HUA_SHEN -> 300_000L
        RealmType.LIAN_XU -> 800_000L
        RealmType.HE_TI -> 2_000_000L
        RealmType.DA_CHENG -> 5_000_000L
        RealmType.DU_JIE -> 15_000_000L
    }

    /** 离线每 24h 产出基准 */
    fun offlineYieldStones(realm: RealmType): Int = 80 + realm.order * 55

    /**
     * Exp is always five times the stones; for a realm of order 2 that is 190 stones and 950 exp
     * per 24 hours.
     */
    fun offlineYieldExp(realm: RealmType): Int = offlineYieldStones(realm) * 5

    /** 每日任务：每条基础灵石 */
    fun dailyTaskBaseStones(realm: RealmType): Int = 90 + realm.order * 40

    /** 周常任务：每条基础灵石 */
    fun weeklyTaskBaseStones(realm: RealmType): Int = 620 + realm.order * 220

    /**
     * The seed remainder adds 0 to 159 for a non-negative seed but can subtract up to 159 for a
     * negative one; order 1 with seed 200 gives 90 + 50 + 40 = 180.
     */
    fun mapEventStones(realm: RealmType, seed: Int): Int = 90 + realm.order * 50 + (seed % 160)

    fun mapEventExp(realm: RealmType, seed: Int): Int = 45 + realm.order * 32 + (seed % 100)

    /** 世界Boss奖励灵石（按序号指数递增，不低于 950） */
    fun worldBossRewardStones(realmIndex: Int): Int =
        (950 * 3.2.pow(realmIndex)).toInt().coerceAtLeast(950)

    /** 活跃度档位奖励：门槛 20/40/60/80，其余门槛取最高档 */
    fun activityTierReward(threshold: Int): Pair<Int, Int> = when (threshold) {
        // Thresholds match only exactly, so 50 or 100 both fall to the else branch and get the
        // highest pair.
        20 -> 120 to 60
        40 -> 260 to 130
        60 -> 520 to 260
        80 -> 860 to 430
        else -> 1_200 to 600
    }

    /** 周常：灵石 + 修为（修为为灵石的一半） */
    fun weeklyTaskReward(realm: RealmType, weight: Int): Pair<Int, Int> {
        // For order 1 and weight 2 this is 840 + 2 × 205 = 1,250 stones and 625 exp.
        val s = weeklyTaskBaseStones(realm) + weight * (160 + realm.order * 45)
        return s to (s / 2)
    }

    fun dailyTaskReward(realm: RealmType, weight: Int): Pair<Int, Int> {
        // For order 1 and weight 2 this is 130 + 2 × 60 = 250 stones and 125 exp, since the exp
        // half truncates.
        val s = dailyTaskBaseStones(realm) + weight * (45 + realm.order * 15)
        return s to (s / 2)
    }

    fun bossHp(realm: RealmType, dayIndex: Int): Long {
        val base = when (realm) {
            RealmType.LIAN_QI -> 42_000L
            RealmType.ZHU_JI -> 92_000L
            RealmType.JIN_DAN -> 186_000L
            RealmType.YUAN_YING -> 380_000L
            RealmType.HUA_SHEN -> 780_000L
            RealmType.LIAN_XU -> 1_600_000L
            RealmType.HE_TI -> 3_200_000L
            RealmType.DA_CHENG -> 6_500_000L
            RealmType.DU_JIE -> 13_000_000L
        }
        // Day 1 uses the base value, and each later day adds 2%; LIAN_QI on day 11 has 42,000 ×
        // 1.2 = 50,400 HP.
        return (base * (1.0 + (dayIndex - 1) * 0.02)).toLong()
    }

    fun dungeonReward(realm: RealmType, rating: String): Map<String, Long> {
        val base = when (realm) {
            RealmType.LIAN_QI -> 100L
            RealmType.ZHU_JI -> 300L
            RealmType.JIN_DAN -> 800L
            RealmType.YUAN_YING -> 2_000L
            RealmType.HUA_SHEN -> 5_000L
            RealmType.LIAN_XU -> 12_000L
            RealmType.HE_TI -> 28_000L
            RealmType.DA_CHENG -> 65_000L
            RealmType.DU_JIE -> 150_000L
        }
        // Any rating other than exactly "S", "A" or "B", including lowercase letters, uses the 1.0
        // multiplier.
        val mult = when (rating) {
            "A" -> 2.0
            "B" -> 1.5
            "S" -> 3.0
            else -> 1.0
        }
        // Exp is twice the stones; JIN_DAN with rating A gives 1,600 stones and 3,200 exp.
        return mapOf("spiritStones" to (base * mult).toLong(), "cultivationExp" to (base * 2 * mult).toLong())
    }

    fun marketPrice(basePrice: Long, daySeed: Long): Long {
        // The abs of the remainder is 0 to 69 for any sign, so the factor is 0.65 to 1.34; base
        // 1,000 with seed 100 gives 950, and the result never falls below 1.
        val factor = 0.65 + (abs(daySeed % 70) / 100.0)
        return (basePrice * factor).toLong().coerceAtLeast(1L)
    }

    /**
     * Each bonus is truncated on its own before summing; basePower 1,000, equipment 2,000, level
     * 5, fate 10, sect 2 gives 1,000 + 300 + 150 + 100 + 40 = 1,590.
     */
    fun bossDamage(
        basePower: Long,
        equipmentScore: Long,
        gongFaLevel: Int,
        fateBonus: Double,
        sectLevel: Int,
    ): Long = basePower +
        (equipmentScore * 0.15).toLong() +
        (gongFaLevel * basePower * 0.03).toLong() +
        (basePower * fateBonus / 100.0).toLong() +
        (sectLevel * basePower * 0.02).toLong()

    /**
     * Ranks of zero or below, and ranks past 50, earn nothing; the branches are checked top-down,
     * so rank 1 is matched before the rank ≤ 3 branch.
     */
    fun rankingActivityBonus(rank: Int): Int = when {
        rank <= 0 -> 0
        rank == 1 -> 20
        rank <= 3 -> 15
        rank <= 10 -> 10
        rank <= 50 -> 5
        else -> 0
    }

    /**
     * Truncates toward zero, so 5 gives 2.
     */
    fun sectContributionExp(amount: Int): Int = (amount * 0.5).toInt()

    /**
     * 按离线时长折算离线收益分项：洞府 / 宗门 / 法宝 / 命格。
     * [offlineHours] 为离线小时数，负数按 0 计。
     */
    fun offlineYieldBreakdown(
        realm: RealmType,
        offlineHours: Int,
        sectBuildingLevel: Int = 0,
        hasArtifact: Boolean = false,
    ): List<OfflineYieldBreakdown> {
        // Negative hours count as 0, and at 0 hours every amount below is 0, so the list comes
        // back empty.
        val h = offlineHours.coerceAtLeast(0)
        val list = mutableListOf<OfflineYieldBreakdown>()

        // 洞府基础灵脉收益
        val baseS = offlineYieldStones(realm) * h / 24
        // Multiplying before dividing by 24 keeps part days; 12 hours at order 2 gives 95 stones
        // and 475 exp.
        val baseE = offlineYieldExp(realm) * h / 24
        if (baseS > 0 || baseE > 0) list += OfflineYieldBreakdown("洞府灵脉", baseS, baseE, "🏠")

        // 宗门建筑收益
        if (sectBuildingLevel > 0) {
            // At level 2 over 12 hours, this gives 30 stones and 20 exp here, 40 exp for drill and
            // 50 for the third entry.
            val spirS = sectBuildingLevel * 30 * h / 24
            val spirE = sectBuildingLevel * 20 * h / 24
            if (spirS > 0) list += OfflineYieldBreakdown("宗门药园", spirS, spirE, "🌿")
            val drillE = sectBuildingLevel * 40 * h / 24
            if (drillE > 0) list += OfflineYieldBreakdown("演武场", 0, drillE, "⚔️")
            val trialS = sectBuildingLevel * 50 * h / 24
            // trialS is passed as the exp argument, so this entry carries 0 stones.
            if (trialS > 0) list += OfflineYieldBreakdown("藏经阁", 0, trialS, "📖")
        }

        // 法宝灵蕴
        if (hasArtifact) {
            // At order 2 over 24 hours this adds 60 stones and no exp.
            val artS = (30 + realm.order * 15) * h / 24
            if (artS > 0) list += OfflineYieldBreakdown("法宝灵蕴", artS, 0, "💎")
        }

        // 命格福泽（每 6 小时一档，最多 3 档）
        val blessH = (h / 6).coerceAtMost(3)
        // One step per full 6 hours, capped at 3; 5 hours gives nothing, and 18 hours or more
        // gives 30 stones and 15 exp.
        val fateS = blessH * 10
        if (fateS > 0) list += OfflineYieldBreakdown("命格福泽", fateS, fateS / 2, "🔮")

        // Entries keep a fixed order: cave, sect buildings, artifact, then fate.
        return list
    }

    /**
     * One row of offline income, with a display label, stone and exp amounts and an emoji icon.
     */
    data class OfflineYieldBreakdown(val source: String, val spiritStones: Int, val exp: Int, val icon: String)
}
