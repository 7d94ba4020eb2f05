/*
 * Manages artifact spirits: picks a random spirit from the pool, bonds it into a BondedArtifact,
 * grows it through feeding, intimacy and awakening, and reads combat bonuses and skills from it.
 * The object holds no state, and every update returns a copied BondedArtifact. feedArtifact and
 * checkAwakening recompute stats from an ArtifactSpirit, so the caller must pass the same spirit
 * that the bonded artifact was made from. The cost and value functions at the end are plain
 * lookups by quality, level or realm.
 */
package com.bravalin.insaitjoyball.zhutian.engine.artifact

import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 法宝器灵引擎
 * 管理法宝的生成、收服、成长和觉醒
 */
object ArtifactSpiritEngine {

    /**
     * 随机生成法宝器灵
     */
    fun generateArtifactSpirit(playerRealm: RealmType): ArtifactSpirit? {
        // Candidates include spirits that require up to one realm above the player's own.
        val maxOrder = playerRealm.order + 1
        val candidates = ArtifactSpiritPool.getAllSpirits().filter {
            it.requiredRealm.order <= maxOrder
        }
        if (candidates.isEmpty()) return null

        // 按品质加权随机（低品质更常见）
        val weights = candidates.map { spirit ->
            when (spirit.quality) {
                Quality.COMMON -> 30
                Quality.SPIRIT -> 25
                Quality.MYSTIC -> 18
                Quality.TRUE -> 12
                Quality.EARTH -> 8
                Quality.HEAVEN -> 4
                Quality.IMMORTAL -> 2
                Quality.DIVINE -> 1
            }
        }
        val total = weights.sum()
        // Every weight is at least 1 and there is at least one candidate, so total is positive and
        // the range is never empty.
        val roll = (0 until total).random()
        var cumulative = 0
        for (i in candidates.indices) {
            cumulative += weights[i]
            if (roll < cumulative) return candidates[i]
        }
        return candidates.last()
    }

    /**
     * 收服法宝器灵
     */
    fun bondSpirit(
        spirit: ArtifactSpirit
    ): BondedArtifact {
        // Base stats are scaled by the spirit's required realm, not the player's. For example,
        // baseAttack 12 at JIN_DAN (8.0) gives bonusAttack 96.
        val realmBonus = getRealmMultiplier(spirit.requiredRealm)
        return BondedArtifact(
            spiritId = spirit.id,
            name = spirit.name,
            type = spirit.type,
            element = spirit.element,
            quality = spirit.quality,
            level = 1,
            experience = 0,
            intimacy = 10, // 初始亲密度较低
            isAwakened = false,
            bonusAttack = (spirit.baseAttack * realmBonus).toInt(),
            bonusDefense = (spirit.baseDefense * realmBonus).toInt(),
            bonusSpeed = (spirit.baseSpeed * realmBonus).toInt(),
            bonusHp = (spirit.baseHp * realmBonus).toInt(),
            bonusMp = (spirit.baseMp * realmBonus).toInt(),
            specialSkillId = spirit.specialSkillId
        )
    }

    /**
     * 喂养法宝
     */
    fun feedArtifact(
        bonded: BondedArtifact,
        spirit: ArtifactSpirit,
        feedExp: Int
    ): BondedArtifact {
        val realmBonus = getRealmMultiplier(spirit.requiredRealm)
        var remainingExp = bonded.experience + feedExp
        var newLevel = bonded.level
        // The cost is computed once, for the current level, and reused for every level gained in
        // this call, so a multi-level jump costs the same per level.
        val expToLevel = experienceToLevel(newLevel, spirit.growthRate)

        // At maxLevel, or below the threshold, the experience is only accumulated (see the final
        // return).
        if (remainingExp >= expToLevel && newLevel < spirit.maxLevel) {
            // Example: level 1 with growthRate 1.0 needs 100. Experience 30 plus a 250 feed gives
            // 280, so 2 levels are gained, 80 is left over, and the new level is 3. Gains are
            // capped so the level never passes maxLevel.
            val levelGain = (remainingExp / expToLevel).coerceAtMost(spirit.maxLevel - newLevel)
            newLevel += levelGain
            remainingExp -= expToLevel * levelGain

            // Each step of quality order adds 8% to the growth, so order 3 gives a factor of 1.24.
            val qualityBonus = 1.0 + spirit.quality.order * 0.08
            return bonded.copy(
                level = newLevel,
                experience = remainingExp,
                bonusAttack = bonded.bonusAttack + (spirit.baseAttack * realmBonus * 0.12 * qualityBonus * levelGain).toInt(),
                bonusDefense = bonded.bonusDefense + (spirit.baseDefense * realmBonus * 0.10 * qualityBonus * levelGain).toInt(),
                bonusSpeed = bonded.bonusSpeed + (spirit.baseSpeed * realmBonus * 0.08 * qualityBonus * levelGain).toInt(),
                bonusHp = bonded.bonusHp + (spirit.baseHp * realmBonus * 0.15 * qualityBonus * levelGain).toInt(),
                bonusMp = bonded.bonusMp + (spirit.baseMp * realmBonus * 0.12 * qualityBonus * levelGain).toInt()
            )
        }

        return bonded.copy(experience = remainingExp)
    }

    /**
     * 提升亲密度
     */
    fun increaseIntimacy(bonded: BondedArtifact, amount: Int): BondedArtifact {
        // Capped at 100 above; no lower bound is applied.
        val newIntimacy = (bonded.intimacy + amount).coerceAtMost(100)
        return bonded.copy(intimacy = newIntimacy)
    }

    /**
     * 检查觉醒条件并执行觉醒
     */
    fun checkAwakening(bonded: BondedArtifact, spirit: ArtifactSpirit): BondedArtifact {
        // Awakening applies only once, so the boost is never compounded.
        if (bonded.isAwakened) return bonded

        // Both conditions are needed. Since intimacy is capped at 100, the usable window is 80 to
        // 100.
        if (bonded.level >= spirit.awakeningThreshold && bonded.intimacy >= 80) {
            val awakeBoost = when (spirit.quality) {
                Quality.DIVINE -> 2.0
                Quality.IMMORTAL -> 1.8
                Quality.HEAVEN -> 1.5
                Quality.EARTH -> 1.3
                Quality.TRUE -> 1.2
                Quality.MYSTIC -> 1.1
                Quality.SPIRIT -> 1.05
                Quality.COMMON -> 1.0
            }
            // The boost multiplies the bonuses held at this moment, so stats added by later
            // feeding are not boosted. Example: bonusAttack 200 at HEAVEN becomes 300.
            return bonded.copy(
                isAwakened = true,
                bonusAttack = (bonded.bonusAttack * awakeBoost).toInt(),
                bonusDefense = (bonded.bonusDefense * awakeBoost).toInt(),
                bonusSpeed = (bonded.bonusSpeed * awakeBoost).toInt(),
                bonusHp = (bonded.bonusHp * awakeBoost).toInt(),
                bonusMp = (bonded.bonusMp * awakeBoost).toInt()
            )
        }
        return bonded
    }

    /**
     * 升级所需经验
     */
    fun experienceToLevel(currentLevel: Int, growthRate: Double): Int {
        // Example: level 3 with growthRate 1.2 gives 360. The floor of 50 applies when level times
        // rate is below 0.5.
        return (100 * currentLevel * growthRate).toInt().coerceAtLeast(50)
    }

    /**
     * 计算法宝被动加成（战斗用）
     */
    fun calculateCombatBonus(bonded: BondedArtifact): Map<String, Double> {
        // Example: intimacy 80 on an awakened artifact gives 1.2. At level 10 the level bonus is
        // 1.3, so totalMod is 1.56. Speed then gets half of that.
        val intimacyMod = (bonded.intimacy / 100.0) * if (bonded.isAwakened) 1.5 else 1.0
        val levelBonus = 1.0 + (bonded.level * 0.03)
        val totalMod = intimacyMod * levelBonus

        return mapOf(
            "attack_bonus" to bonded.bonusAttack * totalMod,
            "defense_bonus" to bonded.bonusDefense * totalMod,
            "speed_bonus" to bonded.bonusSpeed * totalMod * 0.5,
            "hp_bonus" to bonded.bonusHp * totalMod,
            "mp_bonus" to bonded.bonusMp * totalMod
        )
    }

    /**
     * 法宝技能释放效果
     */
    fun getArtifactSkill(bonded: BondedArtifact): ArtifactSkill? {
        // Returns null when no skill in the pool matches the artifact's specialSkillId.
        val skill = ArtifactSpiritPool.getAllSkills().find { it.id == bonded.specialSkillId } ?: return null
        val powerMod = 1.0 + bonded.level * 0.05
        val intimacyPower = if (bonded.isAwakened) 1.5 else 1.0
        // Maps intimacy from 0 to 100 onto a factor from 0.5 to 1.0, so even zero intimacy keeps
        // half the damage.
        val intimacyRate = (bonded.intimacy / 100.0) * 0.5 + 0.5 // 0.5~1.0

        return skill.copy(
            damage = (skill.damage * powerMod * intimacyPower * intimacyRate).toInt()
        )
    }

    /**
     * 最大法宝携带数量（按境界）
     */
    fun maxBondedArtifacts(playerRealm: RealmType): Int = when {
        // The realms are checked from highest to lowest, so the first threshold reached decides
        // the count.
        playerRealm.order >= RealmType.DU_JIE.order -> 5
        playerRealm.order >= RealmType.DA_CHENG.order -> 4
        playerRealm.order >= RealmType.HUA_SHEN.order -> 3
        playerRealm.order >= RealmType.JIN_DAN.order -> 2
        else -> 1
    }

    /**
     * 喂养道具获得经验（根据道具品质）
     */
    fun feedExpValue(feedQuality: Quality): Int = when (feedQuality) {
        Quality.COMMON -> 15
        Quality.SPIRIT -> 30
        Quality.MYSTIC -> 50
        Quality.TRUE -> 80
        Quality.EARTH -> 120
        Quality.HEAVEN -> 200
        Quality.IMMORTAL -> 300
        Quality.DIVINE -> 500
    }

    /**
     * 释放法宝
     */
    fun releaseArtifact(bonded: BondedArtifact): Int {
        // 返还的灵石量与法宝等级和品质相关
        return 100 + bonded.quality.order * 200 + bonded.level * 50 +
               (if (bonded.isAwakened) 1000 else 0)
    }

    /**
     * Used by bondSpirit and feedArtifact with the spirit's required realm. This multiplier drives
     * most of the stat scaling.
     */
    fun getRealmMultiplier(realm: RealmType): Double = when (realm) {
        RealmType.LIAN_QI -> 1.0
        RealmType.ZHU_JI -> 3.0
        RealmType.JIN_DAN -> 8.0
        RealmType.YUAN_YING -> 20.0
        RealmType.HUA_SHEN -> 50.0
        RealmType.LIAN_XU -> 130.0
        RealmType.HE_TI -> 350.0
        RealmType.DA_CHENG -> 900.0
        RealmType.DU_JIE -> 2500.0
    }

    /**
     * 收服法宝器灵消耗灵石
     */
    fun bondSpiritCost(quality: Quality): Long = when (quality) {
        Quality.COMMON -> 1_000L
        Quality.SPIRIT -> 5_000L
        Quality.MYSTIC -> 20_000L
        Quality.TRUE -> 80_000L
        Quality.EARTH -> 300_000L
        Quality.HEAVEN -> 1_000_000L
        Quality.IMMORTAL -> 5_000_000L
        Quality.DIVINE -> 20_000_000L
    }

    /**
     * 喂养法宝消耗灵石
     */
    fun feedCost(bonded: BondedArtifact): Int = bonded.level * 500 * when (bonded.quality) {
        Quality.COMMON -> 1
        Quality.SPIRIT -> 3
        Quality.MYSTIC -> 8
        Quality.TRUE -> 20
        Quality.EARTH -> 50
        Quality.HEAVEN -> 120
        Quality.IMMORTAL -> 300
        Quality.DIVINE -> 800
    }

    /**
     * 唤醒法宝消耗灵石
     */
    fun awakenCost(quality: Quality): Int = when (quality) {
        Quality.COMMON -> 50_000
        Quality.SPIRIT -> 200_000
        Quality.MYSTIC -> 800_000
        Quality.TRUE -> 3_000_000
        Quality.EARTH -> 10_000_000
        Quality.HEAVEN -> 50_000_000
        Quality.IMMORTAL -> 200_000_000
        Quality.DIVINE -> 1_000_000_000
    }
}
