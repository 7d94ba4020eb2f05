/*
 * Computes a cultivator's final attributes and combat power by adding up bonuses from equipped
 * artifacts, techniques, skills, pre-heaven fates, consumables, spiritual roots and destiny ids.
 * calculateFromCultivator gathers its inputs: skills and techniques from JSON fields, destiny ids
 * from shared preferences and equipped artifacts from the database. It then hands them to
 * calculateFromCultivatorData, which parses fates and roots, runs calculate, and adds any spirit
 * beast passive bonus before recomputing combat power. Inside calculate, flat and percent
 * core-stat bonuses build up in two maps that applyCoreStatModifier updates in place, while rate
 * and combat-power bonuses build up in local totals. Each source also records readable label
 * strings per stat key, and these come back in ComputedAttributes next to the final numbers.
 */
package com.bravalin.insaitjoyball.zhutian.engine.attribute

import android.content.Context
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemCategory
import com.bravalin.insaitjoyball.zhutian.data.model.Artifact
import com.bravalin.insaitjoyball.zhutian.data.model.Attributes
import com.bravalin.insaitjoyball.zhutian.data.model.Consumable
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.PreHeavenFate
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRoot
import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRootGrade
import com.bravalin.insaitjoyball.zhutian.data.model.Technique
import com.bravalin.insaitjoyball.zhutian.data.model.statToChinese
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastEngine
import com.bravalin.insaitjoyball.zhutian.engine.destiny.DestinyEngine
import com.bravalin.insaitjoyball.zhutian.engine.destiny.DestinyPool
import com.bravalin.insaitjoyball.zhutian.ui.screen.BeastExtendedData
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * 属性计算器
 *
 * 汇总法宝、功法、技能、先天命格、丹药、灵根与命运命格的加成，
 * 得出最终属性、战力以及修为/悟性/突破等特殊加成。
 *
 * 属性系统设计：
 * ┌──────────────────────────────────────────────┐
 * │  基础属性 (5大核心)                            │
 * │  气血(VIT) 精神(SPR) 悟性(WIS) 身法(SPE) 毅力(WIL) │
 * │        ↓ 影响战斗力（战力）                    │
 * │                                               │
 * │  战斗属性                                     │
 * │  暴击率 暴击伤害 减伤 命中 闪避                │
 * │                                               │
 * │  特殊属性                                     │
 * │  修为效率 悟性效率 突破概率 五行亲和          │
 * └──────────────────────────────────────────────┘
 */
class AttributeCalculator {

    // 核心属性标识
    private val coreStats = listOf("vitality", "spirit", "wisdom", "speed", "willpower")

    /**
     * 计算修士的最终属性（汇总所有来源）
     */
    fun calculate(
        cultivator: Cultivator,
        artifacts: List<Artifact> = emptyList(),
        skills: List<Skill> = emptyList(),
        techniques: List<Technique> = emptyList(),
        fates: List<PreHeavenFate> = emptyList(),
        spiritualRoots: List<SpiritualRoot> = emptyList(),
        consumables: List<Consumable> = emptyList(),
        destinyIds: List<String> = emptyList()
    ): ComputedAttributes {
        // The copy is the instance reported as ComputedAttributes.base, and every final stat is
        // derived from its fields.
        val base = cultivator.attributes.copy()
        // Each bonus map goes from a stat or bonus key to readable labels, one per contributing
        // effect, e.g. "vitality" -> ["<artifact name> +10"]. A list is used so several sources
        // can stack under one key.
        val artifactBonuses = mutableMapOf<String, MutableList<String>>()
        val techniqueBonuses = mutableMapOf<String, MutableList<String>>()
        val skillBonuses = mutableMapOf<String, MutableList<String>>()
        val fateBonuses = mutableMapOf<String, MutableList<String>>()
        val spiritualRootBonuses = mutableMapOf<String, MutableList<String>>()
        val consumableBonuses = mutableMapOf<String, MutableList<String>>()

        // Flat combat power is added after the multiplied power in calculateCombatPower, so it is
        // not scaled by realm or stats.
        var combatPowerBonus = 0
        // These rate totals are fractions (0.05 = 5%) that are added to the base rates and clamped
        // only when the final Attributes is built.
        var totalCritRateBonus = 0.0
        var totalDamageReductionBonus = 0.0
        var totalHitRateBonus = 0.0
        var totalDodgeRateBonus = 0.0

        // Every core stat is seeded with 0 flat and 0.0 percent, so the final-stat lookups always
        // find a value. Percent bonuses from all sources are summed here, not compounded.
        val coreStatBonuses = mutableMapOf<String, Int>()
        val coreStatMultipliers = mutableMapOf<String, Double>()
        coreStats.forEach {
            coreStatBonuses[it] = 0
            coreStatMultipliers[it] = 0.0
        }

        // Only the weapon, armor and accessory slots are read, and empty slots are dropped, so at
        // most three artifact ids contribute. Artifacts passed in but not referenced by one of
        // these ids are ignored.
        val equippedIds = listOfNotNull(
            cultivator.equipped.weaponId,
            cultivator.equipped.armorId,
            cultivator.equipped.accessoryId
        )
        // If two artifacts share an id, associateBy keeps the last one in the list.
        val equippedArtifacts = artifacts.associateBy { it.id }

        // An equipped id with no matching artifact is skipped. If the same id sits in two slots,
        // that artifact's effects are applied twice.
        equippedIds.forEach { artifactId ->
            val artifact = equippedArtifacts[artifactId] ?: return@forEach
            artifact.effects.forEach { effect ->
                when (effect.type) {
                    EffectType.STAT_MODIFIER -> {
                        // A missing or non-string stat becomes "", which is then passed to
                        // applyCoreStatModifier and matches no core stat there.
                        val stat = effect.params?.get("stat") as? String ?: ""
                        // The pseudo-stat "power" goes straight into flat combat power instead of
                        // a core stat. Its value is truncated, so 12.7 adds 12.
                        if (stat == "power") {
                            val value = (effect.params?.get("value") as? Number)?.toInt() ?: 0
                            combatPowerBonus += value
                            artifactBonuses.getOrPut("combatPower") { mutableListOf() }.add("${artifact.name} +$value 战力")
                        } else {
                            // Every other stat modifier needs "stat", "modType" and "value" to be
                            // present; otherwise applyCoreStatModifier does nothing.
                            applyCoreStatModifier(effect.params, coreStatBonuses, coreStatMultipliers, artifact.name, artifactBonuses)
                        }
                    }
                    EffectType.CRITICAL -> {
                        // extractDouble returns 0 when the key is absent. A critical effect
                        // without critBonus still adds a "+0%暴击" label.
                        val value = extractDouble(effect.params, "critBonus")
                        totalCritRateBonus += value
                        // Labels truncate the percent, so a critBonus of 0.25 shows as 25%.
                        artifactBonuses.getOrPut("critRate") { mutableListOf() }.add("${artifact.name} +${(value * 100).toInt()}%暴击")
                    }
                    EffectType.DAMAGE_REDUCTION -> {
                        // "reductionRate" is tried first and "reduction" is the fallback key.
                        val value = extractDouble(effect.params, "reductionRate", "reduction")
                        totalDamageReductionBonus += value
                        artifactBonuses.getOrPut("damageReduction") { mutableListOf() }.add("${artifact.name} +${(value * 100).toInt()}%减伤")
                    }
                    EffectType.MODIFY_HIT_RATE -> {
                        val hitBonus = extractDouble(effect.params, "hitBonus")
                        val dodgeBonus = extractDouble(effect.params, "dodgeBonus")
                        // Only positive hit and dodge bonuses are added from artifacts; zero or
                        // negative values leave both the totals and the labels untouched.
                        if (hitBonus > 0) {
                            totalHitRateBonus += hitBonus
                            artifactBonuses.getOrPut("hitRate") { mutableListOf() }.add("${artifact.name} +${(hitBonus * 100).toInt()}%命中")
                        }
                        if (dodgeBonus > 0) {
                            totalDodgeRateBonus += dodgeBonus
                            artifactBonuses.getOrPut("dodgeRate") { mutableListOf() }.add("${artifact.name} +${(dodgeBonus * 100).toInt()}%闪避")
                        }
                    }
                    else -> Unit
                }
            }
        }

        // A technique's score counts as flat combat power whether or not it has any effects.
        techniques.forEach { technique ->
            combatPowerBonus += technique.score
            technique.effects.forEach { effect ->
                when (effect.type) {
                    EffectType.STAT_MODIFIER -> {
                        applyCoreStatModifier(effect.params, coreStatBonuses, coreStatMultipliers, technique.name, techniqueBonuses)
                    }
                    EffectType.CRITICAL -> {
                        val value = extractDouble(effect.params, "critBonus")
                        totalCritRateBonus += value
                        techniqueBonuses.getOrPut("critRate") { mutableListOf() }.add("${technique.name} +${(value * 100).toInt()}%暴击")
                    }
                    EffectType.DAMAGE_REDUCTION -> {
                        val value = extractDouble(effect.params, "reductionRate", "reduction")
                        totalDamageReductionBonus += value
                        techniqueBonuses.getOrPut("damageReduction") { mutableListOf() }.add("${technique.name} +${(value * 100).toInt()}%减伤")
                    }
                    EffectType.BONUS_DAMAGE,
                    EffectType.TRUE_DAMAGE,
                    EffectType.EXECUTE_DAMAGE,
                    EffectType.ELEMENT_DAMAGE_BONUS,
                    EffectType.LIFE_STEAL,
                    EffectType.REFLECT_DAMAGE,
                    EffectType.SHIELD,
                    EffectType.MANA_REGEN,
                    EffectType.MANA_DRAIN -> {
                        // Damage and utility effects are turned into flat combat power by
                        // effectCombatPower. The value is added even when it is zero or negative,
                        // but a label is written only for positive values.
                        val bonus = effectCombatPower(effect)
                        combatPowerBonus += bonus
                        if (bonus > 0) {
                            techniqueBonuses.getOrPut("combatPower") { mutableListOf() }.add("${technique.name} +$bonus 战力")
                        }
                    }
                    else -> Unit
                }
            }
        }

        // Skills follow the same pattern as techniques and add their score as flat combat power.
        // They map more effect types to combat power: MODIFY_HIT_RATE, DAMAGE, HEAL and ADD_BUFF.
        skills.forEach { skill ->
            combatPowerBonus += skill.score
            skill.effects.forEach { effect ->
                when (effect.type) {
                    EffectType.STAT_MODIFIER -> {
                        applyCoreStatModifier(effect.params, coreStatBonuses, coreStatMultipliers, skill.name, skillBonuses)
                    }
                    EffectType.CRITICAL -> {
                        val value = extractDouble(effect.params, "critBonus")
                        totalCritRateBonus += value
                        skillBonuses.getOrPut("critRate") { mutableListOf() }.add("${skill.name} +${(value * 100).toInt()}%暴击")
                    }
                    EffectType.DAMAGE_REDUCTION -> {
                        val value = extractDouble(effect.params, "reductionRate", "reduction")
                        totalDamageReductionBonus += value
                        skillBonuses.getOrPut("damageReduction") { mutableListOf() }.add("${skill.name} +${(value * 100).toInt()}%减伤")
                    }
                    // For skills, MODIFY_HIT_RATE never raises hitRate or dodgeRate. It is
                    // weighted into combat power instead, so only artifacts change those rates.
                    EffectType.MODIFY_HIT_RATE,
                    EffectType.BONUS_DAMAGE,
                    EffectType.TRUE_DAMAGE,
                    EffectType.EXECUTE_DAMAGE,
                    EffectType.ELEMENT_DAMAGE_BONUS,
                    EffectType.LIFE_STEAL,
                    EffectType.REFLECT_DAMAGE,
                    EffectType.SHIELD,
                    EffectType.MANA_REGEN,
                    EffectType.MANA_DRAIN,
                    EffectType.DAMAGE,
                    EffectType.HEAL,
                    EffectType.ADD_BUFF -> {
                        // ADD_BUFF yields at least 20 combat power even with empty params, because
                        // effectCombatPower sets a minimum.
                        val bonus = effectCombatPower(effect)
                        combatPowerBonus += bonus
                        if (bonus > 0) {
                            skillBonuses.getOrPut("combatPower") { mutableListOf() }.add("${skill.name} +$bonus 战力")
                        }
                    }
                    else -> Unit
                }
            }
        }

        // Fate crit and damage-reduction bonuses change the final rates but write no labels, so
        // they do not show in fateBonus. Only stat modifiers from fates are labelled.
        fates.forEach { fate ->
            fate.effects.forEach { effect ->
                when (effect.type) {
                    EffectType.STAT_MODIFIER -> {
                        applyCoreStatModifier(effect.params, coreStatBonuses, coreStatMultipliers, fate.name, fateBonuses)
                    }
                    // Fate crit is added without the positive check used for artifacts, so a
                    // negative critBonus lowers the total.
                    EffectType.CRITICAL -> totalCritRateBonus += extractDouble(effect.params, "critBonus")
                    EffectType.DAMAGE_REDUCTION -> totalDamageReductionBonus += extractDouble(effect.params, "reductionRate", "reduction")
                    else -> Unit
                }
            }
        }

        // Consumables only take effect through CONSUME_STAT_MODIFIER. calculateFromCultivatorData
        // passes an empty list, so on that path this loop never runs.
        consumables.forEach { consumable ->
            consumable.effects.forEach { effect ->
                when (effect.type) {
                    EffectType.CONSUME_STAT_MODIFIER -> {
                        applyCoreStatModifier(effect.params, coreStatBonuses, coreStatMultipliers, consumable.name, consumableBonuses)
                    }
                    else -> Unit
                }
            }
        }

        // 功法与先天命格中的修炼加成、悟道加成、突破加成
        var cultivationExpMultiplier = 0.0
        // These are additive fractions: 0.2 means +20% efficiency. They are later combined with
        // root and destiny values.
        var comprehensionExpMultiplier = 0.0
        var breakthroughBonus = 0.0

        (techniques.map { it as Any } + fates.map { it as Any }).forEach { source ->
            val sourceName = when (source) {
                is Technique -> source.name
                is PreHeavenFate -> source.name
                else -> return@forEach
            }
            // Techniques and fates are joined as Any so one loop handles both. The type checks
            // pick the name, effect list and label bucket for each source.
            val effects = when (source) {
                is Technique -> source.effects
                is PreHeavenFate -> source.effects
                else -> emptyList()
            }
            effects.forEach { effect ->
                when (effect.type) {
                    EffectType.RETREAT_CULTIVATION_BONUS -> {
                        // The keys are tried in order (bonusRate, then rate, then bonus), and the
                        // first one that parses as a number wins.
                        val value = extractDouble(effect.params, "bonusRate", "rate", "bonus")
                        cultivationExpMultiplier += value
                        // The label goes to techniqueBonuses or fateBonuses according to the
                        // source type, under the shared key "cultivationExp".
                        val bucket = if (source is Technique) techniqueBonuses else fateBonuses
                        bucket.getOrPut("cultivationExp") { mutableListOf() }.add("$sourceName +${(value * 100).toInt()}%修为效率")
                    }
                    EffectType.RETREAT_COMPREHENSION_BONUS -> {
                        val value = extractDouble(effect.params, "bonusRate", "rate", "bonus")
                        comprehensionExpMultiplier += value
                        val bucket = if (source is Technique) techniqueBonuses else fateBonuses
                        bucket.getOrPut("comprehension") { mutableListOf() }.add("$sourceName +${(value * 100).toInt()}%悟性效率")
                    }
                    EffectType.BREAKTHROUGH_CHANCE_BONUS -> {
                        // Breakthrough only reads bonusRate or rate; a value stored under "bonus"
                        // is not picked up here.
                        val value = extractDouble(effect.params, "bonusRate", "rate")
                        breakthroughBonus += value
                        val bucket = if (source is Technique) techniqueBonuses else fateBonuses
                        bucket.getOrPut("breakthrough") { mutableListOf() }.add("$sourceName +${(value * 100).toInt()}%突破概率")
                    }
                    else -> Unit
                }
            }
        }

        // 每条灵根为其所属五行提供 10% 亲和（伤害）加成
        val elementAffinities = mutableMapOf<ElementType, Double>()
        // Each root adds 0.1 to its element, so two water roots give water 0.2. An element with no
        // roots has no entry in the map.
        spiritualRoots.forEach { root ->
            elementAffinities[root.element] = (elementAffinities[root.element] ?: 0.0) + 0.1
        }

        // 根据灵根品级计算修为加成
        val rootCultivationBonus = calculateRootCultivationBonus(spiritualRoots)
        // The root bonus is added to the technique and fate fraction, e.g. 0.2 from techniques
        // plus 0.5 for a true root gives 0.7.
        val finalCultivationMultiplier = cultivationExpMultiplier + rootCultivationBonus

        // A label is written only for a positive root bonus. A negative value, such as from a
        // pseudo root, still lowers the multiplier but stays unlabelled.
        if (rootCultivationBonus > 0) {
            // The lowest gradeOrder is the best grade, and its label names the bonus. "灵根" is used
            // when no root has a grade.
            val rootGrade = spiritualRoots.mapNotNull { it.grade }
                .minByOrNull { gradeOrder(it) }
            val gradeName = rootGrade?.label ?: "灵根"
            spiritualRootBonuses.getOrPut("cultivationExp") { mutableListOf() }
                .add("${gradeName} +${(rootCultivationBonus * 100).toInt()}%修为效率")
        }

        // Labels are written per root rather than per element, so two water roots produce two
        // identical lines, each showing the combined 20%.
        spiritualRoots.forEach { root ->
            val affinity = elementAffinities[root.element] ?: 0.0
            if (affinity > 0) {
                spiritualRootBonuses.getOrPut("elementDamage") { mutableListOf() }
                    .add("${root.element.label}系伤害+${(affinity * 100).toInt()}%")
            }
        }

        // 命运命格加成
        val destinyBonuses = mutableMapOf<String, MutableList<String>>()
        // Effect keys missing from the returned map fall back to 1.0 for multipliers and 0.0 for
        // breakthrough_bonus below.
        val destinyEffects = DestinyEngine.applyDestinyEffects(destinyIds)
        // Ids not found in DestinyPool.allDestinies produce no labels. Labels are grouped under
        // the raw effect key, e.g. "vitality_multiplier".
        destinyIds.forEach { destinyId ->
            DestinyPool.allDestinies.firstOrNull { it.id == destinyId }?.let { destiny ->
                destiny.effects.forEach { (key, value) ->
                    val formatted = formatDestinyEffectLabel(key, value)
                    destinyBonuses.getOrPut(key) { mutableListOf() }.add("${destiny.name} $formatted")
                }
            }
        }

        // all_stat_multiplier scales every per-stat multiplier, e.g. a vitality multiplier of 1.2
        // and an all-stat multiplier of 1.1 give vitality 1.32.
        val allStatMultiplier = destinyEffects["all_stat_multiplier"] ?: 1.0
        val vitalityMultiplier = (destinyEffects["vitality_multiplier"] ?: 1.0) * allStatMultiplier
        val spiritMultiplier = (destinyEffects["spirit_multiplier"] ?: 1.0) * allStatMultiplier
        val wisdomMultiplier = (destinyEffects["wisdom_multiplier"] ?: 1.0) * allStatMultiplier
        val speedMultiplier = (destinyEffects["speed_multiplier"] ?: 1.0) * allStatMultiplier
        val willpowerMultiplier = (destinyEffects["willpower_multiplier"] ?: 1.0) * allStatMultiplier
        // The destiny cultivation multiplier is turned into an additive fraction by subtracting 1,
        // so 1.3 adds 0.3 to the 0.7 above, for 1.0 in total.
        val finalCultivationSpeedMultiplier = finalCultivationMultiplier + (destinyEffects["cultivation_multiplier"] ?: 1.0).minus(1.0)
        val finalComprehensionMultiplier = (destinyEffects["comprehension_multiplier"] ?: 1.0).minus(1.0) + comprehensionExpMultiplier
        // breakthrough_bonus is already additive, so it defaults to 0.0, not 1.0.
        val finalBreakthroughBonus = breakthroughBonus + (destinyEffects["breakthrough_bonus"] ?: 0.0)

        // The order is base plus flat, then times the percent sum, truncated and floored at 1,
        // then the destiny multiplier, truncated and floored again. E.g. base 100, flat 20 and
        // percent 0.5 give 180, and a 1.32 multiplier makes that 237.
        val vitality = applyDestinyMultiplier(computeFinalStat(base.vitality, coreStatBonuses["vitality"] ?: 0, coreStatMultipliers["vitality"] ?: 0.0), vitalityMultiplier)
        val spirit = applyDestinyMultiplier(computeFinalStat(base.spirit, coreStatBonuses["spirit"] ?: 0, coreStatMultipliers["spirit"] ?: 0.0), spiritMultiplier)
        val wisdom = applyDestinyMultiplier(computeFinalStat(base.wisdom, coreStatBonuses["wisdom"] ?: 0, coreStatMultipliers["wisdom"] ?: 0.0), wisdomMultiplier)
        val speed = applyDestinyMultiplier(computeFinalStat(base.speed, coreStatBonuses["speed"] ?: 0, coreStatMultipliers["speed"] ?: 0.0), speedMultiplier)
        val willpower = applyDestinyMultiplier(computeFinalStat(base.willpower, coreStatBonuses["willpower"] ?: 0, coreStatMultipliers["willpower"] ?: 0.0), willpowerMultiplier)

        // Clamps: crit and hit to 0–1, damage reduction to 0–0.9, dodge to 0–0.5; critDamage and
        // flatDamageReduction pass through unchanged. Combat power is computed from an identical
        // Attributes with combatPower 0 and then set with copy.
        val finalAttributes = Attributes(
            vitality = vitality,
            spirit = spirit,
            wisdom = wisdom,
            speed = speed,
            willpower = willpower,
            critRate = (base.critRate + totalCritRateBonus).coerceIn(0.0, 1.0),
            critDamage = base.critDamage + 0.0,
            damageReduction = (base.damageReduction + totalDamageReductionBonus).coerceIn(0.0, 0.9),
            flatDamageReduction = base.flatDamageReduction,
            hitRate = (base.hitRate + totalHitRateBonus).coerceIn(0.0, 1.0),
            dodgeRate = (base.dodgeRate + totalDodgeRateBonus).coerceIn(0.0, 0.5),
            combatPower = 0
        ).copy(combatPower = calculateCombatPower(cultivator, Attributes(
            vitality = vitality,
            spirit = spirit,
            wisdom = wisdom,
            speed = speed,
            willpower = willpower,
            critRate = (base.critRate + totalCritRateBonus).coerceIn(0.0, 1.0),
            critDamage = base.critDamage + 0.0,
            damageReduction = (base.damageReduction + totalDamageReductionBonus).coerceIn(0.0, 0.9),
            flatDamageReduction = base.flatDamageReduction,
            hitRate = (base.hitRate + totalHitRateBonus).coerceIn(0.0, 1.0),
            dodgeRate = (base.dodgeRate + totalDodgeRateBonus).coerceIn(0.0, 0.5),
            combatPower = 0
        ), combatPowerBonus))

        // Label lists are copied with toList into the result. The flat combatPowerBonus is
        // returned too, so calculateFromCultivatorData can recompute power after the beast bonus.
        return ComputedAttributes(
            base = base,
            final = finalAttributes,
            equipmentBonus = artifactBonuses.mapValues { it.value.toList() },
            techniqueBonus = techniqueBonuses.mapValues { it.value.toList() },
            skillBonus = skillBonuses.mapValues { it.value.toList() },
            fateBonus = fateBonuses.mapValues { it.value.toList() },
            rootBonus = spiritualRootBonuses.mapValues { it.value.toList() },
            consumableBonus = consumableBonuses.mapValues { it.value.toList() },
            destinyBonus = destinyBonuses.mapValues { it.value.toList() },
            cultivationExpBonus = finalCultivationSpeedMultiplier,
            comprehensionBonus = finalComprehensionMultiplier,
            breakthroughBonus = finalBreakthroughBonus,
            elementDamageBonus = elementAffinities,
            combatPowerBonus = combatPowerBonus
        )
    }

    /**
     * 从修仙者实体计算属性
     */
    fun calculateFromCultivator(
        cultivator: Cultivator,
        destinyIds: List<String> = emptyList(),
        context: Context? = null
    ): ComputedAttributes {
        // A null, blank or malformed JSON field gives an empty list here rather than an exception.
        val skills = parseJsonList(cultivator.skillsJson, object : TypeToken<List<Skill>>() {})
        val techniques = parseJsonList(cultivator.techniquesJson, object : TypeToken<List<Technique>>() {})

        // Explicit destiny ids take precedence. Stored ids are read only when none are passed and
        // a context exists, and any exception while reading gives no destinies.
        val allDestinyIds = if (destinyIds.isNotEmpty()) {
            destinyIds
        } else if (context != null) {
            try {
                // The ids come from the "destiny" preferences file under the string-set key
                // "owned_destinies".
                val prefs = context.getSharedPreferences("destiny", Context.MODE_PRIVATE)
                prefs.getStringSet("owned_destinies", emptySet())?.toList() ?: emptyList()
            } catch (_: Exception) { emptyList() }
        } else {
            emptyList()
        }

        // 从数据库读取已装备法宝（通过 PlayerInventory + ItemDefinition）
        val equippedArtifacts = if (context != null) {
            try {
                // runBlocking blocks the calling thread until the database reads on Dispatchers.IO
                // finish. Any exception from them results in an empty artifact list.
                runBlocking(Dispatchers.IO) {
                    val db = AppDatabase.getInstance(context)
                    val itemDefDao = db.itemDefinitionDao()
                    val inventoryDao = db.playerInventoryDao()
                    // One definition lookup is done for each equipped inventory row.
                    val equippedItems = inventoryDao.getEquippedItems(cultivator.id)
                    equippedItems.mapNotNull { inv ->
                        val itemDef = itemDefDao.getById(inv.itemDefId)
                        // Rows whose definition is missing or not in the EQUIPMENT category are
                        // dropped.
                        if (itemDef != null && itemDef.category == ItemCategory.EQUIPMENT) {
                            // The artifact id is the item definition id. calculate only applies
                            // artifacts whose id matches one of cultivator.equipped's weapon,
                            // armor or accessory ids, so those ids must use the same values to
                            // take effect. The slot prefers the inventory's equippedSlot over the
                            // definition's.
                            Artifact(
                                id = inv.itemDefId,
                                name = itemDef.name,
                                slot = inv.equippedSlot ?: itemDef.slot,
                                element = itemDef.element ?: ElementType.NONE,
                                quality = itemDef.quality,
                                requiredRealm = itemDef.realm,
                                description = itemDef.description,
                                effects = itemDef.effects
                            )
                        } else null
                    }
                }
            } catch (_: Exception) { emptyList() }
        } else {
            emptyList()
        }

        // Skills, techniques, the resolved destiny ids and the loaded artifacts go on to the
        // data-based path, which does the calculation.
        return calculateFromCultivatorData(
            cultivator = cultivator,
            skills = skills,
            techniques = techniques,
            destinyIds = allDestinyIds,
            context = context,
            extraArtifacts = equippedArtifacts
        )
    }

    /**
     * Takes already-parsed skills and techniques. It parses fates and roots itself, passes no
     * consumables, then layers the spirit beast bonus on top of the result of calculate.
     */
    fun calculateFromCultivatorData(
        cultivator: Cultivator,
        skills: List<Skill>,
        techniques: List<Technique>,
        destinyIds: List<String> = emptyList(),
        context: Context? = null,
        extraArtifacts: List<Artifact> = emptyList()
    ): ComputedAttributes {
        val computed = calculate(
            cultivator = cultivator,
            artifacts = extraArtifacts,
            skills = skills,
            techniques = techniques,
            fates = parseJsonList(cultivator.preHeavenFatesJson, object : TypeToken<List<PreHeavenFate>>() {}),
            spiritualRoots = parseJsonList(cultivator.spiritualRootsJson, object : TypeToken<List<SpiritualRoot>>() {}),
            consumables = emptyList(),
            destinyIds = destinyIds
        )

        // The beast bonus is null when there is no context, no stored "captured_beasts" string, or
        // any parse or calculation exception; in those cases computed is returned unchanged.
        val beastBonus = context?.let { ctx ->
            try {
                val prefs = ctx.getSharedPreferences("spirit_beast", Context.MODE_PRIVATE)
                val beastsJson = prefs.getString("captured_beasts", null)
                val extJson = prefs.getString("extended_data", null)
                if (beastsJson != null) {
                    val beasts: List<SpiritBeast> =
                        JsonHelper.gson.fromJson(
                            beastsJson, object : TypeToken<List<SpiritBeast>>() {}.type
                        ) ?: emptyList()
                    // Extended beast data is optional; when "extended_data" is absent, an empty
                    // map is passed.
                    val extData: Map<String, BeastExtendedData> =
                        if (extJson != null) {
                            JsonHelper.gson.fromJson(
                                extJson, object : TypeToken<Map<String, BeastExtendedData>>() {}.type
                            ) ?: emptyMap()
                        } else emptyMap()
                    SpiritBeastEngine.calculatePassiveBonus(beasts, extData)
                } else null
            } catch (_: Exception) { null }
        }

        if (beastBonus != null) {
            // The beast bonus is added after destiny multipliers and clamping, so it is never
            // scaled by them. combatDefBonus goes to vitality and combatAtkBonus goes to spirit.
            val boosted = computed.final.copy(
                vitality = computed.final.vitality + beastBonus.combatDefBonus,
                spirit = computed.final.spirit + beastBonus.combatAtkBonus
            )
            // Power is recomputed from the boosted stats with the same flat bonus, so the reported
            // combatPower reflects the beast bonus.
            val boostedPower = calculateCombatPower(cultivator, boosted, computed.combatPowerBonus)
            return computed.copy(final = boosted.copy(combatPower = boostedPower))
        }

        return computed
    }

    /**
     * 计算战力（综合战力，不是纯攻击力）
     *
     * 公式 = (气血 × 9 + 精神 × 12 + 悟性 × 7 + 身法 × 8 + 毅力 × 8)
     *       × (1 + 暴击率 × 0.45 + (暴击伤害 - 1.5) × 0.20 + 减伤 × 0.80 + 闪避 × 0.55 + (命中 - 1) × 0.35)
     *       × 境界系数 × 修为进度系数 + 附加战力
     */
    private fun calculateCombatPower(
        cultivator: Cultivator,
        attrs: Attributes,
        artifactPowerBonus: Int
    ): Int {
        // Weighted stat sum: with all five stats at 10, this is 90 + 120 + 70 + 80 + 80 = 440.
        val weightedStats =
            attrs.vitality * 9 +
            attrs.spirit * 12 +
            attrs.wisdom * 7 +
            attrs.speed * 8 +
            attrs.willpower * 8

        val critRate = attrs.critRate.coerceAtLeast(0.0)
        // Only critical damage above 1.5 counts, and only hit rate above 1.0 counts. For
        // attributes built by calculate, hitRate is clamped to at most 1.0, so the hit term is
        // zero.
        val critDamageBonus = (attrs.critDamage - 1.5).coerceAtLeast(0.0)
        val damageReductionBonus = attrs.damageReduction.coerceAtLeast(0.0)
        val dodgeBonus = attrs.dodgeRate.coerceAtLeast(0.0)
        val hitBonus = (attrs.hitRate - 1.0).coerceAtLeast(0.0)

        // Example: crit 0.2, damage reduction 0.1 and dodge 0.1 give 1 + 0.09 + 0.08 + 0.055 =
        // 1.225.
        val combatMultiplier =
            1.0 +
            critRate * 0.45 +
            critDamageBonus * 0.20 +
            damageReductionBonus * 0.80 +
            dodgeBonus * 0.55 +
            hitBonus * 0.35

        // Used as an expression over the enum, this when must cover every RealmType, so adding a
        // realm requires a coefficient here.
        val realmCoefficient = when (cultivator.realm) {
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

        // 修炼进度越深，综合战力越高（最多 +30%）
        val cultivationRatio = if (cultivator.cultivationExpToNext > 0) {
            (cultivator.cultivationExp.toDouble() / cultivator.cultivationExpToNext).coerceIn(0.0, 1.0)
        } else {
            // A zero or negative exp-to-next gives ratio 0, which avoids division by zero and
            // leaves the factor at 1.0.
            0.0
        }
        // The factor runs from 1.0 to 1.3; being halfway to the next level gives 1.15.
        val cultivationFactor = 1.0 + cultivationRatio * 0.3

        // Example: 440 × 1.225 × 2.5 (ZHU_JI) × 1.15 ≈ 1549.6, truncated to 1549, plus a flat
        // bonus of 100 gives 1649. The result is never below 1, even with a negative flat bonus.
        return ((weightedStats * combatMultiplier * realmCoefficient * cultivationFactor).toInt() + artifactPowerBonus).coerceAtLeast(1)
    }

    /**
     * Turns one effect's strength parameter into flat combat power with a fixed weight per type,
     * e.g. BONUS_DAMAGE with bonusRate 0.3 gives 270. Missing params give 0, negative params give
     * negative power, and types not listed give 0.
     */
    private fun effectCombatPower(effect: EffectConfig): Int {
        val params = effect.params
        return when (effect.type) {
            EffectType.MODIFY_HIT_RATE -> {
                // Hit and dodge are summed before weighting, so 0.1 hit and 0.05 dodge give 90.
                val hit = extractDouble(params, "hitBonus") + extractDouble(params, "dodgeBonus")
                (hit * 600).toInt()
            }
            EffectType.BONUS_DAMAGE -> (extractDouble(params, "bonusRate", "bonus") * 900).toInt()
            EffectType.TRUE_DAMAGE -> (extractDouble(params, "trueDamageRate", "rate") * 1100).toInt()
            EffectType.EXECUTE_DAMAGE -> (extractDouble(params, "executeRate", "rate") * 1000).toInt()
            EffectType.ELEMENT_DAMAGE_BONUS -> (extractDouble(params, "bonus", "bonusRate") * 700).toInt()
            EffectType.LIFE_STEAL -> (extractDouble(params, "stealRate", "rate") * 850).toInt()
            EffectType.REFLECT_DAMAGE -> (extractDouble(params, "reflectRate", "rate") * 800).toInt()
            // Shield and damage use multipliers rather than rates, so their weights are smaller: a
            // shield multiplier of 2.0 gives 180.
            EffectType.SHIELD -> (extractDouble(params, "multiplier", "shieldRate") * 90).toInt()
            EffectType.MANA_REGEN,
            EffectType.MANA_DRAIN -> (extractDouble(params, "regenRate", "drainRate", "rate") * 450).toInt()
            EffectType.DAMAGE -> (extractDouble(params, "multiplier") * 120).toInt()
            EffectType.HEAL -> (extractDouble(params, "multiplier", "healRate") * 80).toInt()
            // The minimum of 20 applies after truncation, so an ADD_BUFF without chance or value
            // still counts as 20.
            EffectType.ADD_BUFF -> (extractDouble(params, "chance", "value") * 220).toInt().coerceAtLeast(20)
            else -> 0
        }
    }

    /**
     * Updates the shared flat and percent maps in place and adds a label to the caller's bucket.
     * It does nothing unless "stat" and "modType" are strings and "value" is a number.
     */
    private fun applyCoreStatModifier(
        params: Map<String, Any>?,
        coreStatBonuses: MutableMap<String, Int>,
        coreStatMultipliers: MutableMap<String, Double>,
        sourceName: String,
        bucket: MutableMap<String, MutableList<String>>
    ) {
        val targetStat = params?.get("stat") as? String ?: return
        val modifierType = params["modType"] as? String ?: return
        val value = (params["value"] as? Number)?.toDouble() ?: return
        // "all" expands to all five core stats. Any other stat name outside coreStats is filtered
        // out with no effect and no label.
        val targets = if (targetStat == "all") coreStats else listOf(targetStat)
        targets.filter { it in coreStats }.forEach { stat ->
            when (modifierType) {
                "flat" -> {
                    // Flat values are truncated toward zero, so 7.9 adds 7 and -7.9 adds -7.
                    val intValue = value.toInt()
                    coreStatBonuses[stat] = (coreStatBonuses[stat] ?: 0) + intValue
                    bucket.getOrPut(stat) { mutableListOf() }.add("$sourceName +$intValue")
                }
                "percent" -> {
                    // Percent values are fractions, so 0.1 means +10%. They are summed across all
                    // sources before computeFinalStat applies them once.
                    coreStatMultipliers[stat] = (coreStatMultipliers[stat] ?: 0.0) + value
                    bucket.getOrPut(stat) { mutableListOf() }.add("$sourceName +${(value * 100).toInt()}%")
                }
            }
        }
    }

    /**
     * 计算最终属性值 = (基础属性值 + 平加) × (1 + 百分比加成总和)
     */
    private fun computeFinalStat(base: Int, flatBonus: Int, percentBonus: Double): Int {
        // Example: base 50, flat 10 and percent 0.2 give 60 × 1.2 = 72. A large negative percent
        // such as -1.5 would go below zero and is raised to 1.
        return ((base + flatBonus) * (1.0 + percentBonus)).toInt().coerceAtLeast(1)
    }

    /**
     * 应用命运命格属性系数到最终属性
     * @param stat 当前属性值
     * @param multiplier 命运命格系数（1.0 = 无加成）
     * @return 应用系数后的属性值（最小为1）
     */
    private fun applyDestinyMultiplier(stat: Int, multiplier: Double): Int {
        // A multiplier of exactly 1.0 returns the stat as it is; any other value is applied,
        // truncated and floored at 1.
        if (multiplier == 1.0) return stat
        return (stat * multiplier).toInt().coerceAtLeast(1)
    }

    /**
     * 格式化命运命格效果描述
     */
    private fun formatDestinyEffectLabel(key: String, value: Double): String {
        // The "_multiplier" suffix is checked first, so those keys show the change from 1.0:
        // vitality_multiplier 1.5 becomes the stat name from statToChinese plus "+50%", and 0.5
        // becomes "-50%", where the minus comes from the negative number.
        return when {
            key.endsWith("_multiplier") -> {
                val statName = statToChinese(key.removeSuffix("_multiplier"))
                val percent = ((value - 1.0) * 100).toInt()
                "$statName${if (percent >= 0) "+" else ""}${percent}%"
            }
            // Breakthrough is shown as a fraction in percent, so 0.25 gives "突破+25%".
            key == "breakthrough_bonus" -> "突破${if (value >= 0) "+" else ""}${(value * 100).toInt()}%"
            // This label always carries "+", whatever the sign of the value.
            key == "min_breakthrough_chance" -> "保底+${(value * 100).toInt()}%"
            // Lifespan is a flat amount and is shown as a truncated integer, not as a percent.
            key == "lifespan_flat" -> "寿元${if (value >= 0) "+" else ""}${value.toInt()}"
            else -> "${statToChinese(key)}${if (value >= 0) "+" else ""}${(value * 100).toInt()}%"
        }
    }

    /**
     * 按顺序取第一个能解析为数值的参数（数字或数字字符串），都没有则为 0
     */
    private fun extractDouble(params: Map<String, Any>?, vararg keys: String): Double {
        // A null map gives 0.0.
        if (params == null) return 0.0
        for (key in keys) {
            // Missing keys are skipped, and so are values that do not parse as a number (a
            // non-numeric string, a boolean), so a later key can still supply the value. E.g.
            // {"rate": "abc", "bonus": 0.2} with keys rate, bonus gives 0.2.
            val raw = params[key] ?: continue
            val value = when (raw) {
                is Number -> raw.toDouble()
                is String -> raw.toDoubleOrNull()
                else -> null
            }
            if (value != null) return value
        }
        return 0.0
    }

    /**
     * 计算灵根带来的修为加成
     *
     * 加成规则：
     * - 天灵根：+100%
     * - 真灵根：+50%
     * - 变异灵根：+35%
     * - 伪灵根：-20%
     * - 五行相生（如金→水）：每对+8%
     * - 五行相克：每对-5%惩罚
     */
    private fun calculateRootCultivationBonus(roots: List<SpiritualRoot>): Double {
        // No roots means no grade bonus and no synergy.
        if (roots.isEmpty()) return 0.0

        // Roots without a grade are ignored when choosing the grade. If none has a grade, the
        // synergy bonus is skipped as well and 0.0 is returned.
        val highestRootGrade = roots.mapNotNull { it.grade }.minByOrNull { gradeOrder(it) } ?: return 0.0

        // Only the best grade counts; the grades of the other roots do not change the bonus.
        val baseGradeBonus = when (highestRootGrade) {
            SpiritualRootGrade.HEAVEN -> 1.0 // +100%
            SpiritualRootGrade.TRUE -> 0.5 // +50%
            SpiritualRootGrade.MUTANT -> 0.35 // +35%
            SpiritualRootGrade.PSEUDO -> -0.20 // -20%（惩罚）
        }

        // 五行相生相克加成
        val elementNames = roots.map { it.element.label }
        // Element labels are matched by exact string against the five Chinese element names in the
        // chains; any other label never forms a pair.
        val synergyBonus = calculateFiveElementSynergyBonus(elementNames)

        // Example: a true root (0.5) with a net synergy of 0.11 gives 0.61.
        return baseGradeBonus + synergyBonus
    }

    /**
     * 计算五行相生相克的加成
     */
    private fun calculateFiveElementSynergyBonus(elementLabels: List<String>): Double {
        // The size check counts roots before duplicates are removed, so two roots of the same
        // element pass it but then form no pairs.
        if (elementLabels.size < 2) return 0.0

        // Duplicate elements count once, so two water roots plus one wood root make a single 水–木
        // pair.
        val uniqueLabels = elementLabels.distinct()
        var bonus = 0.0

        // 相生关系：金→水→木→火→土→金
        val shengChain = mapOf(
            "金" to "水",
            "水" to "木",
            "木" to "火",
            "火" to "土",
            "土" to "金"
        )

        // 检查相生关系
        for (i in uniqueLabels.indices) {
            // Each unordered pair is checked once, in both directions, so the order of the roots
            // does not matter.
            for (j in (i + 1) until uniqueLabels.size) {
                val elem1 = uniqueLabels[i]
                val elem2 = uniqueLabels[j]

                // 如果相邻（相生），每对加 8%
                if (shengChain[elem1] == elem2 || shengChain[elem2] == elem1) {
                    // Example: 金, 水, 木 gives generating pairs 金–水 and 水–木 (+0.16) and the
                    // overcoming pair 金–木 (-0.05), for a net of 0.11.
                    bonus += 0.08
                }
            }
        }

        // 相克关系：金→木→土→水→火→金
        val keChain = mapOf(
            "金" to "木",
            "木" to "土",
            "土" to "水",
            "水" to "火",
            "火" to "金"
        )

        // 检查相克关系，每对减 5%
        for (i in uniqueLabels.indices) {
            // The overcoming check runs over the same unordered pairs. Each pair of distinct
            // elements is either generating or overcoming, never both.
            for (j in (i + 1) until uniqueLabels.size) {
                val elem1 = uniqueLabels[i]
                val elem2 = uniqueLabels[j]

                if (keChain[elem1] == elem2 || keChain[elem2] == elem1) {
                    bonus -= 0.05
                }
            }
        }

        // The net result is clamped to between -15% and +25%. With all five elements there are
        // five generating pairs (+0.40) and five overcoming pairs (-0.25), for a net of 0.15.
        return bonus.coerceIn(-0.15, 0.25)
    }

    /**
     * 将 SpiritualRootGrade 转为数值等级（用于排序）
     */
    private fun gradeOrder(grade: SpiritualRootGrade): Int = when (grade) {
        // A lower number means a better grade, so minByOrNull with this order picks the best root
        // grade.
        SpiritualRootGrade.HEAVEN -> 0
        SpiritualRootGrade.TRUE -> 1
        SpiritualRootGrade.MUTANT -> 2
        SpiritualRootGrade.PSEUDO -> 3
    }

    /** 安全解析 JSON 数组 */
    private fun <T> parseJsonList(json: String?, typeToken: TypeToken<List<T>>): List<T> {
        // A null or blank string, a parse exception or a null parse result all give an empty list,
        // so callers never receive null.
        return try {
            if (json.isNullOrBlank()) {
                emptyList()
            } else {
                JsonHelper.gson.fromJson<List<T>>(json, typeToken.type) ?: emptyList()
            }
        } catch (_: Exception) { emptyList() }
    }

    /**
     * Builds an Artifact from an Item with requiredRealm set to LIAN_QI and a null description
     * replaced by "".
     */
    private fun toArtifact(item: Item): Artifact {
        return Artifact(
            id = item.id,
            name = item.name,
            slot = item.slot,
            element = item.element ?: ElementType.NONE,
            quality = item.quality,
            requiredRealm = RealmType.LIAN_QI,
            description = item.description ?: "",
            effects = item.effects
        )
    }

    /**
     * Builds a Consumable from an Item; a missing consumable type defaults to PILL.
     */
    private fun toConsumable(item: Item): Consumable {
        return Consumable(
            id = item.id,
            name = item.name,
            type = item.consumableType ?: ConsumableType.PILL,
            quality = item.quality,
            effects = item.effects,
            quantity = item.quantity,
            description = item.description
        )
    }
}
