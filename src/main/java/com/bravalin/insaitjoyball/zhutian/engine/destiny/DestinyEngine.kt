/*
 * Offers up to three destinies from DestinyPool and folds the effects of owned destinies into one
 * map. applyDestinyEffects is the single merge step: keys containing "multiplier" are multiplied
 * starting from 1.0, and every other key is summed starting from 0.0. Each getter reruns that
 * merge and reads one key, falling back to the neutral value when no owned destiny sets it. Owned
 * ids are matched against DestinyPool.allDestinies, so ids not found there add nothing.
 */
package com.bravalin.insaitjoyball.zhutian.engine.destiny

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

object DestinyEngine {

    /**
     * 获取可选天命：随机3个，排除排他冲突
     */
    fun getAvailableDestinies(
        playerRealm: RealmType,
        ownedDestinyIds: List<String>
    ): List<Destiny> {
        // Returns at most 3 in random order, fewer if fewer qualify. Exclusivity is checked against
        // the candidate's own exclusiveWith list and against each owned destiny's exclusiveWith list.
        return DestinyPool.allDestinies
            .filter { it.id !in ownedDestinyIds }
            .filter { destiny ->
                destiny.exclusiveWith.none { it in ownedDestinyIds } &&
                    DestinyPool.allDestinies.none { it.id in ownedDestinyIds && destiny.id in it.exclusiveWith }
            }
            .filter { destiny ->
                destiny.requiredRealm == null || playerRealm.order >= destiny.requiredRealm.order
            }
            .shuffled()
            .take(3)
    }

    /**
     * 应用天命效果：合并所有已拥有天命的效果
     */
    fun applyDestinyEffects(ownedIds: List<String>): Map<String, Double> {
        // Additive keys collect here, each starting from 0.0 when first seen.
        val combined = mutableMapOf<String, Double>()
        // Multiplicative keys start from 1.0, so attack_multiplier values 1.2 and 1.5 combine to
        // 1.8.
        val multipliers = mutableMapOf<String, Double>()

        // A repeated id applies its effects again, so the same 1.2 multiplier listed twice gives
        // 1.44.
        ownedIds.forEach { id ->
            val destiny = DestinyPool.allDestinies.find { it.id == id }
            destiny?.effects?.forEach { (key, value) ->
                when {
                    // This is a substring test, so breakthrough_bonus and min_breakthrough_chance
                    // are summed, e.g. 0.1 plus 0.05 gives 0.15.
                    key.contains("multiplier") -> {
                        val current = multipliers.getOrDefault(key, 1.0)
                        multipliers[key] = current * value
                    }
                    else -> {
                        val current = combined.getOrDefault(key, 0.0)
                        combined[key] = current + value
                    }
                }
            }
        }

        // The two maps never share a key, so the plus operator merges them without overwriting
        // anything.
        return combined + multipliers
    }

    /**
     * 获取天命攻击加成
     */
    fun getDestinyBonusAttack(ownedIds: List<String>): Double {
        return applyDestinyEffects(ownedIds)["attack_multiplier"] ?: 1.0
    }

    /**
     * 获取天命修为获取加成
     */
    fun getDestinyBonusCultivation(ownedIds: List<String>): Double {
        return applyDestinyEffects(ownedIds)["cultivation_multiplier"] ?: 1.0
    }

    /**
     * 获取天命突破成功率加成
     */
    fun getDestinyBonusBreakthrough(ownedIds: List<String>): Double {
        return applyDestinyEffects(ownedIds)["breakthrough_bonus"] ?: 0.0
    }

    /**
     * 获取天命领悟加成
     */
    fun getDestinyBonusComprehension(ownedIds: List<String>): Double {
        return applyDestinyEffects(ownedIds)["comprehension_multiplier"] ?: 1.0
    }

    /**
     * 获取天命属性加成
     */
    fun getDestinyStatBonus(ownedIds: List<String>, stat: String): Double {
        // For stat "defense" this reads "defense_multiplier".
        return applyDestinyEffects(ownedIds)["${stat}_multiplier"] ?: 1.0
    }

    /**
     * 获取天命寿命加成
     */
    fun getDestinyLifespanBonus(ownedIds: List<String>): Int {
        // toInt truncates toward zero, so a summed 12.7 becomes 12.
        return (applyDestinyEffects(ownedIds)["lifespan_flat"] ?: 0.0).toInt()
    }

    /**
     * 获取天命最低突破成功率
     */
    fun getDestinyMinBreakthroughChance(ownedIds: List<String>): Double {
        // Values from several destinies are added together rather than taking the largest.
        return applyDestinyEffects(ownedIds)["min_breakthrough_chance"] ?: 0.0
    }
}
