/*
 * Turns a character's attributes, realm and cultivation progress into one combat power number.
 * Each entry point multiplies a weighted sum of base attributes by a battle-stat multiplier, a
 * realm multiplier and an experience multiplier, then truncates the product to a Long of at least
 * 1. calculate reads an AttributeSet and also returns the individual factors. calculateSimple
 * takes the same inputs as plain numbers, and calculateForEnemy fills in default battle stats with
 * no experience bonus. Two separate helpers score elemental matchups from string keys.
 */
package com.bravalin.insaitjoyball.zhutian.engine.attribute

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.battle.AttributeSet
import com.bravalin.insaitjoyball.zhutian.engine.battle.AttributeType

object CombatPowerCalculator {

    /**
     * Weights for the five base attributes; HP and mana are added afterwards with their own
     * smaller weights.
     */
    private val ATTR_WEIGHTS = mapOf(
        AttributeType.VITALITY to 10.0,
        AttributeType.SPIRIT to 12.0,
        AttributeType.WISDOM to 5.0,
        AttributeType.SPEED to 8.0,
        AttributeType.WILLPOWER to 6.0
    )

    data class PowerBreakdown(
        val total: Long,
        val attrPower: Long,
        val realmMultiplier: Double,
        val battleMultiplier: Double,
        val expMultiplier: Double
    )

    fun calculate(
        attrs: AttributeSet,
        realm: RealmType,
        cultivationExp: Long = 0L,
        expCap: Long = 1L
    ): PowerBreakdown {
        val attrPower = calculateAttrPower(attrs)
        val battleMultiplier = calculateBattleMultiplier(attrs)
        val realmMultiplier = getRealmMultiplier(realm)
        val expMultiplier = getExpMultiplier(cultivationExp, expCap)

        // coerceAtLeast(1) keeps the result at 1 or above even when every attribute is zero or
        // negative, so a product of 0 becomes 1.
        val total = (attrPower * battleMultiplier * realmMultiplier * expMultiplier).toLong().coerceAtLeast(1)

        return PowerBreakdown(
            total = total,
            attrPower = attrPower.toLong(),
            realmMultiplier = realmMultiplier,
            battleMultiplier = battleMultiplier,
            expMultiplier = expMultiplier
        )
    }

    fun calculateSimple(
        vitality: Int,
        spirit: Int,
        wisdom: Int,
        speed: Int,
        willpower: Int,
        hp: Int,
        mp: Int,
        critRate: Double,
        critDamage: Double,
        damageReduction: Double,
        dodgeRate: Double,
        hitRate: Double,
        realm: RealmType,
        cultivationExp: Long = 0L,
        expCap: Long = 1L
    ): Long {
        // These literals repeat the weights in ATTR_WEIGHTS and calculateAttrPower, so calculate
        // and calculateSimple agree only while the numbers match.
        val attrPower = vitality * 10.0 + spirit * 12.0 + wisdom * 5.0 +
                speed * 8.0 + willpower * 6.0 + hp * 0.3 + mp * 0.2
        // Only the amount above a baseline counts: crit damage above 1.5 and hit rate above 1.0.
        // With critRate 0.05, dodgeRate 0.05 and the rest at baseline, the multiplier is 1.05.
        val battleMultiplier = 1.0 + critRate.coerceAtLeast(0.0) * 0.5 +
                (critDamage - 1.5).coerceAtLeast(0.0) * 0.3 +
                damageReduction.coerceAtLeast(0.0) * 0.8 +
                dodgeRate.coerceAtLeast(0.0) * 0.5 +
                (hitRate - 1.0).coerceAtLeast(0.0) * 0.3
        val realmMultiplier = getRealmMultiplier(realm)
        val expMultiplier = getExpMultiplier(cultivationExp, expCap)

        return (attrPower * battleMultiplier * realmMultiplier * expMultiplier)
            .toLong().coerceAtLeast(1)
    }

    fun calculateForEnemy(
        vitality: Int,
        spirit: Int,
        wisdom: Int,
        speed: Int,
        willpower: Int,
        hp: Int,
        mp: Int,
        critRate: Double = 0.05,
        critDamage: Double = 1.5,
        damageReduction: Double = 0.0,
        dodgeRate: Double = 0.05,
        hitRate: Double = 1.0,
        realm: RealmType
    ): Long {
        // cultivationExp and expCap keep their defaults of 0 and 1, so the experience multiplier
        // is 1.0 for enemies.
        return calculateSimple(
            vitality, spirit, wisdom, speed, willpower, hp, mp,
            critRate, critDamage, damageReduction, dodgeRate, hitRate,
            realm
        )
    }

    fun getElementAdvantageMultiplier(attacker: String, defender: String): Double {
        val advantage = mapOf(
            "金" to "木", "木" to "土", "土" to "水", "水" to "火", "火" to "金",
            "风" to "土", "雷" to "水", "冰" to "火", "阴" to "魔", "魔" to "阴"
        )
        // Returns 1.15 only when the defender is the one key the attacker's key maps to; an
        // unknown attacker key gives null and therefore 1.0.
        return if (advantage[attacker] == defender) 1.15 else 1.0
    }

    fun getElementDisadvantageMultiplier(attacker: String, defender: String): Double {
        val disadvantage = mapOf(
            "木" to "金", "土" to "木", "水" to "土", "火" to "水", "金" to "火"
        )
        // Only the five keys in this map can yield 0.85; any other attacker key falls through to
        // 1.0.
        return if (disadvantage[attacker] == defender) 0.85 else 1.0
    }

    private fun calculateAttrPower(attrs: AttributeSet): Double {
        var power = 0.0
        for ((attr, weight) in ATTR_WEIGHTS) {
            // Each base attribute adds its value times its weight, so 10 spirit adds 120.
            power += attrs.getValue(attr) * weight
        }
        power += attrs.getValue(AttributeType.HP) * 0.3
        power += attrs.getValue(AttributeType.MANA) * 0.2
        return power
    }

    private fun calculateBattleMultiplier(attrs: AttributeSet): Double {
        val critRate = attrs.getValue(AttributeType.CRIT_RATE)
        val critDamage = attrs.getValue(AttributeType.CRIT_DAMAGE)
        val damageReduction = attrs.getValue(AttributeType.DAMAGE_REDUCTION)
        val dodgeRate = attrs.getValue(AttributeType.DODGE_RATE)
        val hitRate = attrs.getValue(AttributeType.HIT_RATE)

        return 1.0 +
                critRate.coerceAtLeast(0.0) * 0.5 +
                (critDamage - 1.5).coerceAtLeast(0.0) * 0.3 +
                damageReduction.coerceAtLeast(0.0) * 0.8 +
                dodgeRate.coerceAtLeast(0.0) * 0.5 +
                (hitRate - 1.0).coerceAtLeast(0.0) * 0.3
    }

    /**
     * The when has no else branch, so it compiles only while it lists every RealmType constant.
     */
    private fun getRealmMultiplier(realm: RealmType): Double = when (realm) {
        RealmType.LIAN_QI -> 1.0
        RealmType.ZHU_JI -> 2.5
        RealmType.JIN_DAN -> 6.0
        RealmType.YUAN_YING -> 15.0
        RealmType.HUA_SHEN -> 40.0
        RealmType.LIAN_XU -> 90.0
        RealmType.HE_TI -> 180.0
        RealmType.DA_CHENG -> 360.0
        RealmType.DU_JIE -> 720.0
    }

    private fun getExpMultiplier(exp: Long, cap: Long): Double {
        // A cap of zero or less would leave the ratio undefined, so the bonus is skipped.
        if (cap <= 0) return 1.0
        val ratio = exp.toDouble() / cap.toDouble()
        // The ratio is clamped to 0..1, which gives at most a 30% bonus; 500 exp against a cap of
        // 1000 gives 1.15.
        return 1.0 + ratio.coerceIn(0.0, 1.0) * 0.3
    }
}
