/*
 * Turns a skill's base damage into a final integer by applying these steps in a fixed order:
 * caster attribute bonuses, a five-element multiplier read from the target's buff tags, target
 * reduction and willpower, the defend stance, a random crit roll, a random hit roll, and then an
 * element reaction between the previous and current element. The helpers only read the two units'
 * attributes and buffs, and they draw from the global kotlin Random.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import kotlin.random.Random

class DamageSystem {
    // 五行相克表: key 克 value
    private val restraintMap = mapOf(
        ElementType.METAL to ElementType.WOOD,
        ElementType.WOOD to ElementType.EARTH,
        ElementType.EARTH to ElementType.WATER,
        ElementType.WATER to ElementType.FIRE,
        ElementType.FIRE to ElementType.METAL
    )

    /**
     * 计算技能伤害
     * 公式: ((基础伤害 + 体魄×0.5 + 悟性×0.3) × 五行加成 × (1-减伤) - 意志×0.2)
     *       × 防御减伤 × 暴击倍率 × 命中判定
     *       上述值取整(最低为1)后再按元素反应计算最终伤害
     */
    fun calculateDamage(
        caster: Unit,
        target: Unit,
        baseDamage: Int,
        element: String,
        prevElement: String? = null
    ): Pair<Int, Boolean> {
        // 1. 基础伤害 + 体魄加成 + 悟性加成
        val vitalityBonus = (caster.attributes.getValue(AttributeType.VITALITY) * 0.5f).toFloat()
        // With base 100, vitality 40 and wisdom 20, this gives 100 + 20 + 6 = 126.
        val wisdomBonus = (caster.attributes.getValue(AttributeType.WISDOM) * 0.3f).toFloat()
        var damage = baseDamage + vitalityBonus + wisdomBonus

        // 3. 五行克制加成
        damage *= getElementMultiplier(element, target)

        // 4. 目标减伤
        val reduction = target.attributes.getValue(AttributeType.DAMAGE_REDUCTION).toFloat().coerceIn(0.0f, 0.8f)
        // Reduction is capped at 0.8, so at least 20% of the damage always survives this step.
        damage *= (1 - reduction)

        // 扣除目标意志
        val willpowerEffect = (target.attributes.getValue(AttributeType.WILLPOWER) * 0.2f).toFloat()
        // Willpower is subtracted after the multipliers and can push damage below zero; the floor
        // of 1 is applied only at the end.
        damage -= willpowerEffect

        // 6. 防御模式减伤 50%
        if (target.buffs.hasBuff("defend")) {
            damage *= 0.5f
        }

        // 7. 暴击判定
        val isCrit = checkCritical(caster, target)
        if (isCrit) {
            // CRIT_DAMAGE is used directly as the multiplier, so a value of 1.5 means 150% damage.
            damage *= caster.attributes.getValue(AttributeType.CRIT_DAMAGE).toFloat()
        }

        // 8. 命中判定
        val hit = checkHit(caster, target)
        // The crit roll happens before the hit roll, but a miss discards it and returns zero
        // damage with false.
        if (!hit) return Pair(0, false)

        // 9. 元素反应判定 (取整后最低为1)
        val reaction = ElementReactionSystem.checkReaction(prevElement, element)
        // toInt truncates toward zero, and the floor of 1 is applied before the reaction
        // multiplier.
        val finalDamage = ElementReactionSystem.applyReactionDamage(
            damage.toInt().coerceAtLeast(1), reaction
        )
        return Pair(finalDamage, isCrit)
    }

    // 获取五行克制倍率
    private fun getElementMultiplier(attackerElement: String, target: Unit): Float {
        // "无"属性不克制任何元素
        if (attackerElement == "none" || attackerElement == "无") return 1.0f

        // 通过BuffTags的element.前缀获取目标元素标签
        val buffInstances = target.buffs.getAllBuffs()
        val elements = buffInstances.mapNotNull { buff ->
            buff.tags.getAllTags().firstOrNull { tag -> tag.startsWith("element.") }?.removePrefix("element.")
        }
        if (elements.isNotEmpty()) {
            // When the target has several element tags, the matchup most favourable to the
            // attacker wins.
            return elements.maxOf { targetElem ->
                ElementReactionSystem.checkWuxingAdvantage(attackerElement, targetElem).toFloat()
            }
        }
        // 检查目标是否有五行克制相关的Buff标签(备用方案)
        val attackerType = try {
            ElementType.entries.firstOrNull { it.label == attackerElement }
        } catch (e: Exception) {
            null
        }
        val restraintElement = restraintMap[attackerType]
        if (restraintElement != null) {
            if (buffInstances.any { it.tags.hasTag("element.${restraintElement.name.lowercase()}") }) {
                return 1.25f
            }
        }
        return 1.0f
    }

    // 五行克制倍率
    fun getElementRestraint(attacker: ElementType, defender: ElementType): Float {
        // Only the exact pair in the cycle counts: METAL against WOOD gives 1.25, while WOOD
        // against METAL gives 1.0.
        return if (restraintMap[attacker] == defender) 1.25f else 1.0f
    }

    private fun checkCritical(caster: Unit, target: Unit): Boolean {
        val critRate = caster.attributes.getValue(AttributeType.CRIT_RATE)
        return Random.nextDouble() < critRate
    }

    private fun checkHit(caster: Unit, target: Unit): Boolean {
        val hitRate = caster.attributes.getValue(AttributeType.HIT_RATE)
        val dodgeRate = target.attributes.getValue(AttributeType.DODGE_RATE)
        // A hit rate of 0.9 against a dodge rate of 0.95 yields -0.05, which is clamped to 0.1, so
        // every attack keeps at least a 10% chance.
        val finalHitRate = (hitRate - dodgeRate).coerceIn(0.1, 1.0)
        return Random.nextDouble() < finalHitRate
    }
}
