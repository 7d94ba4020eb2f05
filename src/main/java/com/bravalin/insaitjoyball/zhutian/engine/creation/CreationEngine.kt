/*
 * Turns a cultivator's chosen materials into one of four crafted items: an artifact, a pill, a
 * gongfa or a skill. Each public create method runs the same pipeline. It rolls a quality from the
 * best material rank and caps it by the cultivator's realm. It then picks an affix count and rolls
 * affixes from that item's pool in AffixPool. Finally it flattens their effects into maps, scores
 * the result and prices the materials. Every random choice draws from the injected rng function,
 * so a fixed sequence of values makes a whole craft reproducible.
 */
package com.bravalin.insaitjoyball.zhutian.engine.creation

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectTrigger
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivatorData
import java.util.UUID

/**
 * 炼制引擎。
 *
 * 负责从灵材炼制出灵宝、丹药、神通、功法。
 * 核心流程：
 * 1. 根据材料品阶决定品质上限
 * 2. 随机生成词条（主词条 + 副词条）
 * 3. 从词条拼装出最终物品
 * 4. 计算天机评分
 */
class CreationEngine {

    /**
     * 炼制灵宝。
     */
    fun createArtifact(
        cultivator: CultivatorData,
        materials: List<MaterialInput>,
        slot: EquipmentSlot,
        prompt: String,
        rng: () -> Double = { Math.random() },
    ): CreationResult {
        // The rolled quality is capped before anything else is derived from it, so affix count,
        // affix rolls, score, grade and required realm all use the capped value.
        val maxQuality = capQualityByRealm(determineMaxQuality(materials, rng), cultivator.realm)
        // The count is the quality's base of 2, 3 or 4 plus one on a 20% roll, so it always lands
        // between 2 and 5.
        val totalAffixes = determineAffixCount(maxQuality, rng)
        val element = determineElement(materials, rng)

        // 根据装备槽位选择词条池
        val (prefixPool, suffixPool) = when (slot) {
            EquipmentSlot.WEAPON -> AffixPool.weaponPrefixes to AffixPool.weaponSuffixes
            EquipmentSlot.ARMOR -> AffixPool.armorPrefixes to AffixPool.armorSuffixes
            EquipmentSlot.ACCESSORY -> AffixPool.accessoryPrefixes to AffixPool.accessorySuffixes
        }

        // 分配前缀/后缀数量 (前缀优先，30%概率多1个前缀)
        var numPrefixes = 0
        // Because totalAffixes is at least 2, this branch always runs and numPrefixes ends up as 1
        // or 2. Two prefixes need both a roll under 0.3 and at least 4 affixes, so a count of 4
        // splits 2 and 2 on that roll and 1 and 3 otherwise.
        if (totalAffixes >= 2) {
            numPrefixes = if (rng() < 0.3 && totalAffixes >= 4) 2 else 1
        }
        val numSuffixes = totalAffixes - numPrefixes

        // The coerceAtLeast(1) guards keep each side at one affix or more, so the name always has
        // text on both sides of its base character.
        val prefixes = AffixPool.rollAffixes(prefixPool, numPrefixes.coerceAtLeast(1), maxQuality, rng)
        val suffixes = AffixPool.rollAffixes(suffixPool, numSuffixes.coerceAtLeast(1), maxQuality, rng)
        val allAffixes = prefixes + suffixes
        val effects = allAffixes.flatMap { it.effects }
        // The score uses the capped quality plus each rolled affix's own quality.
        val score = calculateScore(allAffixes, maxQuality)
        val materialsUsed = calculateCost(materials, "artifact")

        val name = buildArtifactName(prefixes, suffixes, slot)
        val artifact = ArtifactItem(
            id = UUID.randomUUID().toString(),
            name = name,
            slot = slot.label,
            element = element,
            quality = maxQuality.label,
            requiredRealm = determineRequiredRealm(maxQuality),
            description = buildDescription(allAffixes),
            effects = effects.map { effectToMap(it) },
            prompt = prompt,
            score = score,
        )

        return CreationResult(
            item = artifact,
            affixes = allAffixes,
            totalScore = score,
            cost = materialsUsed,
        )
    }

    /**
     * 炼制丹药。
     */
    fun createPill(
        cultivator: CultivatorData,
        materials: List<MaterialInput>,
        prompt: String,
        rng: () -> Double = { Math.random() },
    ): CreationResult {
        val maxQuality = capQualityByRealm(determineMaxQuality(materials, rng), cultivator.realm)
        // Since the affix count is never below 2, clamping to 1..3 leaves pills with 2 or 3
        // affixes.
        val count = determineAffixCount(maxQuality, rng).coerceIn(1, 3)
        val affixes = AffixPool.rollAffixes(AffixPool.pillAffixes, count, maxQuality, rng)
        val effects = affixes.flatMap { it.effects }
        val score = calculateScore(affixes, maxQuality)
        val materialsUsed = calculateCost(materials, "pill")

        val name = buildPillName(affixes)
        val pill = ConsumableItem(
            id = UUID.randomUUID().toString(),
            name = name,
            type = "丹药",
            quality = maxQuality.label,
            effects = effects.map { effectToMap(it) },
            quantity = 1,
            description = buildDescription(affixes),
            prompt = prompt,
            score = score,
        )

        return CreationResult(
            item = pill,
            affixes = affixes,
            totalScore = score,
            cost = materialsUsed,
        )
    }

    /**
     * 炼制功法。
     */
    fun createGongfa(
        cultivator: CultivatorData,
        materials: List<MaterialInput>,
        prompt: String,
        rng: () -> Double = { Math.random() },
    ): CreationResult {
        val maxQuality = capQualityByRealm(determineMaxQuality(materials, rng), cultivator.realm)
        val count = determineAffixCount(maxQuality, rng).coerceIn(1, 3)
        val affixes = AffixPool.rollAffixes(AffixPool.gongfaAffixes, count, maxQuality, rng)
        val effects = affixes.flatMap { it.effects }
        val score = calculateScore(affixes, maxQuality)
        val materialsUsed = calculateCost(materials, "gongfa")

        val name = buildGongfaName(affixes)
        val gongfa = GongfaItem(
            id = UUID.randomUUID().toString(),
            name = name,
            grade = qualityToSkillGrade(maxQuality),
            requiredRealm = determineRequiredRealm(maxQuality) ?: RealmType.LIAN_QI.label,
            effects = effects.map { effectToMap(it) },
            description = buildDescription(affixes),
            prompt = prompt,
            score = score,
        )

        return CreationResult(
            item = gongfa,
            affixes = affixes,
            totalScore = score,
            cost = materialsUsed,
        )
    }

    /**
     * 炼制神通。
     */
    fun createSkill(
        cultivator: CultivatorData,
        materials: List<MaterialInput>,
        prompt: String,
        rng: () -> Double = { Math.random() },
    ): CreationResult {
        val maxQuality = capQualityByRealm(determineMaxQuality(materials, rng), cultivator.realm)
        // Skills keep between 2 and 4 affixes, so a rolled count of 5 is trimmed to 4.
        val count = determineAffixCount(maxQuality, rng).coerceIn(2, 4)
        val affixes = AffixPool.rollAffixes(AffixPool.skillAffixes, count, maxQuality, rng)
        val effects = affixes.flatMap { it.effects }
        val score = calculateScore(affixes, maxQuality)
        val materialsUsed = calculateCost(materials, "skill")
        // The element is rolled after the affixes, so it uses a later value from the rng sequence
        // than the one an artifact would draw.
        val element = determineElement(materials, rng)

        val name = buildSkillName(affixes)
        val skill = SkillItem(
            id = UUID.randomUUID().toString(),
            name = name,
            element = element,
            grade = qualityToSkillGrade(maxQuality),
            cooldown = (rng() * 3).toInt() + 1,
            effects = effects.map { effectToMap(it) },
            description = buildDescription(affixes),
            prompt = prompt,
            score = score,
        )

        return CreationResult(
            item = skill,
            affixes = affixes,
            totalScore = score,
            cost = materialsUsed,
        )
    }

    // ===== 内部辅助 =====

    /**
     * 根据境界限制品质上限。
     */
    private fun capQualityByRealm(quality: Quality, realm: RealmType): Quality {
        // 找到境界等级对应的品质上限
        val cap = when {
            // Realms at order 0 or below cap at SPIRIT, and each higher realm order raises the cap
            // one step up to DIVINE. The cap only lowers a quality: with realm order 2, a rolled
            // EARTH becomes TRUE, while a rolled SPIRIT stays SPIRIT.
            realm.order <= 0 -> Quality.SPIRIT
            realm.order == 1 -> Quality.MYSTIC
            realm.order == 2 -> Quality.TRUE
            realm.order == 3 -> Quality.EARTH
            realm.order == 4 -> Quality.HEAVEN
            realm.order == 5 -> Quality.IMMORTAL
            else -> Quality.DIVINE
        }
        return if (quality.order > cap.order) cap else quality
    }

    /**
     * 计算炼制消耗。
     */
    fun calculateCost(materials: List<MaterialInput>, craftType: String): CreationCost {
        // 基础消耗
        val baseCost = when (craftType) {
            "artifact" -> 500
            "pill" -> 300
            "skill" -> 800
            "gongfa" -> 1000
            else -> 500
        }

        // 品质乘数：取最高品质
        val qualityMultiplier = materials.maxOfOrNull { getQualityMultiplier(it.rank) } ?: 1.0

        // 材料总数影响：每单位材料+10%
        val totalQuantity = materials.sumOf { it.quantity }
        // Each material unit adds 10% to the stone cost. For example, a pill whose best rank is
        // MYSTIC with 3 units costs 300 × 2.5 × 1.3 = 975 stones and 25 comprehension. An empty list costs
        // the base amount and 10 comprehension.
        val quantityFactor = 1 + totalQuantity * 0.1

        return CreationCost(
            spiritStones = (baseCost * qualityMultiplier * quantityFactor).toInt(),
            comprehension = (10 * qualityMultiplier).toInt(),
        )
    }

    /**
     * 品质乘数。
     */
    private fun getQualityMultiplier(quality: Quality): Double {
        // The same multiplier scales both spirit stones and comprehension in calculateCost, where
        // only the highest-ranked material's multiplier counts.
        return when (quality) {
            Quality.COMMON -> 1.0
            Quality.SPIRIT -> 1.5
            Quality.MYSTIC -> 2.5
            Quality.TRUE -> 4.0
            Quality.EARTH -> 7.0
            Quality.HEAVEN -> 12.0
            Quality.IMMORTAL -> 20.0
            Quality.DIVINE -> 35.0
        }
    }

    /**
     * An empty list or a best material order of 0 or below returns COMMON without consuming a
     * roll, so the rng sequence then advances one value less.
     */
    private fun determineMaxQuality(materials: List<MaterialInput>, rng: () -> Double = { Math.random() }): Quality {
        if (materials.isEmpty()) return Quality.COMMON

        val materialOrder = materials.maxOfOrNull { it.rank.order } ?: 0
        if (materialOrder <= 0) return Quality.COMMON

        // 概率表：0.55-0.80 降1级, 0.80-0.92 降2级, 0.92-0.97 降3级, >=0.97 升1级
        val roll = rng()
        var qualityOrder = materialOrder
        when {
            roll >= 0.55 && roll < 0.80 -> qualityOrder = (materialOrder - 1).coerceAtLeast(0)
            roll >= 0.80 && roll < 0.92 -> qualityOrder = (materialOrder - 2).coerceAtLeast(0)
            roll >= 0.92 && roll < 0.97 -> qualityOrder = (materialOrder - 3).coerceAtLeast(0)
            roll >= 0.97 -> qualityOrder = (materialOrder + 1).coerceAtMost(Quality.DIVINE.order)
            // roll < 0.55: 不变
        }

        // If no Quality has the computed order, COMMON is returned.
        return Quality.entries.find { it.order == qualityOrder } ?: Quality.COMMON
    }

    private fun determineAffixCount(maxQuality: Quality, rng: () -> Double): Int {
        // 品质越高，词条越多
        val base = when (maxQuality) {
            Quality.COMMON -> 2
            Quality.SPIRIT -> 2
            Quality.MYSTIC -> 3
            Quality.TRUE -> 3
            Quality.EARTH -> 3
            Quality.HEAVEN -> 4
            Quality.IMMORTAL -> 4
            Quality.DIVINE -> 4
        }
        // 灵性波动（20%概率多1条）
        val bonus = if (rng() < 0.2) 1 else 0
        // The base never exceeds 4, so the result never exceeds 5, and the cap of 5 only restates
        // that bound.
        return (base + bonus).coerceAtMost(5)
    }

    private fun determineElement(materials: List<MaterialInput>, rng: () -> Double): String {
        val elementCount = mutableMapOf<String, Int>()
        for (m in materials) {
            // Elements are weighted by material quantity, not by how many materials name them.
            // Materials with a null element are ignored.
            m.element?.let { element ->
                elementCount[element] = (elementCount[element] ?: 0) + m.quantity
            }
        }
        if (elementCount.isEmpty()) {
            val elements = listOf("金", "木", "水", "火", "土", "风", "雷", "冰")
            // With no element on any material, one of the eight is picked uniformly. For example,
            // 0.5 × 8 gives index 4, which is 火. The coerceAtMost keeps an rng value of exactly
            // 1.0 inside the list.
            return elements[(rng() * elements.size).toInt().coerceAtMost(elements.size - 1)]
        }
        val maxCount = elementCount.values.maxOrNull() ?: 0
        val topElements = elementCount.filter { it.value == maxCount }.keys.toList()
        // Ties are broken by a random pick among the top elements, in the map's insertion order.
        // For example, 2 units of 火 and 2 of 水 give each a 50% chance.
        return topElements[(rng() * topElements.size).toInt().coerceAtMost(topElements.size - 1)]
    }

    /**
     * For a MYSTIC item with MYSTIC, SPIRIT and COMMON affixes, the score is 360 + 100 + 50 + 20 =
     * 530.
     */
    private fun calculateScore(affixes: List<Affix>, maxQuality: Quality): Int {
        val qualityScore = when (maxQuality) {
            Quality.COMMON -> 80
            Quality.SPIRIT -> 180
            Quality.MYSTIC -> 360
            Quality.TRUE -> 700
            Quality.EARTH -> 1300
            Quality.HEAVEN -> 2400
            Quality.IMMORTAL -> 4300
            Quality.DIVINE -> 7600
        }
        val affixScore = affixes.sumOf { affix ->
            when (affix.quality) {
                Quality.COMMON -> 20
                Quality.SPIRIT -> 50
                Quality.MYSTIC -> 100
                Quality.TRUE -> 200
                Quality.EARTH -> 400
                Quality.HEAVEN -> 800
                Quality.IMMORTAL -> 1500
                Quality.DIVINE -> 3000
            }
        }
        return qualityScore + affixScore
    }

    /**
     * Only COMMON returns null, so callers that need a realm string must supply their own
     * fallback.
     */
    private fun determineRequiredRealm(quality: Quality): String? {
        return when (quality) {
            Quality.COMMON -> null
            Quality.SPIRIT -> RealmType.LIAN_QI.label
            Quality.MYSTIC -> RealmType.ZHU_JI.label
            Quality.TRUE -> RealmType.JIN_DAN.label
            Quality.EARTH -> RealmType.YUAN_YING.label
            Quality.HEAVEN -> RealmType.HUA_SHEN.label
            Quality.IMMORTAL -> RealmType.LIAN_XU.label
            Quality.DIVINE -> RealmType.HE_TI.label
        }
    }

    /**
     * This grade string is shared by skills and gongfa, and each quality maps to its own grade.
     */
    private fun qualityToSkillGrade(quality: Quality): String {
        return when (quality) {
            Quality.COMMON -> "黄阶下品"
            Quality.SPIRIT -> "黄阶中品"
            Quality.MYSTIC -> "玄阶下品"
            Quality.TRUE -> "玄阶上品"
            Quality.EARTH -> "地阶中品"
            Quality.HEAVEN -> "地阶上品"
            Quality.IMMORTAL -> "天阶下品"
            Quality.DIVINE -> "天阶上品"
        }
    }

    private fun buildArtifactName(prefixes: List<Affix>, suffixes: List<Affix>, slot: EquipmentSlot): String {
        val base = when (slot) {
            EquipmentSlot.WEAPON -> "剑"
            EquipmentSlot.ARMOR -> "甲"
            EquipmentSlot.ACCESSORY -> "佩"
        }
        val prefixStr = prefixes.joinToString("") { it.name }
        val suffixStr = suffixes.joinToString("") { it.name }
        // For WEAPON prefixes A and B and suffix C, the name is AB剑C.
        return "$prefixStr$base$suffixStr"
    }

    private fun buildPillName(affixes: List<Affix>): String {
        // The affix names are joined in roll order with no separator before the item suffix. Two
        // affixes named X and Y give XY丹.
        val main = affixes.joinToString("") { it.name }
        return "${main}丹"
    }

    private fun buildSkillName(affixes: List<Affix>): String {
        val main = affixes.joinToString("") { it.name }
        return "${main}诀"
    }

    private fun buildGongfaName(affixes: List<Affix>): String {
        val main = affixes.joinToString("") { it.name }
        return "${main}经"
    }

    private fun buildDescription(affixes: List<Affix>): String {
        // If at least one affix has a description, only the described affixes appear in the text.
        // The name fallback is used only when none of them has one.
        val descriptions = affixes.mapNotNull { it.description }
        return if (descriptions.isNotEmpty()) descriptions.joinToString("；")
        else affixes.map { "${it.name}：附加效果" }.joinToString("；")
    }

    /**
     * Each map starts with the effect type's label under "type".
     */
    private fun effectToMap(effect: EffectConfig): Map<String, Any> {
        val map = mutableMapOf<String, Any>(
            "type" to effect.type.label,
        )
        // The trigger key is added only when the effect has a trigger.
        effect.trigger?.let { map["trigger"] = it.label }
        // The params are merged after type and trigger, so a params entry with either key replaces
        // that value.
        effect.params?.let { map.putAll(it) }
        // isPerfect is written only when true, so a missing key means not perfect.
        if (effect.isPerfect) map["isPerfect"] = true
        return map
    }
}
