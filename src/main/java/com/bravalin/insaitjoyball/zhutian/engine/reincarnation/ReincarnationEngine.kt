/*
 * Turns a finished past life into a new starting point: it scores the life, maps that score to an
 * origin tier, rolls a spiritual root grade, then derives attribute, cultivation, breakthrough and
 * inheritance bonuses from all three. executeReincarnation runs these steps in that order and
 * collects display messages. The remaining functions are standalone helpers for karma gains,
 * reincarnation cost and eligibility. No state is shared between calls. Random rolls and shuffled
 * pools mean the same past life can produce different results.
 */
package com.bravalin.insaitjoyball.zhutian.engine.reincarnation

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRootGrade
import com.bravalin.insaitjoyball.zhutian.preset.GongFaPool
import com.bravalin.insaitjoyball.zhutian.preset.SkillPool
import kotlin.random.Random

/**
 * 转世引擎
 * 前世→业力结算→转世
 */
object ReincarnationEngine {

    /** 计算前世评分 */
    fun calculatePastLifeScore(pastLife: PastLife): Int {
        val realmScore = pastLife.maxRealm.order * 10
        // Integer division, then a cap of 30, so 250 years gives 2 and anything from 3000 years up
        // gives the maximum.
        val yearsScore = (pastLife.cultivationYears / 100).coerceAtMost(30)
        val techniqueScore = pastLife.techniques * 3
        val battleScore = pastLife.battlesWon.coerceAtMost(50)
        // Branches are checked top-down. Karma of exactly 0, or anywhere from -200 to 0, scores 0;
        // -201 scores -10.
        val karmaScore = when {
            pastLife.karma > 500 -> 20
            pastLife.karma > 200 -> 10
            pastLife.karma > 0 -> 5
            pastLife.karma < -500 -> -20
            pastLife.karma < -200 -> -10
            else -> 0
        }
        // Floored at 0 so bad karma cannot go negative. Example: realm order 5, 1200 years, 2
        // techniques, 10 wins and karma 300 give 50+12+6+10+10 = 88, which is DIVINE.
        return (realmScore + yearsScore + techniqueScore + battleScore + karmaScore).coerceAtLeast(0)
    }

    /** 决定转世来历 */
    fun determineOrigin(score: Int): ReincarnationOrigin {
        // Thresholds are tested from highest down, so a score of 79 yields HEAVENLY.
        return when {
            score >= 80 -> ReincarnationOrigin.DIVINE
            score >= 60 -> ReincarnationOrigin.HEAVENLY
            score >= 40 -> ReincarnationOrigin.IMMORTAL
            score >= 20 -> ReincarnationOrigin.CULTIVATOR
            else -> ReincarnationOrigin.MORTAL
        }
    }

    /** 决定灵根资质 */
    fun determineSpiritualRoot(origin: ReincarnationOrigin, pastKarma: Int): SpiritualRootGrade {
        val baseChance = when (origin) {
            ReincarnationOrigin.DIVINE -> 0.6
            ReincarnationOrigin.HEAVENLY -> 0.4
            ReincarnationOrigin.IMMORTAL -> 0.25
            ReincarnationOrigin.CULTIVATOR -> 0.12
            ReincarnationOrigin.MORTAL -> 0.05
        }
        // Karma shifts the chance by at most +0.2 or -0.1. Karma of 300 would add 0.3 but is
        // clipped to 0.2.
        val karmaBonus = (pastKarma / 1000.0).coerceIn(-0.1, 0.2)
        // Example: DIVINE (0.6) plus the maximum karma bonus gives 0.8, the upper clamp.
        val adjusted = (baseChance + karmaBonus).coerceIn(0.02, 0.8)

        // 一次掷骰，按阈值分档
        val roll = Random.nextDouble()
        // One roll against cumulative cut-offs. With adjusted 0.8 the cut-offs are HEAVEN below
        // 0.08, TRUE below 0.32 and PSEUDO below 0.8, leaving 20% for MUTANT. MUTANT is the
        // fallback, so a lower adjusted value makes it more likely.
        return when {
            roll < adjusted * 0.1 -> SpiritualRootGrade.HEAVEN
            roll < adjusted * 0.4 -> SpiritualRootGrade.TRUE
            roll < adjusted -> SpiritualRootGrade.PSEUDO
            else -> SpiritualRootGrade.MUTANT
        }
    }

    /** 计算转世奖励 */
    fun calculateReincarnationBonus(
        origin: ReincarnationOrigin,
        pastLife: PastLife,
        spiritualRoot: SpiritualRootGrade
    ): ReincarnationBonus {
        val originBonus = origin.bonusPoints
        val realmBonus = pastLife.maxRealm.order * 2

        // 属性加成
        val totalAttrBonus = originBonus + realmBonus + when (spiritualRoot) {
            SpiritualRootGrade.HEAVEN -> 8
            SpiritualRootGrade.TRUE -> 5
            SpiritualRootGrade.PSEUDO -> 3
            SpiritualRootGrade.MUTANT -> 2
        }

        // The five shares add up to 0.9, and each is truncated. Example: origin 20, realm order 5
        // (contributing 10) and HEAVEN (8) give 38, split as 7/9/5/5/5.
        val vitality = (totalAttrBonus * 0.2).toInt()
        val spirit = (totalAttrBonus * 0.25).toInt()
        val wisdom = (totalAttrBonus * 0.15).toInt()
        val speed = (totalAttrBonus * 0.15).toInt()
        val willpower = (totalAttrBonus * 0.15).toInt()

        // 修炼速度加成
        val cultivationSpeed = 1.0 + originBonus * 0.05 + pastLife.maxRealm.order * 0.02

        // 突破加成
        val breakthroughBonus = originBonus * 0.02 + pastLife.maxRealm.order * 0.01

        // 辅助倍率
        val auxMultiplier = 1.0 + originBonus * 0.03

        // 继承前世技能（金丹以上才能继承）
        val inheritedSkillIds = if (pastLife.maxRealm.order >= RealmType.JIN_DAN.order) {
            // Picks one exact grade rather than a ceiling; the filter below compares with ==, so
            // only skills of this grade are drawn.
            val maxGrade = when {
                pastLife.maxRealm.order >= RealmType.DU_JIE.order -> SkillGrade.DIVINE_MID
                pastLife.maxRealm.order >= RealmType.DA_CHENG.order -> SkillGrade.IMMORTAL_HIGH
                pastLife.maxRealm.order >= RealmType.HE_TI.order -> SkillGrade.IMMORTAL_LOW
                pastLife.maxRealm.order >= RealmType.LIAN_XU.order -> SkillGrade.HEAVEN_HIGH
                pastLife.maxRealm.order >= RealmType.HUA_SHEN.order -> SkillGrade.HEAVEN_MID
                pastLife.maxRealm.order >= RealmType.YUAN_YING.order -> SkillGrade.HEAVEN_LOW
                else -> SkillGrade.EARTH_HIGH
            }
            // take(count) simply returns fewer skills if the pool holds fewer of the chosen grade.
            val count = when {
                pastLife.maxRealm.order >= RealmType.DU_JIE.order -> 5
                pastLife.maxRealm.order >= RealmType.DA_CHENG.order -> 4
                pastLife.maxRealm.order >= RealmType.HE_TI.order -> 3
                pastLife.maxRealm.order >= RealmType.YUAN_YING.order -> 2
                else -> 1
            }
            // The id is the lowercased element name joined to the skill name with an underscore.
            SkillPool.allSkills.filter { it.grade == maxGrade }.shuffled().take(count)
                .map { "${it.element.name.lowercase()}_${it.name}" }
        } else emptyList()

        // 继承前世功法（元婴以上才能继承）
        val inheritedTechniqueIds = if (pastLife.maxRealm.order >= RealmType.YUAN_YING.order) {
            // The count tops out at 3, for DU_JIE or above.
            val count = when {
                pastLife.maxRealm.order >= RealmType.DU_JIE.order -> 3
                pastLife.maxRealm.order >= RealmType.DA_CHENG.order -> 2
                else -> 1
            }
            // Any template whose required realm does not exceed the past life's highest realm can
            // be inherited.
            GongFaPool.templates.filter { it.requiredRealm.order <= pastLife.maxRealm.order }
                .shuffled().take(count)
                .map { "${it.category.name.lowercase()}_${it.name}" }
        } else emptyList()

        // 灵石福报（善业换灵石）
        val spiritStonesBonus = pastLife.karma / 10

        // karmaReward is karma/10, which is negative for bad karma; executeReincarnation only
        // reports it when positive.
        return ReincarnationBonus(
            vitalityBonus = vitality,
            spiritBonus = spirit,
            wisdomBonus = wisdom,
            speedBonus = speed,
            willpowerBonus = willpower,
            cultivationSpeedBonus = cultivationSpeed,
            breakthroughBonus = breakthroughBonus,
            expMultiplier = auxMultiplier,
            inheritedSkillIds = inheritedSkillIds,
            inheritedTechniqueIds = inheritedTechniqueIds,
            karmaReward = spiritStonesBonus
        )
    }

    /** 执行转世流程 */
    fun executeReincarnation(pastLife: PastLife): ReincarnationResult {
        // The messages are ordered for display and mirror the values computed below.
        val messages = mutableListOf<String>()

        // 计算前世评分
        val score = calculatePastLifeScore(pastLife)

        // 决定来历
        val origin = determineOrigin(score)

        // 决定灵根
        val spiritualRoot = determineSpiritualRoot(origin, pastLife.karma)

        // 计算奖励
        val bonus = calculateReincarnationBonus(origin, pastLife, spiritualRoot)

        messages.add("前世评分：$score")
        messages.add("转世来历：${origin.label}")
        messages.add("灵根资质：${spiritualRoot.label}")
        messages.add("属性加成：体+${bonus.vitalityBonus} 灵+${bonus.spiritBonus} 悟+${bonus.wisdomBonus} 速+${bonus.speedBonus} 志+${bonus.willpowerBonus}")
        messages.add("修炼速度：×${String.format("%.2f", bonus.cultivationSpeedBonus)}")
        // breakthroughBonus is a fraction. Example: origin 20 and order 5 give 0.4+0.05 = 0.45,
        // shown as "+45.0%".
        messages.add("突破加成：+${String.format("%.1f", bonus.breakthroughBonus * 100)}%")
        if (bonus.inheritedSkillIds.isNotEmpty()) {
            messages.add("继承前世技能：${bonus.inheritedSkillIds.size}个")
        }
        if (bonus.inheritedTechniqueIds.isNotEmpty()) {
            messages.add("继承前世功法：${bonus.inheritedTechniqueIds.size}个")
        }
        if (bonus.karmaReward > 0) {
            messages.add("善业福报：${bonus.karmaReward}灵石")
        }

        // success is always true here. This function neither checks canReincarnate nor deducts the
        // cost, so callers must do both.
        return ReincarnationResult(
            success = true,
            newOrigin = origin,
            bonus = bonus,
            spiritualRoot = spiritualRoot,
            messages = messages
        )
    }

    /** 业力值计算：行善/作恶 */
    fun calculateKarmaGain(action: String, value: Int): Int {
        // Good actions are capped at a maximum gain, and bad actions return a negated capped
        // value. For donate, 550 gives 5 and 1500 is capped to 10. Unknown actions give 0.
        return when (action) {
            "help_sect" -> value.coerceAtMost(20)
            "kill_demon" -> value.coerceAtMost(30)
            "save_npc" -> value.coerceAtMost(50)
            "donate" -> (value / 100).coerceAtMost(10)
            "kill_innocent" -> -(value.coerceAtMost(50))
            "betray" -> -(value.coerceAtMost(80))
            "steal" -> -(value.coerceAtMost(30))
            else -> 0
        }
    }

    /** 最低转世门槛：元婴 */
    fun minReincarnationRealm(): RealmType = RealmType.YUAN_YING

    /** 转世消耗灵石：按境界递增 */
    fun reincarnationCost(playerRealm: RealmType): Int = when (playerRealm) {
        // Any realm not listed falls to else and costs 0. canReincarnate rejects realms below
        // YUAN_YING before the cost is consulted.
        RealmType.YUAN_YING -> 5000
        RealmType.HUA_SHEN -> 8000
        RealmType.LIAN_XU -> 12000
        RealmType.HE_TI -> 18000
        RealmType.DA_CHENG -> 25000
        RealmType.DU_JIE -> 50000
        else -> 0
    }

    /** 检查是否能转世：返回结果和原因 */
    fun canReincarnate(playerRealm: RealmType, spiritStones: Int): Pair<Boolean, String> {
        // The realm check runs first, so low realms get the realm message rather than a cost
        // message.
        if (playerRealm.order < minReincarnationRealm().order) {
            return false to "需达到${minReincarnationRealm().label}方可转世"
        }
        val cost = reincarnationCost(playerRealm)
        // Holding exactly the cost is enough.
        if (spiritStones < cost) {
            return false to "灵石不足，需要${cost}灵石"
        }
        // Only reports the cost; the caller is responsible for deducting it.
        return true to "可以转世，消耗${cost}灵石"
    }
}
