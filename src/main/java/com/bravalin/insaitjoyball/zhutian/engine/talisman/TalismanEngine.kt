/*
 * Turns a Talisman from TalismanPool into a DrawnTalisman through random rolls, then turns
 * equipped results into stat bonuses and combo bonuses. drawTalisman first checks the realm and
 * then rolls success against calculateDrawChance. On success it picks a final quality with
 * rollQuality, scales the base effect value by qualityMultiplier and the realm gap, and sets the
 * number of uses. applyTalismanEffect, detectCombos and getComboEffects read the effect key and
 * effectValue of those results. Rolls come from the default kotlin.random.Random, so repeated
 * calls can differ, and the object holds no mutable state.
 */
package com.bravalin.insaitjoyball.zhutian.engine.talisman

import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import kotlin.math.log10
import kotlin.random.Random

object TalismanEngine {

    /**
     * Adds a fixed base of 0.6, a slowly growing wisdom term and a material bonus, then clamps the
     * sum to 0.3..0.95. Example: wisdom 10 with COMMON material gives 0.6 + 0.026 = 0.626. DIVINE
     * material already reaches the 0.95 cap through the bonus alone, so wisdom adds nothing there.
     */
    fun calculateDrawChance(wisdom: Int, materialQuality: Quality): Double {
        // The value grows with the logarithm of wisdom: wisdom 10 gives log10(20)/50 ≈ 0.026, and
        // wisdom 90 gives only 0.04.
        val wisdomFactor = log10((wisdom + 10).toDouble()) / 50.0
        val materialBonus = when (materialQuality) {
            Quality.COMMON -> 0.0
            Quality.SPIRIT -> 0.05
            Quality.MYSTIC -> 0.1
            Quality.TRUE -> 0.15
            Quality.EARTH -> 0.2
            Quality.HEAVEN -> 0.25
            Quality.IMMORTAL -> 0.3
            Quality.DIVINE -> 0.35
        }
        val baseChance = 0.6
        return (baseChance + wisdomFactor + materialBonus).coerceIn(0.3, 0.95)
    }

    /**
     * Splits a single uniform roll into three bands: upgrade first, then downgrade, and the rest
     * keeps the base quality. With wisdom 10 the upgrade chance is about 0.063, so rolls in
     * 0.063..0.163 downgrade. At DIVINE an upgrade keeps the quality, and at COMMON a downgrade
     * keeps it.
     */
    fun rollQuality(baseQuality: Quality, wisdom: Int): Quality {
        val roll = Random.nextDouble()
        val upgradeChance = 0.05 + (log10((wisdom + 10).toDouble()) / 100.0)
        val downgradeChance = 0.10

        return when {
            roll < upgradeChance -> upgrade(baseQuality)
            roll < upgradeChance + downgradeChance -> downgrade(baseQuality)
            else -> baseQuality
        }
    }

    /**
     * Returns a failed result, with effectValue 0.0, 0 uses and the unchanged base quality, both
     * when the realm is too low and when the success roll misses. The realm case returns before
     * any random number is drawn.
     */
    fun drawTalisman(
        talisman: Talisman,
        playerRealm: RealmType,
        wisdom: Int = 10,
        materialQuality: Quality = Quality.COMMON
    ): DrawnTalisman {
        // Realm check
        if (playerRealm.order < talisman.requiredRealm.order) {
            // Below the required realm no roll is made. The result has the same shape as a failed
            // roll: no effect value, no uses, drawSuccess false.
            return DrawnTalisman(
                talismanId = talisman.id,
                name = talisman.name,
                quality = talisman.quality,
                type = talisman.type,
                effect = talisman.effect,
                effectValue = 0.0,
                duration = talisman.duration,
                remainingUses = 0,
                drawSuccess = false,
                qualityRoll = talisman.quality
            )
        }

        // The success chance depends only on wisdom and material; the talisman's own quality does
        // not enter it.
        val drawChance = calculateDrawChance(wisdom, materialQuality)
        val roll = Random.nextDouble()

        return if (roll < drawChance) {
            val finalQuality = rollQuality(talisman.quality, wisdom)
            val multiplier = qualityMultiplier(finalQuality)
            // After the early return the gap is already zero or more. Each realm step above the
            // requirement adds 10% to the effect.
            val realmGap = (playerRealm.order - talisman.requiredRealm.order).coerceAtLeast(0)
            val realmBonus = 1.0 + realmGap * 0.1
            // Example: the base-quality fire bullet, with effectValue 100.0, stays COMMON
            // (multiplier 0.8) for a player whose realm order is 2 above the requirement (bonus
            // 1.2), which gives 96.0.
            val finalValue = talisman.effectValue * multiplier * realmBonus
            // Results of HEAVEN quality or better get 2 uses; all other results get 1.
            val chargeBonus = if (finalQuality.order >= Quality.HEAVEN.order) 2 else 1

            DrawnTalisman(
                talismanId = talisman.id,
                name = talisman.name,
                quality = finalQuality,
                type = talisman.type,
                effect = talisman.effect,
                effectValue = finalValue,
                duration = talisman.duration,
                remainingUses = chargeBonus,
                drawSuccess = true,
                qualityRoll = finalQuality
            )
        } else {
            DrawnTalisman(
                talismanId = talisman.id,
                name = talisman.name,
                quality = talisman.quality,
                type = talisman.type,
                effect = talisman.effect,
                effectValue = 0.0,
                duration = talisman.duration,
                remainingUses = 0,
                drawSuccess = false,
                qualityRoll = talisman.quality
            )
        }
    }

    /**
     * SPIRIT is the neutral 1.0. COMMON lowers the effect, and each higher tier raises it, up to
     * triple at DIVINE.
     */
    private fun qualityMultiplier(quality: Quality): Double = when (quality) {
        Quality.COMMON -> 0.8
        Quality.SPIRIT -> 1.0
        Quality.MYSTIC -> 1.2
        Quality.TRUE -> 1.4
        Quality.EARTH -> 1.7
        Quality.HEAVEN -> 2.0
        Quality.IMMORTAL -> 2.5
        Quality.DIVINE -> 3.0
    }

    /**
     * Keeps pool order and includes talismans whose required realm equals the player's own.
     */
    fun getAvailableTalismans(playerRealm: RealmType): List<Talisman> {
        return TalismanPool.allTalismans.filter {
            it.requiredRealm.order <= playerRealm.order
        }
    }

    /**
     * Scales by the talisman's required realm, not by the player's realm. For example, a drawCost
     * of 100 on a JIN_DAN talisman costs 2000.
     */
    fun calculateDrawCost(talisman: Talisman): Int {
        val realmMultiplier = when (talisman.requiredRealm) {
            RealmType.LIAN_QI -> 1
            RealmType.ZHU_JI -> 5
            RealmType.JIN_DAN -> 20
            RealmType.YUAN_YING -> 80
            RealmType.HUA_SHEN -> 300
            RealmType.LIAN_XU -> 1000
            RealmType.HE_TI -> 3000
            RealmType.DA_CHENG -> 10000
            RealmType.DU_JIE -> 30000
        }
        return talisman.drawCost * realmMultiplier
    }

    /**
     * Allows at most two equipped talismans, which is also the minimum that detectCombos needs.
     */
    fun canEquipMore(equipped: List<DrawnTalisman>): Boolean = equipped.size < 2

    /**
     * Renames the effect key to a stat key. Four flag effects always give 1.0 and ignore
     * effectValue, so they report 1.0 even for a failed draw whose effectValue is 0.0. An unknown
     * key gives an empty map.
     */
    fun applyTalismanEffect(talisman: DrawnTalisman): Map<String, Double> {
        return when (talisman.effect) {
            "damage" -> mapOf("bonus_damage" to talisman.effectValue)
            "damage_reduction" -> mapOf("damage_reduction" to talisman.effectValue)
            "speed_boost" -> mapOf("speed_boost" to talisman.effectValue)
            "crit_boost" -> mapOf("crit_rate" to talisman.effectValue)
            "dispel_formation" -> mapOf("dispel_formation" to talisman.effectValue)
            "demon_damage" -> mapOf("demon_damage_multiplier" to talisman.effectValue)
            "tribulation_reduction" -> mapOf("tribulation_reduction" to talisman.effectValue)
            "cultivation_bonus" -> mapOf("cultivation_bonus" to talisman.effectValue)
            "breakthrough_bonus" -> mapOf("breakthrough_bonus" to talisman.effectValue)
            "dungeon_bonus" -> mapOf("dungeon_bonus" to talisman.effectValue)
            "reveal_weakness" -> mapOf("reveal_weakness" to talisman.effectValue)
            "flee_guaranteed" -> mapOf("flee_chance" to 1.0)
            "immune_fatal" -> mapOf("immune_fatal" to 1.0)
            "heal" -> mapOf("heal_percent" to talisman.effectValue)
            "immune_control" -> mapOf("immune_control" to 1.0)
            "no_exp_loss" -> mapOf("no_exp_loss" to 1.0)
            "all_stat_boost" -> mapOf("all_stat_boost" to talisman.effectValue)
            else -> emptyMap()
        }
    }

    /**
     * For each combo, the set lists the effect keys that must all be present, and the map is the
     * bonus it grants. Every combo needs two distinct keys.
     */
    val COMBOS = listOf(
        TalismanCombo("gong_shou_jian_bei", "攻守兼备", setOf("damage", "damage_reduction"), mapOf("combo_atk_def" to 0.15), "攻防符箓共鸣，全属性+15%"),
        TalismanCombo("xun_lei_bu_ji", "迅雷不及", setOf("speed_boost", "crit_boost"), mapOf("combo_speed_crit" to 0.20), "速度暴击共鸣，先手暴击率+20%"),
        TalismanCombo("tian_dao_wen_ji", "天道问机", setOf("cultivation_bonus", "breakthrough_bonus"), mapOf("combo_cult_break" to 0.10), "修炼突破共鸣，修炼速度+10%"),
        TalismanCombo("xian_ling_hu_ti", "仙灵护体", setOf("immune_control", "damage_reduction"), mapOf("combo_immune_def" to 0.25), "免疫减伤共鸣，受到伤害-25%"),
        TalismanCombo("zhu_xian_jian_zhen", "诛仙剑阵", setOf("damage", "demon_damage"), mapOf("combo_demon_slay" to 0.50), "攻击妖伤共鸣，对妖族伤害+50%"),
    )

    /**
     * Duplicate effects collapse in the set, so two copies of one effect match no combo. Example:
     * damage together with demon_damage matches only the fifth combo.
     */
    fun detectCombos(equipped: List<DrawnTalisman>): List<TalismanCombo> {
        if (equipped.size < 2) return emptyList()
        val effectSet = equipped.map { it.effect }.toSet()
        return COMBOS.filter { combo ->
            combo.requiredEffects.all { it in effectSet }
        }
    }

    /**
     * Adds the values of keys that appear in several combos. For the damage plus demon_damage pair
     * the result is {combo_demon_slay=0.5}.
     */
    fun getComboEffects(equipped: List<DrawnTalisman>): Map<String, Double> {
        val combos = detectCombos(equipped)
        val result = mutableMapOf<String, Double>()
        combos.forEach { combo ->
            combo.bonusEffect.forEach { (key, value) ->
                result[key] = (result[key] ?: 0.0) + value
            }
        }
        return result
    }
}
