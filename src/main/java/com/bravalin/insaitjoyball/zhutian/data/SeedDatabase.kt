/*
 * Turns the preset pools of skills, techniques, pills, equipment and materials into one flat list
 * of ItemDefinition records. Skills and techniques pass their template effects straight through.
 * Pills and equipment carry string effect codes, which two lookup tables translate into
 * EffectConfig lists; materials get no effects. Each effect list is serialized with
 * JsonHelper.gson into effectsJson. Three SkillGrade helpers map a grade's order to quality, realm
 * and price in bands of three, and materialPrice sets material prices from rank. The object keeps
 * no state, so every call rebuilds fresh lists from the pools.
 */
package com.bravalin.insaitjoyball.zhutian.data

import com.bravalin.insaitjoyball.zhutian.data.entity.ItemCategory
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemDefinition
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.preset.EquipmentPool
import com.bravalin.insaitjoyball.zhutian.preset.GongFaPool
import com.bravalin.insaitjoyball.zhutian.preset.MaterialPool
import com.bravalin.insaitjoyball.zhutian.preset.PillPool
import com.bravalin.insaitjoyball.zhutian.preset.SkillPool
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper

/**
 * Converts all preset data (Skills, GongFa, Pills, Equipment, Materials)
 * into ItemDefinition records with full EffectConfig payloads.
 */
object SeedDatabase {

    /**
     * Concatenates the five categories in a fixed order: skills, techniques, pills, equipment,
     * materials. No duplicate check is made across categories. Pill and equipment ids come from
     * their templates, while skill, technique and material ids are built here.
     */
    fun generateAll(): List<ItemDefinition> = buildList {
        // Skill ids are "skill_" plus the list index plus the low 20 bits of the name's hashCode
        // (0 to 1048575). For example, index 3 with masked hash 12345 gives "skill_3_12345". The
        // index keeps ids unique within the category even if two names share a masked hash. It
        // also means that inserting or reordering entries in SkillPool.allSkills changes the ids
        // of every later skill. Quality, realm and price all come from the skill's grade.
        addAll(seedSkills())
        // Techniques use the same index-plus-hash id scheme with a "tech_" prefix. Their realm
        // comes from the template's requiredRealm rather than from the grade. Price is still
        // derived from the grade, and no manaCost or cooldown is set.
        addAll(seedTechniques())
        // Pills keep their own id and use sellPrice as basePrice, and they are marked stackable.
        // Their single effect code expands to one or more configs. For example, "all_stats" yields
        // five flat stat modifiers, and "attack_crit_bonus" adds a fixed crit_up of 0.15. Any
        // unrecognized code becomes one NO_OP entry carrying the pill's description, so every
        // pill's effect list is non-empty.
        addAll(seedPills())
        // Equipment effects are built from the positive base stats followed by an optional special
        // effect. The list can be empty when every stat is zero or below and the special is
        // missing or unrecognized.
        addAll(seedEquipment())
        // Materials reuse the index-plus-hash id scheme with a "mat_" prefix, so reordering
        // MaterialPool.allMaterials also shifts their ids. effectsJson is left unset, and the
        // price comes from the rank through materialPrice, not from the template.
        addAll(seedMaterials())
    }

    // ── Skills -> ItemDefinition ──

    fun seedSkills(): List<ItemDefinition> =
        SkillPool.allSkills.mapIndexed { index, tmpl ->
            ItemDefinition(
                id              = "skill_${index}_${tmpl.name.hashCode().and(0xFFFFF)}",
                name            = tmpl.name,
                category        = ItemCategory.SKILL,
                quality         = tmpl.grade.toQuality(),
                realm           = tmpl.grade.toRealm(),
                element         = tmpl.element,
                description     = tmpl.description,
                effectsJson     = JsonHelper.gson.toJson(tmpl.effects),
                manaCost        = tmpl.cost,
                cooldown        = tmpl.cooldown,
                basePrice       = tmpl.grade.basePrice()
            )
        }

    // ── GongFa -> ItemDefinition ──

    fun seedTechniques(): List<ItemDefinition> =
        GongFaPool.templates.mapIndexed { index, tmpl ->
            ItemDefinition(
                id              = "tech_${index}_${tmpl.name.hashCode().and(0xFFFFF)}",
                name            = tmpl.name,
                category        = ItemCategory.TECHNIQUE,
                subType         = tmpl.category.label,
                quality         = tmpl.grade.toQuality(),
                realm           = tmpl.requiredRealm,
                description     = tmpl.description,
                effectsJson     = JsonHelper.gson.toJson(tmpl.effects),
                basePrice       = tmpl.grade.basePrice()
            )
        }

    // ── Pills -> ItemDefinition ──

    fun seedPills(): List<ItemDefinition> =
        PillPool.allPills.map { pill ->
            ItemDefinition(
                id              = pill.id,
                name            = pill.name,
                category        = ItemCategory.CONSUMABLE,
                subType         = pill.pillType.label,
                quality         = pill.quality,
                realm           = pill.requiredRealm,
                description     = pill.description,
                effectsJson     = JsonHelper.gson.toJson(pillEffectToEffectConfigs(pill.effect)),
                basePrice       = pill.sellPrice.toLong(),
                isStackable     = true
            )
        }

    /**
     * Convert a PillEffect to a list of EffectConfig entries.
     */
    private fun pillEffectToEffectConfigs(effect: PillPool.PillEffect): List<EffectConfig> =
        when (effect.type) {
            "heal_hp" -> listOf(EffectConfig(
                type = EffectType.HEAL,
                params = mapOf("value" to effect.value, "target" to "self")
            ))
            "heal_mp" -> listOf(EffectConfig(
                type = EffectType.MANA_REGEN,
                params = mapOf("value" to effect.value)
            ))
            "vitality" -> listOf(EffectConfig(
                type = EffectType.CONSUME_STAT_MODIFIER,
                params = mapOf("stat" to "vitality", "modType" to "flat", "value" to effect.value)
            ))
            "spirit" -> listOf(EffectConfig(
                type = EffectType.CONSUME_STAT_MODIFIER,
                params = mapOf("stat" to "spirit", "modType" to "flat", "value" to effect.value)
            ))
            "wisdom" -> listOf(EffectConfig(
                type = EffectType.CONSUME_STAT_MODIFIER,
                params = mapOf("stat" to "wisdom", "modType" to "flat", "value" to effect.value)
            ))
            "attack_bonus" -> listOf(EffectConfig(
                type     = EffectType.CONSUME_ADD_BUFF,
                params   = mapOf("buffId" to "attack_up", "duration" to effect.duration, "value" to effect.value)
            ))
            "defense_bonus" -> listOf(
                EffectConfig(
                    type   = EffectType.DAMAGE_REDUCTION,
                    params = mapOf("reduction" to effect.value)
                ),
                EffectConfig(
                    type   = EffectType.CONSUME_ADD_BUFF,
                    params = mapOf("buffId" to "defense_up", "duration" to effect.duration)
                )
            )
            "all_stat_bonus" -> listOf(EffectConfig(
                type     = EffectType.CONSUME_ADD_BUFF,
                params   = mapOf("buffId" to "all_stat_up", "duration" to effect.duration, "value" to effect.value)
            ))
            "breakthrough_chance" -> listOf(EffectConfig(
                type   = EffectType.BREAKTHROUGH_CHANCE_BONUS,
                params = mapOf("bonusRate" to effect.value)
            ))
            "prevent_fatal" -> listOf(EffectConfig(
                type     = EffectType.CONSUME_ADD_BUFF,
                params   = mapOf("buffId" to "immune_fatal", "duration" to 1)
            ))
            "attack_crit_bonus" -> listOf(
                EffectConfig(
                    type     = EffectType.CONSUME_ADD_BUFF,
                    params   = mapOf("buffId" to "attack_up", "duration" to effect.duration, "value" to effect.value)
                ),
                EffectConfig(
                    type     = EffectType.CONSUME_ADD_BUFF,
                    params   = mapOf("buffId" to "crit_up", "duration" to effect.duration, "value" to 0.15)
                )
            )
            "dodge_bonus" -> listOf(EffectConfig(
                type     = EffectType.CONSUME_ADD_BUFF,
                params   = mapOf("buffId" to "dodge", "duration" to effect.duration, "value" to effect.value)
            ))
            "all_crit_bonus" -> listOf(
                EffectConfig(
                    type     = EffectType.CONSUME_ADD_BUFF,
                    params   = mapOf("buffId" to "all_stat_up", "duration" to effect.duration, "value" to effect.value)
                ),
                EffectConfig(
                    type     = EffectType.CONSUME_ADD_BUFF,
                    params   = mapOf("buffId" to "crit_up", "duration" to effect.duration, "value" to 0.20)
                )
            )
            "revive" -> listOf(EffectConfig(
                type   = EffectType.CONSUME_ADD_BUFF,
                params = mapOf("buffId" to "revive", "value" to effect.value)
            ))
            "cultivation_exp" -> listOf(EffectConfig(
                type   = EffectType.CONSUME_GAIN_CULTIVATION_EXP,
                params = mapOf("value" to effect.value)
            ))
            "cultivation_speed" -> listOf(EffectConfig(
                type   = EffectType.RETREAT_CULTIVATION_BONUS,
                params = mapOf("bonusRate" to effect.value, "duration" to effect.duration)
            ))
            "lifespan" -> listOf(EffectConfig(
                type   = EffectType.CONSUME_GAIN_LIFESPAN,
                params = mapOf("value" to effect.value)
            ))
            "no_consume" -> listOf(EffectConfig(
                type   = EffectType.CONSUME_ADD_BUFF,
                params = mapOf("buffId" to "no_consume", "duration" to effect.duration)
            ))
            "tribulation_reduction" -> listOf(EffectConfig(
                type   = EffectType.DAMAGE_REDUCTION,
                params = mapOf("reduction" to effect.value)
            ))
            "all_stats" -> listOf(
                EffectConfig(type = EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "flat", "value" to effect.value)),
                EffectConfig(type = EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "flat", "value" to effect.value)),
                EffectConfig(type = EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "flat", "value" to effect.value)),
                EffectConfig(type = EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "flat", "value" to effect.value)),
                EffectConfig(type = EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "flat", "value" to effect.value))
            )
            // fallback: no-op marker
            else -> listOf(EffectConfig(
                type   = EffectType.NO_OP,
                params = mapOf("description" to effect.description)
            ))
        }

    // ── Equipment -> ItemDefinition ──

    fun seedEquipment(): List<ItemDefinition> =
        EquipmentPool.allEquipment.map { equip ->
            ItemDefinition(
                id              = equip.id,
                name            = equip.name,
                category        = ItemCategory.EQUIPMENT,
                quality         = equip.quality,
                realm           = equip.requiredRealm,
                element         = equip.element,
                description     = equip.description,
                effectsJson     = JsonHelper.gson.toJson(equipTemplateToEffects(equip)),
                slot            = equip.slot,
                basePrice       = equip.sellPrice.toLong()
            )
        }

    /**
     * Convert an EquipmentTemplate's stats and special effect into EffectConfig list.
     */
    private fun equipTemplateToEffects(equip: EquipmentPool.EquipmentTemplate): List<EffectConfig> =
        buildList {
            // Stat modifiers
            if (equip.attack > 0)
                // A stat is emitted only when it is strictly positive, so zero or negative values
                // add nothing. Attack becomes a flat modifier on spirit, converted to Double so
                // Gson writes it as a decimal number.
                add(EffectConfig(
                    type   = EffectType.STAT_MODIFIER,
                    params = mapOf("stat" to "spirit", "modType" to "flat", "value" to equip.attack.toDouble())
                ))
            // Defense is written as a flat modifier on vitality.
            if (equip.defense > 0)
                add(EffectConfig(
                    type   = EffectType.STAT_MODIFIER,
                    params = mapOf("stat" to "vitality", "modType" to "flat", "value" to equip.defense.toDouble())
                ))
            // Speed keeps its own name and is written as a flat modifier.
            if (equip.speed > 0)
                add(EffectConfig(
                    type   = EffectType.STAT_MODIFIER,
                    params = mapOf("stat" to "speed", "modType" to "flat", "value" to equip.speed.toDouble())
                ))
            // HP also targets vitality, but with modType "flat_extra". An item with both defense
            // and hp therefore yields two vitality entries that differ only in modType. The JSON
            // keeps the order attack, defense, speed, hp, mp.
            if (equip.hp > 0)
                add(EffectConfig(
                    type   = EffectType.STAT_MODIFIER,
                    params = mapOf("stat" to "vitality", "modType" to "flat_extra", "value" to equip.hp.toDouble())
                ))
            // MP is written as a "flat_extra" modifier on willpower.
            if (equip.mp > 0)
                add(EffectConfig(
                    type   = EffectType.STAT_MODIFIER,
                    params = mapOf("stat" to "willpower", "modType" to "flat_extra", "value" to equip.mp.toDouble())
                ))

            // Special effect
            if (equip.specialEffect != null) {
                // specialValue is passed through as given. Only the multi_hit and creation_damage
                // codes transform it.
                val special = specialEffectToConfig(equip.specialEffect, equip.specialValue)
                // An unknown special code returns null and is dropped here with no trace, unlike
                // pills, which fall back to a NO_OP entry.
                if (special != null) add(special)
            }
        }

    /**
     * Maps one special code to exactly one config, or to null when the code is unknown. Several
     * codes produce identical output. damage_reduction, fire_resist, water_resist and all_resist
     * all give a DAMAGE_REDUCTION with no element attached. dodge_rate and speed_bonus both give a
     * percent modifier on speed. multi_hit and creation_damage add 1.0 to turn a bonus into a
     * multiplier, so 0.5 becomes 1.5. counter_attack always uses a damageRate of 0.3, whatever the
     * value.
     */
    private fun specialEffectToConfig(effect: String, value: Double): EffectConfig? =
        when (effect) {
            "life_regen"      -> EffectConfig(type = EffectType.HEAL, params = mapOf("value" to value, "trigger" to "ON_TURN_START"))
            "fire_damage"     -> EffectConfig(type = EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "fire", "bonus" to value))
            "ice_damage"      -> EffectConfig(type = EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "ice", "bonus" to value))
            "water_damage"    -> EffectConfig(type = EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "water", "bonus" to value))
            "thunder_damage"  -> EffectConfig(type = EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "thunder", "bonus" to value))
            "wind_damage"     -> EffectConfig(type = EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "wind", "bonus" to value))
            "metal_damage"    -> EffectConfig(type = EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "metal", "bonus" to value))
            "crit_rate"       -> EffectConfig(type = EffectType.CRITICAL, params = mapOf("critBonus" to value))
            "crit_damage"     -> EffectConfig(type = EffectType.CRITICAL, params = mapOf("critDamageBonus" to value))
            "dot_damage"      -> EffectConfig(type = EffectType.DOT_DAMAGE, params = mapOf("rate" to value))
            "poison_damage"   -> EffectConfig(type = EffectType.DOT_DAMAGE, params = mapOf("rate" to value))
            "damage_reduction"-> EffectConfig(type = EffectType.DAMAGE_REDUCTION, params = mapOf("reduction" to value))
            "fire_resist"     -> EffectConfig(type = EffectType.DAMAGE_REDUCTION, params = mapOf("reduction" to value))
            "stun_chance"     -> EffectConfig(type = EffectType.ADD_BUFF, params = mapOf("buffId" to "stun", "chance" to value))
            "armor_pen"       -> EffectConfig(type = EffectType.TRUE_DAMAGE, params = mapOf("rate" to value))
            "cultivation_speed" -> EffectConfig(type = EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to value))
            "wisdom_bonus"    -> EffectConfig(type = EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "flat", "value" to value))
            "speed_bonus"     -> EffectConfig(type = EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "percent", "value" to value))
            "attack_bonus"    -> EffectConfig(type = EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to value))
            "all_stat_bonus"  -> EffectConfig(type = EffectType.STAT_MODIFIER, params = mapOf("stat" to "all", "modType" to "percent", "value" to value))
            "dodge_rate"      -> EffectConfig(type = EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "percent", "value" to value))
            "multi_hit"       -> EffectConfig(type = EffectType.DAMAGE, params = mapOf("multiplier" to (value + 1.0)))
            "creation_damage" -> EffectConfig(type = EffectType.DAMAGE, params = mapOf("multiplier" to (value + 1.0)))
            "all_resist"      -> EffectConfig(type = EffectType.DAMAGE_REDUCTION, params = mapOf("reduction" to value))
            "heaven_damage"   -> EffectConfig(type = EffectType.BONUS_DAMAGE, params = mapOf("target" to "boss", "bonus" to value))
            "life_steal"      -> EffectConfig(type = EffectType.LIFE_STEAL, params = mapOf("rate" to value))
            "reveal_weakness" -> EffectConfig(type = EffectType.BONUS_DAMAGE, params = mapOf("target" to "all", "bonus" to value))
            "prevent_fatal"   -> EffectConfig(type = EffectType.ADD_BUFF, params = mapOf("buffId" to "immune_fatal", "chance" to value))
            "counter_attack"  -> EffectConfig(type = EffectType.COUNTER_ATTACK, params = mapOf("chance" to value, "damageRate" to 0.3))
            "water_resist"    -> EffectConfig(type = EffectType.DAMAGE_REDUCTION, params = mapOf("reduction" to value))
            "immune_control"  -> EffectConfig(type = EffectType.ADD_BUFF, params = mapOf("buffId" to "immune_control", "chance" to value))
            "heal_bonus"      -> EffectConfig(type = EffectType.HEAL_AMPLIFY, params = mapOf("amplify" to value))
            else -> null
        }

    // ── Materials -> ItemDefinition ──

    fun seedMaterials(): List<ItemDefinition> =
        MaterialPool.allMaterials.mapIndexed { index, mat ->
            ItemDefinition(
                id            = "mat_${index}_${mat.name.hashCode().and(0xFFFFF)}",
                name          = mat.name,
                category      = ItemCategory.MATERIAL,
                subType       = mat.type.label,
                quality       = mat.rank,
                realm         = mat.realm,
                element       = mat.element,
                description   = mat.description,
                basePrice     = materialPrice(mat.rank),
                isStackable   = true
            )
        }

    // ── Helpers ──

    private fun SkillGrade.toQuality(): Quality = when {
        // A lower order means a higher tier. Orders 9 and up give COMMON, 6–8 SPIRIT, 3–5 MYSTIC,
        // 0–2 TRUE, -3 to -1 IMMORTAL, and -4 or below DIVINE. For example, order 7 fails the
        // first test and passes ">= 6", giving SPIRIT. Branches are tested top-down, so their
        // order matters.
        this.order >= 9  -> Quality.COMMON
        this.order >= 6  -> Quality.SPIRIT
        this.order >= 3  -> Quality.MYSTIC
        this.order >= 0  -> Quality.TRUE
        this.order >= -3 -> Quality.IMMORTAL
        this.order <= -4 -> Quality.DIVINE
        else             -> Quality.COMMON
    }

    /**
     * Uses the same band edges as toQuality, so a skill's quality and realm always move together.
     * Order 7 gives ZHU_JI, and order -2 gives DA_CHENG. Only skills take their realm from this
     * helper.
     */
    private fun SkillGrade.toRealm(): RealmType = when {
        this.order >= 9  -> RealmType.LIAN_QI
        this.order >= 6  -> RealmType.ZHU_JI
        this.order >= 3  -> RealmType.JIN_DAN
        this.order >= 0  -> RealmType.YUAN_YING
        this.order >= -3 -> RealmType.DA_CHENG
        this.order <= -4 -> RealmType.DU_JIE
        else             -> RealmType.LIAN_QI
    }

    /**
     * Uses the same bands as toQuality, with prices of 50, 200, 800, 3000, 10000 and 50000. For
     * example, order -2 lands in the ">= -3" band and costs 10000. The integer literals are typed
     * as Long because that is the function's return type.
     */
    private fun SkillGrade.basePrice(): Long = when {
        this.order >= 9  -> 50
        this.order >= 6  -> 200
        this.order >= 3  -> 800
        this.order >= 0  -> 3000
        this.order >= -3 -> 10000
        this.order <= -4 -> 50000
        else             -> 50
    }

    /**
     * Matches exact Quality.order values from 1 to 7, with prices rising from 40 to 50000. Any
     * other order, such as 0 or anything above 7, falls to 10. For example, a rank with order 4 is
     * priced at 1500.
     */
    private fun materialPrice(quality: Quality): Long = when (quality.order) {
        1    -> 40
        2    -> 150
        3    -> 500
        4    -> 1500
        5    -> 5000
        6    -> 15000
        7    -> 50000
        else -> 10
    }
}
