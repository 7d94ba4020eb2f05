/*
 * Runs a cultivator's progression as functions over CultivatorData that return modified copies or
 * derived values rather than changing their argument. A retreat starts with startRetreat, which
 * stamps wall-clock start and end times and a year count. completeRetreat then feeds that count
 * into performCultivation and clears the three retreat fields. performCultivation adds experience
 * and insight, capped by expCap and 100, ages the cultivator and reports whether a breakthrough
 * may be tried. attemptBreakthrough checks the same gates as getBreakthroughBlockReason, rolls
 * against calculateBreakthroughChance, and then either advances realm and stage or applies losses
 * and failure counters. All randomness comes through the injected rng, so a fixed sequence makes
 * results repeatable.
 */
package com.bravalin.insaitjoyball.zhutian.engine.cultivation

import kotlin.math.log10
import kotlin.math.max
import kotlin.math.pow

/**
 * 修仙核心引擎
 * 处理修炼、突破、经验计算、感悟生成的核心逻辑
 *
 * 设计原则：
 * 1. 经验差值为正：cultivationExp 不会倒退，除非突破失败
 * 2. 突破成功后属性基于悟性提升
 * 3. 所有数值在分阶上限内，不会超出
 */
class CultivationEngine {

    // ==================== 闭关修炼 ====================

    /**
     * 执行闭关修炼
     * @param cultivator 当前修仙者数据
     * @param years 闭关年数
     * @param bonuses 加成数据（功法、灵根等）
     * @return 修炼后的修仙者数据 + 修炼总结 + 闭关流水
     *
     * 约束：
     * - 经验只增不减（除突破失败）
     * - 寿元不够时，修炼到寿元耗尽为止
     */
    fun performCultivation(
        cultivator: CultivatorData,
        years: Int,
        bonuses: CultivationBonuses = CultivationBonuses(),
        rng: () -> Double = { Math.random() }
    ): CultivationResult {
        // Insight, bottleneck, inner demon and epiphany buff are all read from this one snapshot,
        // so changes made later in this call do not feed back into the experience computed for it.
        val progress = cultivator.cultivationProgress
        val oldExp = progress.cultivationExp
        val expCap = progress.expCap
        // Years of life left. Zero or less takes the early return below. Otherwise a request is
        // cut down to this amount: asking for 10 years with 4 left cultivates for 4.
        val remainingLifespan = cultivator.lifespan - cultivator.age

        // 寿元已尽，无法修炼
        if (remainingLifespan <= 0) {
            // Returns the cultivator with the same experience, a zero-year record and
            // lifespanDepleted set, so callers can show the outcome without a separate check; no
            // rng value is drawn on this path.
            return CultivationResult(
                cultivator = cultivator.copy(
                    cultivationProgress = progress.copy(cultivationExp = oldExp)
                ),
                summary = CultivationSummary(
                    expGained = 0, expBefore = oldExp, expAfter = oldExp,
                    insightGained = 0, epiphanyTriggered = false,
                    bottleneckEntered = false, canBreakthrough = false,
                    progress = calculateExpProgress(cultivator),
                    lifespanDepleted = true
                ),
                record = RetreatRecord(
                    realm = cultivator.realm, realmStage = cultivator.realmStage,
                    years = 0, success = false,
                    chance = 0.0, roll = 0.0,
                    expGained = 0, expBefore = oldExp, expAfter = oldExp,
                    insightGained = 0, epiphanyTriggered = false
                )
            )
        }

        // 实际可修炼年数（不超过剩余寿元）
        val actualYears = minOf(years, remainingLifespan)

        // 计算经验收益
        val expResult = calculateCultivationExpInternal(cultivator, actualYears, bonuses, rng)
        // The internal calculation consumes rng first: the random multiplier, the epiphany roll
        // and, on an epiphany, the insight amount. The inner-demon roll further down comes after
        // these, which matters when a fixed rng sequence is supplied. The gain also reflects any
        // epiphany buff still active from an earlier retreat.
        val gainedExp = expResult.expGained
        val epiphanyTriggered = expResult.epiphanyTriggered
        val gainedInsight = expResult.insightGained

        // 计算新经验（只增不减，不超上限）
        val newExp = minOf(oldExp + gainedExp, expCap)

        // 感悟值更新
        val currentInsight = progress.comprehensionInsight
        // Stored insight is capped at 100, but the summary and record report the uncapped gain.
        // With 90 insight and 25 gained, the stored value becomes 100 while insightGained still
        // shows 25.
        val newInsight = minOf(currentInsight + gainedInsight, 100)

        // 瓶颈状态：突破失败3次触发
        val rawBreakthroughFailures = progress.breakthroughFailures
        // True only on the call where three or more stored failures first switch the bottleneck
        // on; it drives bottleneckEntered in the summary, while bottleneckState stays set once on.
        val bottleneckTriggered = rawBreakthroughFailures >= 3 && !progress.bottleneckState
        val bottleneckState = progress.bottleneckState || bottleneckTriggered

        // 心魔状态
        val rawInnerDemon = progress.innerDemon
        val rawDeviationRisk = progress.deviationRisk
        // While in a bottleneck without an inner demon, each retreat has a 15% chance to add one;
        // once set it stays until a successful breakthrough clears it, and no rng is drawn when
        // the condition is false.
        val newInnerDemon = if (bottleneckState && !rawInnerDemon) {
            rng() < 0.15
        } else {
            rawInnerDemon
        }

        // 顿悟临时BUFF到期时间（3天后失效）
        val epiphanyBuffExpiresAt = if (epiphanyTriggered) {
            // The buff is stamped from the wall clock rather than game years and lasts 259,200,000
            // ms; later cultivation calls multiply their gains by 1.5 until it expires. Without a
            // new epiphany, the earlier expiry is kept.
            System.currentTimeMillis() + 3L * 24 * 60 * 60 * 1000  // 3天
        } else {
            null
        }

        // 构建新修炼进度
        val newProgress = progress.copy(
            cultivationExp = newExp,
            comprehensionInsight = newInsight,
            bottleneckState = bottleneckState,
            innerDemon = newInnerDemon,
            deviationRisk = rawDeviationRisk,
            epiphanyBuffExpiresAt = epiphanyBuffExpiresAt ?: progress.epiphanyBuffExpiresAt
        )

        // Age and total closed-door years both advance by the years actually spent, not the years
        // requested.
        val updated = cultivator.copy(
            age = cultivator.age + actualYears,
            cultivationProgress = newProgress,
            closedDoorYearsTotal = cultivator.closedDoorYearsTotal + actualYears
        )

        // 检查寿元是否耗尽
        val remainingAfter = updated.lifespan - updated.age
        // True when this retreat used up the last of the lifespan; the retreat still completes and
        // its gains are kept.
        val lifespanExhausted = remainingAfter <= 0

        // 破关标志
        val breakthroughReady = canAttemptBreakthrough(updated)

        // 增量经验
        val deltaExp = newExp - oldExp

        // 构建闭关记录
        val retreatRecord = RetreatRecord(
            realm = cultivator.realm, realmStage = cultivator.realmStage,
            years = actualYears, success = false,
            chance = 0.0, roll = 0.0,
            expGained = deltaExp, insightGained = gainedInsight,
            expBefore = oldExp, expAfter = newExp,
            epiphanyTriggered = epiphanyTriggered
        )

        // expGained here is the capped delta, so a cultivator already at expCap reports 0 even
        // when gainedExp was positive; canBreakthrough is judged on the updated state and does not
        // look at spirit stones.
        val summary = CultivationSummary(
            expGained = deltaExp, expBefore = oldExp, expAfter = newExp, insightGained = gainedInsight,
            epiphanyTriggered = epiphanyTriggered, bottleneckEntered = bottleneckTriggered,
            canBreakthrough = breakthroughReady, progress = calculateExpProgress(updated),
            lifespanDepleted = lifespanExhausted, yearsConsumed = actualYears
        )

        return CultivationResult(updated, summary, retreatRecord)
    }

    // ==================== 突破 ====================

    /**
     * 尝试突破
     * @param cultivator 当前修仙者数据
     * @param bonuses 加成数据
     * @return 突破结果（成功或失败）
     *
     * 突破类型：
     * - 圆满突破（Perfect）：修为100%+感悟≥50
     * - 常规突破（Normal）：修为≥80%
     * - 强行突破（Forced）：其他
     *
     * 成功率 = base_rate × power(0.9, realm_index) × exp_progress_factor
     *          × (1+0.25×insight/100)
     *          × clamp(1+log10(wisdom)/30, 0.8, 1.2)
     *          × inner_demon_penalty × (1+breakthrough_bonus)
     *
     * 新属性在新分阶上限内随机提升，绝不超出上限
     * 经验重置为0（新境界）
     */
    fun attemptBreakthrough(
        cultivator: CultivatorData,
        bonuses: CultivationBonuses = CultivationBonuses(),
        rng: () -> Double = { Math.random() }
    ): BreakthroughResult {
        val progress = cultivator.cultivationProgress
        // The ratio falls back to 0.0 when expCap is zero or negative, which always fails the 60%
        // gate below.
        val progressRatio = if (progress.expCap > 0) {
            progress.cultivationExp.toDouble() / progress.expCap
        } else {
            0.0
        }

        // 第一关：修为必须达到60%
        if (progressRatio < 0.6) {
            // Each of the three early rejections returns the input cultivator untouched, draws no
            // rng value, charges no spirit stones and reports FORCED with zero chance and roll;
            // the gates run in the same order as getBreakthroughBlockReason.
            return BreakthroughResult(
                cultivator = cultivator,
                summary = BreakthroughSummary(
                    success = false, chance = 0.0, roll = 0.0,
                    fromRealm = cultivator.realm, fromStage = cultivator.realmStage,
                    toRealm = null, toStage = null,
                    lifespanGained = 0, attributeGrowth = emptyMap(),
                    expProgress = calculateExpProgress(cultivator),
                    insightValue = progress.comprehensionInsight,
                    expLost = 0, breakthroughType = BreakthroughType.FORCED,
                    insightChange = 0, innerDemonTriggered = false,
                    errorMessage = "修为不足60%，无法尝试突破"
                ),
                historyEntry = null
            )
        }

        // 感悟门槛
        val req = CultivationConstants.getBreakthroughRequirement(cultivator.realm)
        // The requirement is looked up by realm alone, so every stage within a realm shares the
        // same insight and spirit-stone thresholds.
        if (progress.comprehensionInsight < req.minInsight) {
            return BreakthroughResult(
                cultivator = cultivator,
                summary = BreakthroughSummary(
                    success = false, chance = 0.0, roll = 0.0,
                    fromRealm = cultivator.realm, fromStage = cultivator.realmStage,
                    toRealm = null, toStage = null,
                    lifespanGained = 0, attributeGrowth = emptyMap(),
                    expProgress = calculateExpProgress(cultivator),
                    insightValue = progress.comprehensionInsight,
                    expLost = 0, breakthroughType = BreakthroughType.FORCED,
                    insightChange = 0, innerDemonTriggered = false,
                    errorMessage = "感悟不足${req.minInsight}，无法突破（当前${progress.comprehensionInsight}）"
                ),
                historyEntry = null
            )
        }

        // 灵石门槛
        if (cultivator.spiritStones < req.minSpiritStones) {
            return BreakthroughResult(
                cultivator = cultivator,
                summary = BreakthroughSummary(
                    success = false, chance = 0.0, roll = 0.0,
                    fromRealm = cultivator.realm, fromStage = cultivator.realmStage,
                    toRealm = null, toStage = null,
                    lifespanGained = 0, attributeGrowth = emptyMap(),
                    expProgress = calculateExpProgress(cultivator),
                    insightValue = progress.comprehensionInsight,
                    expLost = 0, breakthroughType = BreakthroughType.FORCED,
                    insightChange = 0, innerDemonTriggered = false,
                    errorMessage = "灵石不足${req.minSpiritStones}，突破需消耗灵石（当前${cultivator.spiritStones}）"
                ),
                historyEntry = null
            )
        }

        // 确定突破类型
        val breakthroughType = determineBreakthroughType(cultivator)

        // 计算突破成功率
        val successRate = calculateBreakthroughChance(cultivator, bonuses)

        // ROLL！
        val roll = rng()
        // Success needs roll <= successRate; since the chance is kept within 0.05..0.95, a roll of
        // 0.04 always succeeds and a roll above 0.95 always fails.
        val success = roll <= successRate

        // 获取下一境界
        val nextStage = CultivationConstants.getNextStage(cultivator.realm, cultivator.realmStage)

        // Both a lost roll and a null next stage lead to the else branch and its penalties.
        if (success && nextStage != null) {
            // ========== 突破成功 ==========
            val (newRealm, newStage) = nextStage
            // Lifespan bonus and attribute cap are looked up for the target realm and stage, not
            // the current one.
            val lifespanDelta = CultivationConstants.getLifespanBonus(newRealm)
            val newCap = CultivationConstants.getRealmStageAttributeCap(newRealm, newStage)

            // 属性：基于悟性向新分阶上限提升
            // 圆满突破：属性加成更高
            val attrBonusFactor = when (breakthroughType) {
                BreakthroughType.PERFECT -> 1.2  // 圆满突破属性加成+20%
                BreakthroughType.NORMAL -> 1.0
                BreakthroughType.FORCED -> 0.8   // 强行突破属性略低
            }
            // Holds the increase per attribute, not the new value; it becomes attributeGrowth in
            // the summary and is added onto the old values below.
            val newAttrs = mutableMapOf<String, Int>()
            val attributes = cultivator.attributes
            // Uses wisdom from before the breakthrough; wisdom 20 adds 0.2 to both fractions of
            // the headroom used for the boost range.
            val wisdomFactor = attributes.wisdom / 100.0
            val attrKeys = listOf("vitality", "spirit", "wisdom", "speed", "willpower")

            for (key in attrKeys) {
                val old = when (key) {
                    "willpower" -> attributes.willpower
                    "spirit" -> attributes.spirit
                    "wisdom" -> attributes.wisdom
                    "speed" -> attributes.speed
                    "vitality" -> attributes.vitality
                    else -> 10
                }
                // Attributes already at or above newCap get no entry. attributeGrowth therefore
                // lists only raised attributes, and no attribute is ever lowered.
                if (old < newCap) {
                    val headroom = newCap - old
                    // Example with newCap 100, old 60 and wisdom 20: headroom is 40, so low and
                    // high come to about 36 and 44. A middle roll gives about 40, PERFECT lifts
                    // that to over 40, and the cap at headroom brings it back to 40. The attribute
                    // therefore reaches exactly newCap and can never pass it.
                    val low = (headroom * (0.7 + wisdomFactor)).toInt().coerceAtLeast(1)
                    val high = (headroom * (0.9 + wisdomFactor)).toInt().coerceAtLeast(2)
                    val baseBoost = (low + rng() * (high - low)).toInt()
                    val boosted = (baseBoost * attrBonusFactor).toInt().coerceAtLeast(1)
                    val finalBoost = boosted.coerceAtMost(headroom)
                    newAttrs[key] = finalBoost
                }
            }

            // copy binds these five arguments by position, in the order the attribute type
            // declares its properties.
            val newAttributes = run {
                val a = cultivator.attributes
                val newVitality = a.vitality + (newAttrs["vitality"] ?: 0)
                val newSpirit = a.spirit + (newAttrs["spirit"] ?: 0)
                val newWisdom = a.wisdom + (newAttrs["wisdom"] ?: 0)
                val newSpeed = a.speed + (newAttrs["speed"] ?: 0)
                val newWillpower = a.willpower + (newAttrs["willpower"] ?: 0)
                a.copy(newVitality, newSpirit, newWisdom, newSpeed, newWillpower)
            }

            // 经验重置为0
            val newExpCap = CultivationConstants.getExpCap(newRealm, newStage)

            // 感悟调整
            val insightChange = CultivationConstants.getSuccessInsightChange(breakthroughType)
            // The change depends on the breakthrough type, and the sum is clamped to 0..100, so a
            // change of -20 on 10 insight leaves 0.
            val newInsight = (progress.comprehensionInsight + insightChange).coerceIn(0, 100)

            // Success clears every setback: failures, bottleneck, inner demon and deviation risk.
            // It also clears any epiphany buff, so a buff gained just before does not carry into
            // the new stage.
            val newProgress = progress.copy(
                cultivationExp = 0, expCap = newExpCap.toLong(),
                comprehensionInsight = newInsight,
                breakthroughFailures = 0,
                bottleneckState = false, innerDemon = false,
                deviationRisk = 0, epiphanyBuffExpiresAt = null
            )

            // Spirit stones are charged on success and failure alike, at the amount the earlier
            // gate checked, so the balance covers the charge.
            val newCultivator = cultivator.copy(
                realm = newRealm, realmStage = newStage,
                lifespan = cultivator.lifespan + lifespanDelta,
                attributes = newAttributes,
                cultivationProgress = newProgress,
                spiritStones = cultivator.spiritStones - req.minSpiritStones
            )

            // A history entry is produced only on success and records the moment of breaking
            // through: the old age, progress and insight, not the new ones.
            val historyEntry = BreakthroughHistoryEntry(
                fromRealm = cultivator.realm, fromStage = cultivator.realmStage,
                toRealm = newRealm, toStage = newStage,
                age = cultivator.age,
                expProgress = calculateExpProgress(cultivator),
                insightValue = progress.comprehensionInsight,
                breakthroughType = breakthroughType
            )

            val attrDeltas = newAttrs

            // insightValue is the insight before the change, while expProgress is read from the
            // new cultivator and so is 0.0 after the reset.
            val summary = BreakthroughSummary(
                success = true, chance = successRate, roll = roll,
                fromRealm = cultivator.realm, fromStage = cultivator.realmStage,
                toRealm = newRealm, toStage = newStage,
                lifespanGained = lifespanDelta, attributeGrowth = attrDeltas,
                expProgress = calculateExpProgress(newCultivator),
                insightValue = progress.comprehensionInsight,
                expLost = 0, breakthroughType = breakthroughType, insightChange = insightChange,
                innerDemonTriggered = false,
                errorMessage = null
            )

            return BreakthroughResult(newCultivator, summary, historyEntry)

        } else {
            // ========== 突破失败 ==========
            val baseLossRate = CultivationConstants.getFailureExpLossRate(breakthroughType, rng)
            // 损失比例按感悟档位（每10点一档）调整
            val lossMitigation = 1.0 - 1.0 / (max(1, progress.comprehensionInsight / 10) + 1)
            val actualLossRate = baseLossRate * (1.0 - lossMitigation)
            // The Long is truncated after scaling. For example, exp 1000 with a base rate of 0.2
            // and insight 30 gives 0.2 × 0.25 = 0.05, so 50 is lost.
            val expLoss = (progress.cultivationExp * actualLossRate).toLong()

            val insightLoss = CultivationConstants.getFailureInsightLoss(rng)
            // The loss is added rather than subtracted, so its sign comes from the constants
            // table; the sum is clamped to 0..100.
            val newInsight = (progress.comprehensionInsight + insightLoss).coerceIn(0, 100)

            val failures = progress.breakthroughFailures
            val newFailures = failures + 1
            // The third failure since the last success sets the bottleneck and with it an inner
            // demon, and later failures keep both set; deviation risk climbs by 5 per failure up
            // to 80, so 78 becomes 80.
            val newBottleneck = newFailures >= 3
            val newDeviationRisk = (progress.deviationRisk + 5).coerceAtMost(80)
            val newInnerDemon = progress.innerDemon || newBottleneck

            // Experience drops by expLoss but not below 0; realm, stage, lifespan and attributes
            // stay as they were.
            val newCultivator = cultivator.copy(
                spiritStones = cultivator.spiritStones - req.minSpiritStones,
                cultivationProgress = progress.copy(
                    cultivationExp = max(0L, progress.cultivationExp - expLoss),
                    comprehensionInsight = newInsight,
                    breakthroughFailures = newFailures,
                    bottleneckState = newBottleneck,
                    innerDemon = newInnerDemon,
                    deviationRisk = newDeviationRisk
                )
            )

            val attrDeltas = emptyMap<String, Int>()

            // innerDemonTriggered mirrors newBottleneck, so it is true on every failure from the
            // third onward even when an inner demon was already present; no history entry is
            // returned.
            val summary = BreakthroughSummary(
                success = false, chance = successRate, roll = roll,
                fromRealm = cultivator.realm, fromStage = cultivator.realmStage,
                toRealm = null, toStage = null,
                lifespanGained = 0, attributeGrowth = attrDeltas,
                expProgress = calculateExpProgress(newCultivator),
                insightValue = progress.comprehensionInsight,
                expLost = expLoss, breakthroughType = breakthroughType, insightChange = insightLoss,
                innerDemonTriggered = newBottleneck,
                errorMessage = null
            )

            return BreakthroughResult(newCultivator, summary, null)
        }
    }

    // ==================== 辅助计算 ====================

    /**
     * 计算不同类型突破的成功率
     */
    fun calculateBreakthroughChance(
        cultivator: CultivatorData,
        bonuses: CultivationBonuses = CultivationBonuses()
    ): Double {
        val progress = cultivator.cultivationProgress
        val progressRatio = if (progress.expCap > 0) {
            progress.cultivationExp.toDouble() / progress.expCap
        } else {
            0.0
        }
        val type = determineBreakthroughType(cultivator)
        val nextStage = CultivationConstants.getNextStage(cultivator.realm, cultivator.realmStage)
        // A move counts as major when the next stage lies in a different realm; with no next stage
        // it is treated as minor.
        val isMajor = nextStage != null && nextStage.first != cultivator.realm

        // Rates are looked up by type and then by the isMajor flag, falling back to 0.3 if either
        // lookup is missing.
        val baseRate = CultivationConstants.BREAKTHROUGH_BASE_RATES[type]?.get(isMajor) ?: 0.3
        val realmIndex = CultivationConstants.getRealmIndex(cultivator.realm)
        // Each realm index multiplies the chance by 0.9, so index 3 gives 0.729.
        val realmPenalty = 0.9.pow(realmIndex.toDouble())
        val expFactor = CultivationConstants.getExpProgressFactor(progressRatio)
        val insightBonus = 1.0 + 0.25 * (progress.comprehensionInsight / 100.0)
        // Wisdom below 1 is treated as 1 so log10 stays defined; wisdom 100 gives 1 + 2/30 ≈
        // 1.067.
        val wisdomBonus = 1.0 + log10(max(1, cultivator.attributes.wisdom).toDouble()) / 30.0
        val wisdomClamped = wisdomBonus.coerceIn(0.8, 1.2)  // 悟性影响有限
        val demonPenalty = if (progress.innerDemon) 0.6 else 1.0
        val awakeningBonus = 1.0 + bonuses.breakthroughBonus

        // Example: base 0.5 at realm index 1, a progress factor of 1.0, insight 40, wisdom 100, no
        // demon and no bonus give 0.5 × 0.9 × 1.0 × 1.1 × 1.067 ≈ 0.53. The product is then kept
        // within 0.05..0.95.
        return (baseRate * realmPenalty * expFactor * insightBonus * wisdomClamped * demonPenalty * awakeningBonus)
            .coerceIn(0.05, 0.95)
    }

    /**
     * 计算闭关修炼获得的经验
     * 公式：base_exp_per_year × spirit_root × technique × year_factor × [0.9~1.1] × realm_penalty × exp_progress_factor × (1+bonus%)
     */
    fun calculateCultivationExp(
        cultivator: CultivatorData,
        years: Int,
        bonuses: CultivationBonuses = CultivationBonuses(),
        rng: () -> Double = { Math.random() }
    ): Long {
        // Returns only the experience figure; the epiphany flag and insight are discarded, but rng
        // is consumed exactly as in performCultivation.
        return calculateCultivationExpInternal(cultivator, years, bonuses, rng).expGained
    }

    // ==================== 内部计算 ====================

    /**
     * 判断当前突破类型
     * 圆满突破：修为100% + 感悟≥50（代表境界圆满）
     * 常规突破：修为≥80%（未达圆满）
     * 强行突破：修为不足80%
     */
    private fun determineBreakthroughType(cultivator: CultivatorData): BreakthroughType {
        val progress = cultivator.cultivationProgress
        val progressRatio = if (progress.expCap > 0) {
            progress.cultivationExp.toDouble() / progress.expCap
        } else {
            0.0
        }

        // PERFECT needs both full progress and at least 50 insight, so 100% progress with 49
        // insight is NORMAL. Anything under 80% is FORCED, though attemptBreakthrough rejects
        // anything under 60% before asking.
        return when {
            progressRatio >= 1.0 &&
            progress.comprehensionInsight >= 50 -> BreakthroughType.PERFECT
            progressRatio >= 0.8 -> BreakthroughType.NORMAL
            else -> BreakthroughType.FORCED
        }
    }

    private fun calculateCultivationExpInternal(
        cultivator: CultivatorData,
        years: Int,
        bonuses: CultivationBonuses,
        rng: () -> Double
    ): CultivationExpResult {
        val baseExpPerYear = CultivationConstants.getBaseExpPerYear(cultivator.realm)
        // Root strength maps linearly onto a multiplier: 0 gives 0.5, 50 gives 1.0 and 100 gives
        // 1.5.
        val rootBonus = 0.5 + bonuses.spiritualRootStrength / 100.0
        // Technique qualities missing from the table count as 1.0.
        val techniqueBonus = CultivationConstants.TECHNIQUE_QUALITY_BONUS[bonuses.techniqueQuality] ?: 1.0

        // 年数递减：越修炼越难提升
        val yearReduction = 1.0 + (years - 1) * 0.03
        // Effective years grow more slowly than real years: 1 year counts as 1, while 10 years
        // count as 10 / 1.27 ≈ 7.87.
        val yearBonus = years / yearReduction

        // 随机波动 0.9~1.1
        val randomMultiplier = 0.9 + rng() * (1.1 - 0.9)

        // 境界惩罚：越高境界，修炼越慢
        val realmIndex = CultivationConstants.getRealmIndex(cultivator.realm)
        // Realm index 2 gives 1 / 1.2 ≈ 0.83; this falls more slowly with index than the 0.9^index
        // penalty on breakthrough chance.
        val realmPenalty = 1.0 / (1.0 + realmIndex * 0.1)

        // 经验进度惩罚（接近满级时修炼变慢）
        val progress = cultivator.cultivationProgress
        val expProgressRatio = if (progress.expCap > 0) {
            progress.cultivationExp.toDouble() / progress.expCap
        } else {
            0.0
        }
        // Half progress gives 0.85.
        val expProgressPenalty = 1.0 - expProgressRatio * 0.3  // 满量时只剩70%效率

        // All factors are multiplied as Double and truncated once to Long, so a product of 0.9
        // becomes 0.
        var baseExp = (
            baseExpPerYear.toDouble() *
            rootBonus *
            techniqueBonus *
            yearBonus *
            randomMultiplier *
            realmPenalty *
            expProgressPenalty
        ).toLong()

        // 瓶颈状态下修为增长减半
        if (progress.bottleneckState) {
            // Halving truncates, so 7 becomes 3.
            baseExp = (baseExp * 0.5).toLong()
        }

        // 顿悟判定：概率由悟性决定
        val wisdom = cultivator.attributes.wisdom
        // Wisdom 100 gives 0.05 + 0.02 = 0.07, and wisdom 1 or less gives 0.05.
        val epiphanyProbability = (0.05 + log10(max(1, wisdom).toDouble()) / 100.0).coerceIn(0.01, 0.15)
        // This roll is always drawn, so each call takes two rng values, plus a third when an
        // epiphany fires.
        val epiphanyRoll = rng()

        var epiphanyTriggered = false
        var epiphanyInsight = 0

        if (epiphanyRoll < epiphanyProbability) {
            epiphanyTriggered = true
            // 顿悟时修为收益翻三倍
            baseExp *= 3

            // 顿悟同时获得感悟（20~79点）
            epiphanyInsight = (rng() * 60).toInt() + 20
        }

        // 觉醒系统加成
        val totalExp = (baseExp * (1.0 + bonuses.cultivationExpBonus)).toLong().coerceAtLeast(1L)

        // 顿悟BUFF生效期间修为收益1.5倍
        val epiphanyBuffBonus = cultivator.cultivationProgress.epiphanyBuffExpiresAt?.let { expiresAt ->
            if (expiresAt > 0 && expiresAt > System.currentTimeMillis()) 1.5 else 1.0
        } ?: 1.0
        // The floor of 1 applies before the buff, so a zero result still yields 1, and 1 × 1.5
        // truncates back to 1. A buff counts only while its stored time is positive and later than
        // now.
        val finalExp = (totalExp * epiphanyBuffBonus).toLong()

        // 感悟计算：闭关满5年获得基础感悟，顿悟时获得更多
        val baseInsight = if (years >= 5) (years / 10).coerceAtLeast(1) else 0
        // Base insight starts at 5 years: 5 to 19 years give 1, 20 years give 2, and fewer than 5
        // give 0. The comprehension bonus scales base and epiphany insight together.
        val totalInsight = (epiphanyInsight + baseInsight) * (1.0 + bonuses.comprehensionBonus)

        // The result is truncated but never below baseInsight, so a negative comprehension bonus
        // cannot remove the base gain.
        return CultivationExpResult(
            expGained = finalExp,
            epiphanyTriggered = epiphanyTriggered,
            insightGained = totalInsight.toInt().coerceAtLeast(baseInsight)
        )
    }

    /**
     * Carries the three outcomes of one calculation, so performCultivation can use the epiphany
     * flag and insight that calculateCultivationExp drops.
     */
    private data class CultivationExpResult(
        val expGained: Long,
        val epiphanyTriggered: Boolean,
        val insightGained: Int
    )

    // ==================== 工具方法 ====================

    /**
     * 是否可以尝试突破（修为≥60%且感悟≥门槛）
     */
    fun canAttemptBreakthrough(cultivator: CultivatorData): Boolean {
        val progress = cultivator.cultivationProgress
        val progressRatio = if (progress.expCap > 0) {
            progress.cultivationExp.toDouble() / progress.expCap
        } else {
            0.0
        }
        /**
         * These are the same progress and insight gates as attemptBreakthrough, without the
         * spirit-stone check. It can therefore return true while an attempt would still be refused
         * for lack of stones.
         */
        if (progressRatio < 0.6) return false

        val req = CultivationConstants.getBreakthroughRequirement(cultivator.realm)
        return progress.comprehensionInsight >= req.minInsight
    }

    /**
     * 获取突破阻塞原因
     */
    fun getBreakthroughBlockReason(cultivator: CultivatorData): String? {
        // Returns the first failing gate in the order attemptBreakthrough checks them, or null
        // when an attempt would go on to the roll.
        val progress = cultivator.cultivationProgress
        val progressRatio = if (progress.expCap > 0) {
            progress.cultivationExp.toDouble() / progress.expCap
        } else {
            0.0
        }
        if (progressRatio < 0.6) {
            return "修为不足60%，无法突破"
        }
        val req = CultivationConstants.getBreakthroughRequirement(cultivator.realm)
        if (progress.comprehensionInsight < req.minInsight) {
            return "感悟不足${req.minInsight}，需继续闭关积累感悟（当前${progress.comprehensionInsight}）"
        }
        if (cultivator.spiritStones < req.minSpiritStones) {
            return "灵石不足${req.minSpiritStones}，突破需消耗灵石作为资源（当前${cultivator.spiritStones}）"
        }
        return null
    }

    /**
     * 是否正在闭关
     */
    fun isInRetreat(cultivator: CultivatorData): Boolean {
        val progress = cultivator.cultivationProgress
        // Active only after startRetreat has stamped a start time, and only until the wall clock
        // passes the end time.
        return progress.retreatStartTime > 0 &&
                progress.retreatEndtime > System.currentTimeMillis()
    }

    /**
     * 获取闭关剩余时间（毫秒）
     */
    fun getRetreatRemainingMillis(cultivator: CultivatorData): Long {
        val progress = cultivator.cultivationProgress
        // Returns 0 when no retreat is recorded, and also once the end time has passed.
        if (progress.retreatStartTime <= 0 || progress.retreatEndtime <= 0) return 0
        val remaining = progress.retreatEndtime - System.currentTimeMillis()
        return remaining.coerceAtLeast(0)
    }

    /**
     * 开始闭关
     * @param years 闭关年数（每年对应现实1分钟）
     */
    fun startRetreat(cultivator: CultivatorData, years: Int): CultivatorData {
        val now = System.currentTimeMillis()
        // A 10-year retreat ends 600,000 ms, ten minutes, after now; the multiplication is done in
        // Long.
        val endTime = now + years * 60_000L
        return cultivator.copy(
            cultivationProgress = cultivator.cultivationProgress.copy(
                retreatStartTime = now,
                retreatEndtime = endTime,
                retreatGameYears = years
            )
        )
    }

    /**
     * 完成闭关 → 执行修炼 → 清除闭关状态
     */
    fun completeRetreat(
        cultivator: CultivatorData,
        bonuses: CultivationBonuses = CultivationBonuses(),
        rng: () -> Double = { Math.random() }
    ): CultivationResult {
        // Uses the stored year count without consulting the end time, so callers decide when the
        // retreat is over. A count of 0 still runs cultivation, which then grants the 1-experience
        // floor.
        val years = cultivator.cultivationProgress.retreatGameYears
        val result = performCultivation(cultivator, years, bonuses, rng)
        // The fields are cleared on the cultivation result, so its summary and record still
        // describe the retreat just finished.
        val clearedProgress = result.cultivator.cultivationProgress.copy(
            retreatStartTime = 0L,
            retreatEndtime = 0L,
            retreatGameYears = 0
        )
        return result.copy(
            cultivator = result.cultivator.copy(cultivationProgress = clearedProgress)
        )
    }

    /**
     * 取消闭关
     */
    fun cancelRetreat(cultivator: CultivatorData): CultivatorData {
        // Clears the same three fields as completeRetreat but grants nothing and leaves age
        // unchanged.
        return cultivator.copy(
            cultivationProgress = cultivator.cultivationProgress.copy(
                retreatStartTime = 0L,
                retreatEndtime = 0L,
                retreatGameYears = 0
            )
        )
    }

    /**
     * 计算修为进度百分比
     */
    fun calculateExpProgress(cultivator: CultivatorData): Double {
        val progress = cultivator.cultivationProgress
        if (progress.expCap <= 0) return 0.0
        // Returns a percentage rather than a ratio: 750 of 1000 gives 75.0, and results outside
        // 0..100 are clamped.
        return (progress.cultivationExp.toDouble() / progress.expCap * 100).coerceIn(0.0, 100.0)
    }

    /**
     * 获取突破类型显示文本
     */
    fun getBreakthroughTypeLabel(cultivator: CultivatorData): String {
        val type = determineBreakthroughType(cultivator)
        // Uses default bonuses, so breakthroughBonus is not reflected; the percentage is
        // truncated, so 0.678 shows 67.
        val chance = calculateBreakthroughChance(cultivator)
        return when (type) {
            BreakthroughType.PERFECT -> "圆满突破 (${(chance * 100).toInt()}%)"
            BreakthroughType.FORCED -> "强行突破 (${(chance * 100).toInt()}%)"
            BreakthroughType.NORMAL -> "常规突破 (${(chance * 100).toInt()}%)"
        }
    }

    /**
     * 获取突破建议文本
     */
    fun getBreakthroughAdvice(cultivator: CultivatorData): String {
        val progress = cultivator.cultivationProgress
        val progressRatio = if (progress.expCap > 0) {
            progress.cultivationExp.toDouble() / progress.expCap
        } else {
            0.0
        }
        val chance = calculateBreakthroughChance(cultivator)

        // Checks run in order, so an inner demon is reported before low progress, and the chance
        // tiers are reached only at 60% progress or more; the tiers ignore the insight and
        // spirit-stone gates, and the chance uses default bonuses.
        return when {
            progress.innerDemon ->
                "⚠️ 心魔缠身，突破成功率大幅降低！建议先化解心魔。"
            progressRatio < 0.6 ->
                "修为不足，需继续闭关积累修为60%以上方可尝试突破。"
            chance >= 0.8 ->
                "✨ 时机已至，突破在望！此时突破成功率极高。"
            chance >= 0.5 ->
                "道心尚可，可尝试突破，但需做好失败准备。"
            chance >= 0.3 ->
                "⚠️ 突破概率偏低，建议继续积累修为和感悟。"
            else ->
                "🔥 强行突破风险极大，建议积累更多修为和感悟后再试。"
        }
    }
}
