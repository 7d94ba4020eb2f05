/*
 * Holds the cultivation tuning tables and the small lookup helpers that read them. The tables
 * cover attribute and experience caps per realm and stage, and per-realm lifespan, yearly
 * experience, yield and breakthrough requirements. Each lookup falls back to a fixed default when
 * a realm or stage has no entry. Realm and stage order comes from the enums' declaration order,
 * which getNextStage and getRealmIndex depend on. All tables are read-only, and the randomized
 * helpers take an rng lambda that defaults to Math.random, so callers can pass fixed values.
 */
package com.bravalin.insaitjoyball.zhutian.engine.cultivation

import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

object CultivationConstants {

    /**
     * Zero minimums and a null pill mean no requirement; getBreakthroughRequirement returns this
     * all-default instance for realms missing from the table.
     */
    data class BreakthroughRequirement(
        val minInsight: Int = 0,
        val minSpiritStones: Int = 0,
        val requiredPillName: String? = null
    )

    /**
     * Caps rise through the four stages of each realm and keep rising across realms, for example
     * JIN_DAN runs 90 to 160 and then YUAN_YING starts at 180.
     */
    val REALM_STAGE_CAPS: Map<RealmType, Map<RealmStage, Int>> = mapOf(
        RealmType.LIAN_QI to mapOf(
            RealmStage.EARLY to 20, RealmStage.MIDDLE to 25, RealmStage.LATE to 30, RealmStage.PERFECTION to 35
        ),
        RealmType.ZHU_JI to mapOf(
            RealmStage.EARLY to 45, RealmStage.MIDDLE to 55, RealmStage.LATE to 65, RealmStage.PERFECTION to 75
        ),
        RealmType.JIN_DAN to mapOf(
            RealmStage.EARLY to 90, RealmStage.MIDDLE to 110, RealmStage.LATE to 135, RealmStage.PERFECTION to 160
        ),
        RealmType.YUAN_YING to mapOf(
            RealmStage.EARLY to 180, RealmStage.MIDDLE to 220, RealmStage.LATE to 270, RealmStage.PERFECTION to 320
        ),
        RealmType.HUA_SHEN to mapOf(
            RealmStage.EARLY to 360, RealmStage.MIDDLE to 440, RealmStage.LATE to 540, RealmStage.PERFECTION to 640
        ),
        RealmType.LIAN_XU to mapOf(
            RealmStage.EARLY to 720, RealmStage.MIDDLE to 880, RealmStage.LATE to 1080, RealmStage.PERFECTION to 1280
        ),
        RealmType.HE_TI to mapOf(
            RealmStage.EARLY to 1440, RealmStage.MIDDLE to 1760, RealmStage.LATE to 2160, RealmStage.PERFECTION to 2560
        ),
        RealmType.DA_CHENG to mapOf(
            RealmStage.EARLY to 2880, RealmStage.MIDDLE to 3520, RealmStage.LATE to 4320, RealmStage.PERFECTION to 5120
        ),
        RealmType.DU_JIE to mapOf(
            RealmStage.EARLY to 5760, RealmStage.MIDDLE to 7040, RealmStage.LATE to 8640, RealmStage.PERFECTION to 10240
        )
    )

    /**
     * LIAN_QI has no entry, so getLifespanBonus gives 0 for it.
     */
    val LIFESPAN_BONUS: Map<RealmType, Int> = mapOf(
        RealmType.ZHU_JI to 150, RealmType.JIN_DAN to 350, RealmType.YUAN_YING to 800,
        RealmType.HUA_SHEN to 2000, RealmType.LIAN_XU to 5000, RealmType.HE_TI to 12000,
        RealmType.DA_CHENG to 30000, RealmType.DU_JIE to 80000
    )

    /**
     * The LIAN_QI value equals BASE_EXP_PER_YEAR (10), so the fallback in getBaseExpPerYear
     * matches the first realm.
     */
    val BASE_EXP_PER_YEAR_BY_REALM: Map<RealmType, Int> = mapOf(
        RealmType.LIAN_QI to 10, RealmType.ZHU_JI to 18, RealmType.JIN_DAN to 32,
        RealmType.YUAN_YING to 58, RealmType.HUA_SHEN to 105, RealmType.LIAN_XU to 190,
        RealmType.HE_TI to 345, RealmType.DA_CHENG to 625, RealmType.DU_JIE to 1130
    )

    /**
     * Each cap is about the sum of the two before it (100 + 160 = 260, 260 + 420 = 680). The last
     * value, 2040200000, is close to Int.MAX_VALUE (2147483647), so one more term in this sequence
     * would not fit in an Int.
     */
    val REALM_EXP_CAPS: Map<RealmType, Map<RealmStage, Int>> = mapOf(
        RealmType.LIAN_QI to mapOf(RealmStage.EARLY to 100, RealmStage.MIDDLE to 160, RealmStage.LATE to 260, RealmStage.PERFECTION to 420),
        RealmType.ZHU_JI to mapOf(RealmStage.EARLY to 680, RealmStage.MIDDLE to 1100, RealmStage.LATE to 1780, RealmStage.PERFECTION to 2880),
        RealmType.JIN_DAN to mapOf(RealmStage.EARLY to 4660, RealmStage.MIDDLE to 7540, RealmStage.LATE to 12200, RealmStage.PERFECTION to 19740),
        RealmType.YUAN_YING to mapOf(RealmStage.EARLY to 31940, RealmStage.MIDDLE to 51680, RealmStage.LATE to 83620, RealmStage.PERFECTION to 135260),
        RealmType.HUA_SHEN to mapOf(RealmStage.EARLY to 218820, RealmStage.MIDDLE to 354040, RealmStage.LATE to 572780, RealmStage.PERFECTION to 926640),
        RealmType.LIAN_XU to mapOf(RealmStage.EARLY to 1499500, RealmStage.MIDDLE to 2426400, RealmStage.LATE to 3926200, RealmStage.PERFECTION to 6351600),
        RealmType.HE_TI to mapOf(RealmStage.EARLY to 10280200, RealmStage.MIDDLE to 16629800, RealmStage.LATE to 26893000, RealmStage.PERFECTION to 43506600),
        RealmType.DA_CHENG to mapOf(RealmStage.EARLY to 70392800, RealmStage.MIDDLE to 113867000, RealmStage.LATE to 184191000, RealmStage.PERFECTION to 297936000),
        RealmType.DU_JIE to mapOf(RealmStage.EARLY to 482050000, RealmStage.MIDDLE to 779810000, RealmStage.LATE to 1261240000, RealmStage.PERFECTION to 2040200000)
    )

    /**
     * The getYieldRate fallback of 5 equals the LIAN_QI rate.
     */
    val REALM_YIELD_RATES: Map<RealmType, Int> = mapOf(
        RealmType.LIAN_QI to 5, RealmType.ZHU_JI to 12, RealmType.JIN_DAN to 28,
        RealmType.YUAN_YING to 65, RealmType.HUA_SHEN to 150, RealmType.LIAN_XU to 350,
        RealmType.HE_TI to 800, RealmType.DA_CHENG to 1850, RealmType.DU_JIE to 4300
    )

    /**
     * Keys are exact uppercase quality names, so a lookup with different text finds nothing.
     * Values are multipliers from 1.0 up to 2.5.
     */
    val TECHNIQUE_QUALITY_BONUS: Map<String, Double> = mapOf(
        "COMMON" to 1.0, "UNCOMMON" to 1.15, "RARE" to 1.35, "SPIRITUAL" to 1.6, "IMMORTAL" to 2.0, "DIVINE" to 2.5
    )

    /**
     * The arguments are positional, in the order minInsight, minSpiritStones, requiredPillName.
     * The LIAN_QI entry leaves the pill as null.
     */
    val BREAKTHROUGH_REQUIREMENTS: Map<RealmType, BreakthroughRequirement> = mapOf(
        RealmType.LIAN_QI to BreakthroughRequirement(0, 0),
        RealmType.ZHU_JI to BreakthroughRequirement(8, 200, "筑基丹"),
        RealmType.JIN_DAN to BreakthroughRequirement(18, 1200, "金丹引"),
        RealmType.YUAN_YING to BreakthroughRequirement(30, 8000, "元婴露"),
        RealmType.HUA_SHEN to BreakthroughRequirement(42, 50000, "化神丹"),
        RealmType.LIAN_XU to BreakthroughRequirement(55, 300000, "炼虚丹"),
        RealmType.HE_TI to BreakthroughRequirement(68, 1800000, "合体丹"),
        RealmType.DA_CHENG to BreakthroughRequirement(80, 10000000, "大乘丹"),
        RealmType.DU_JIE to BreakthroughRequirement(95, 60000000, "渡劫丹")
    )

    /**
     * Fallback for getBaseExpPerYear when a realm has no table entry.
     */
    const val BASE_EXP_PER_YEAR = 10
    const val ATTRIBUTE_GROWTH_MAJOR_MULTIPLIER = 2
    const val YEAR_DIMINISHING_RATE = 0.03
    const val REALM_DIFFICULTY_RATE = 0.1
    /**
     * Upper and lower bounds of a factor that spans 10% either side of 1.0.
     */
    const val RANDOM_RANGE_HIGH = 1.1
    const val RANDOM_RANGE_LOW = 0.9
    const val DEVIATION_THRESHOLD = 80
    const val DEVIATION_RISK_INCREMENT = 5
    /**
     * For every type, the true entry is exactly 0.2 higher than the false entry.
     */
    val BREAKTHROUGH_BASE_RATES: Map<BreakthroughType, Map<Boolean, Double>> = mapOf(
        BreakthroughType.FORCED to mapOf(true to 0.4, false to 0.2),
        BreakthroughType.NORMAL to mapOf(true to 0.6, false to 0.4),
        BreakthroughType.PERFECT to mapOf(true to 0.8, false to 0.6)
    )
    /**
     * getExpProgressFactor hard-codes these same thresholds and values rather than reading this
     * map, so a change made here alone does not alter its result.
     */
    val EXP_PROGRESS_FACTOR: Map<Double, Double> = mapOf(
        0.6 to 0.6, 0.7 to 0.8, 0.8 to 0.95, 0.9 to 1.1, 1.0 to 1.25
    )
    /**
     * Upper and lower clamp bounds for a breakthrough chance.
     */
    const val BREAKTHROUGH_MAX_CHANCE = 0.95
    const val BREAKTHROUGH_MIN_CHANCE = 0.05
    const val EPIPHANY_BUFF_DURATION_DAYS = 3
    const val EPIPHANY_EXP_MULTIPLIER = 3
    const val EPIPHANY_INSIGHT_MIN = 20
    const val EPIPHANY_INSIGHT_MAX = 80
    const val INNER_DEMON_CHANCE = 0.15
    /**
     * Offline progress counts at most 12 hours, at 0.6 efficiency.
     */
    const val OFFLINE_MAX_HOURS = 12
    const val OFFLINE_EFFICIENCY = 0.6
    /**
     * 60,000 ms is one real minute for each in-game year of retreat.
     */
    const val RETREAT_REAL_TIME_PER_YEAR_MS = 60_000L
    const val HP_REGEN_PER_MINUTE_PERCENT = 0.5
    const val PROGRESS_DIMINISHING_RATE = 0.3
    const val BOTTLENECK_THRESHOLD = 3
    const val BOTTLENECK_EXP_PENALTY = 0.5
    /**
     * Matches 0.6, the lowest threshold in EXP_PROGRESS_FACTOR.
     */
    const val BREAKTHROUGH_EXP_THRESHOLD = 0.6
    const val MAX_COMPREHENSION_INSIGHT = 100

    fun getBreakthroughRequirement(realm: RealmType): BreakthroughRequirement =
        BREAKTHROUGH_REQUIREMENTS[realm] ?: BreakthroughRequirement()

    // Advances to the next stage, or to the first stage of the next realm; null at the very end.
    fun getNextStage(realm: RealmType, stage: RealmStage): Pair<RealmType, RealmStage>? {
        // Because RealmStage.entries is used, the stage order is the enum's declaration order.
        val stages = RealmStage.entries
        val idx = stages.indexOf(stage)
        // Any stage before the last declared one moves up within the same realm, for example
        // MIDDLE becomes LATE.
        if (idx < stages.size - 1) return realm to stages[idx + 1]
        val types = RealmType.entries
        val tidx = types.indexOf(realm)
        // After the last stage, the next realm starts again at EARLY.
        if (tidx < types.size - 1) return types[tidx + 1] to RealmStage.EARLY
        // Reached only from the last stage of the last declared realm.
        return null
    }

    /**
     * A realm without that stage gets the realm's highest cap, and a missing realm gets 100.
     */
    fun getRealmStageAttributeCap(realm: RealmType, stage: RealmStage): Int =
        REALM_STAGE_CAPS[realm]?.get(stage) ?: REALM_STAGE_CAPS[realm]?.values?.maxOrNull() ?: 100

    /**
     * A realm or stage with no table entry gets a cap of 1000.
     */
    fun getExpCap(realm: RealmType, stage: RealmStage): Int =
        REALM_EXP_CAPS[realm]?.get(stage) ?: 1000

    // Keyed by (breakthrough type, minimum loss rate), valued with the maximum loss rate.
    val FAILURE_EXP_LOSS_RATES = mapOf(
        BreakthroughType.FORCED to 0.5 to 0.7,
        BreakthroughType.NORMAL to 0.3 to 0.5,
        BreakthroughType.PERFECT to 0.2 to 0.3
    )

    /**
     * Names the same seven sources, in the same order, as the parameters of
     * calculateTotalMultiplier. Each starts at the neutral value 1.0.
     */
    val MULTIPLIER_SOURCES: List<Pair<String, Double>> = listOf(
        "technique" to 1.0, "cave_fengshui" to 1.0, "pill_buff" to 1.0,
        "destiny" to 1.0, "formation" to 1.0, "artifact_spirit" to 1.0, "spirit_beast" to 1.0
    )

    /**
     * The factors multiply, so technique 1.35 and formation 1.2 give 1.62. Any factor of 0 makes
     * the total 0.
     */
    fun calculateTotalMultiplier(
        techniqueBonus: Double = 1.0,
        caveFengShui: Double = 1.0,
        pillBuff: Double = 1.0,
        destiny: Double = 1.0,
        formation: Double = 1.0,
        artifactSpirit: Double = 1.0,
        spiritBeast: Double = 1.0
    ): Double = techniqueBonus * caveFengShui * pillBuff * destiny * formation * artifactSpirit * spiritBeast

    fun getBaseExpPerYear(realm: RealmType): Int =
        BASE_EXP_PER_YEAR_BY_REALM[realm] ?: BASE_EXP_PER_YEAR

    fun getYieldRate(realm: RealmType): Int = REALM_YIELD_RATES[realm] ?: 5

    fun getLifespanBonus(realm: RealmType): Int = LIFESPAN_BONUS[realm] ?: 0

    /**
     * Gives a zero-based position in declaration order.
     */
    fun getRealmIndex(realm: RealmType): Int = RealmType.entries.indexOf(realm)

    /**
     * Each threshold is an inclusive lower bound. For example, 0.85 gives 0.95, and anything below
     * 0.7, negatives included, gives 0.6.
     */
    fun getExpProgressFactor(expPercent: Double): Double = when {
        expPercent >= 1.0 -> 1.25
        expPercent >= 0.9 -> 1.1
        expPercent >= 0.8 -> 0.95
        expPercent >= 0.7 -> 0.8
        else -> 0.6
    }

    /**
     * These ranges repeat FAILURE_EXP_LOSS_RATES in code. With rng in [0, 1), FORCED yields [0.5,
     * 0.7), NORMAL yields [0.3, 0.5) and PERFECT yields [0.2, 0.3).
     */
    fun getFailureExpLossRate(type: BreakthroughType, rng: () -> Double = { Math.random() }): Double =
        when (type) {
            BreakthroughType.FORCED -> 0.5 + rng() * 0.2
            BreakthroughType.NORMAL -> 0.3 + rng() * 0.2
            BreakthroughType.PERFECT -> 0.2 + rng() * 0.1
        }

    /**
     * A forced success costs 10 insight, while normal and perfect successes add 5 and 15.
     */
    fun getSuccessInsightChange(type: BreakthroughType): Int =
        when (type) {
            BreakthroughType.FORCED -> -10
            BreakthroughType.NORMAL -> 5
            BreakthroughType.PERFECT -> 15
        }

    /**
     * With rng in [0, 1), the truncated term is 0 to 9, so the result runs from -10 to -19. An rng
     * that returns exactly 1.0 gives -20.
     */
    fun getFailureInsightLoss(rng: () -> Double = { Math.random() }): Int =
        -(10 + (rng() * 10).toInt())
}
