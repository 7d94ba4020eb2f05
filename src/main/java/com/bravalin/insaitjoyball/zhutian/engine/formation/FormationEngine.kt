/*
 * Holds the rules for formations in one object with no fields: learning, setup cost, stat effects,
 * turn countdown and resonance with bonded artifacts. Every lookup goes by id into
 * FormationPool.allFormations, and an active formation whose id is not in the pool is skipped.
 * Learned ids are stored in SharedPreferences as one comma-joined string under
 * "learned_formations"; learnFormation writes it and getLearnedFormationIds reads it back. Active
 * formations are immutable values: setupFormation creates one, tickFormations returns a shortened
 * list each turn, and the effect, debuff, round-effect and resonance queries only read that list.
 */
package com.bravalin.insaitjoyball.zhutian.engine.formation

import android.content.SharedPreferences
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.artifact.BondedArtifact

object FormationEngine {

    // ==================== 阵法管理 ====================

    /**
     * 获取可用阵法列表（根据境界和已学阵法过滤）
     */
    fun getAvailableFormations(
        playerRealm: RealmType,
        learnedIds: List<String>
    ): List<Formation> {
        // Both conditions must hold, so a learned formation above the player's realm is hidden. An
        // id that is learned but not in the pool never appears.
        return FormationPool.allFormations.filter { formation ->
            formation.requiredRealm.order <= playerRealm.order &&
            learnedIds.contains(formation.id)
        }
    }

    /**
     * 获取可学习的阵法列表（检查境界要求，排除已学阵法）
     */
    fun getLearnableFormations(
        playerRealm: RealmType,
        learnedIds: List<String>
    ): List<Formation> {
        // Converted to a set once, so each formation's membership test is a hash lookup instead of
        // a list scan.
        val learnedSet = learnedIds.toSet()
        return FormationPool.allFormations.filter { formation ->
            formation.requiredRealm.order <= playerRealm.order &&
            formation.id !in learnedSet
        }
    }

    /**
     * 学习阵法（检查灵石与材料，保存学习记录）
     */
    fun learnFormation(
        formation: Formation,
        playerSpiritStones: Long,
        hasMaterials: Boolean,
        prefs: SharedPreferences
    ): Pair<Boolean, String> {
        // 检查灵石是否足够
        val cost = getLearnCost(formation)
        // The checks run in a fixed order: stones, then materials, then duplicate. A player short
        // on both stones and materials sees only the stone message. On success only the id is
        // recorded; the stone count passed in is not reduced here.
        if (playerSpiritStones < cost.spiritStones) {
            return Pair(false, "灵石不足，学习需要${cost.spiritStones}灵石")
        }

        // 检查材料是否足够
        if (!hasMaterials) {
            return Pair(false, "材料不足，学习需要${cost.materialQuality.label}材料${cost.materialCount}个")
        }

        // 检查是否已学习
        val learnedIds = getLearnedFormationIds(prefs)
        // The stored set is re-read on each call, so ids saved by earlier calls are seen even if
        // the caller's own list is stale.
        if (learnedIds.contains(formation.id)) {
            return Pair(false, "已经学习过此阵法")
        }

        // 保存学习记录
        learnedIds.add(formation.id)
        // apply() writes to disk asynchronously, but SharedPreferences updates its in-memory copy
        // at once, so an immediate getLearnedFormationIds call already sees the new id.
        prefs.edit().putString("learned_formations", learnedIds.joinToString(",")).apply()

        return Pair(true, "成功学习${formation.name}！")
    }

    /**
     * 获取学习某个阵法的花费
     */
    fun getLearnCost(formation: Formation): FormationLearnCost {
        val baseCost = 500
        val qualityMultiplier = formation.quality.order * formation.quality.order
        val realmMultiplier = formation.requiredRealm.order * formation.requiredRealm.order * 200

        // Example with quality order 2 and realm order 3: qualityMultiplier is 4 and
        // realmMultiplier is 3*3*200 = 1800. That gives spiritStones = 500*4 + 500 + 1800 = 4300.
        val spiritStones = baseCost * qualityMultiplier + baseCost + realmMultiplier
        // Tiers are tested from the highest down, so the first threshold reached wins. Quality at
        // or above IMMORTAL asks for HEAVEN material, and anything below MYSTIC asks for SPIRIT.
        val materialQuality = when {
            formation.quality.order >= Quality.IMMORTAL.order -> Quality.HEAVEN
            formation.quality.order >= Quality.HEAVEN.order -> Quality.EARTH
            formation.quality.order >= Quality.EARTH.order -> Quality.TRUE
            formation.quality.order >= Quality.MYSTIC.order -> Quality.MYSTIC
            else -> Quality.SPIRIT
        }
        // The count grows by one per quality order; order 2 needs 5 items.
        val materialCount = 3 + formation.quality.order

        return FormationLearnCost(
            spiritStones = spiritStones,
            materialQuality = materialQuality,
            materialCount = materialCount
        )
    }

    /**
     * 获取已学习的阵法ID集合
     */
    fun getLearnedFormationIds(prefs: SharedPreferences): MutableSet<String> {
        // A missing key yields a new empty set. Blank pieces are dropped and duplicates collapse.
        // The returned set is a fresh mutable copy, which lets learnFormation add to it before
        // saving.
        val saved = prefs.getString("learned_formations", null) ?: return mutableSetOf()
        return saved.split(",").filter { it.isNotBlank() }.toMutableSet()
    }

    // ==================== 阵法布置 ====================

    /**
     * 检查灵石是否足够布置阵法
     * 根据境界提高布置消耗
     */
    fun canSetup(formation: Formation, playerSpiritStones: Long, playerRealm: RealmType = RealmType.LIAN_QI): Boolean {
        // With the default realm the multiplier is 1, so the check is against the formation's raw
        // setupCost.
        val cost = calculateSetupCost(formation, playerRealm)
        return playerSpiritStones >= cost
    }

    /**
     * 计算布置阵法的灵石消耗
     * 境界越高，布置消耗越大
     */
    fun calculateSetupCost(formation: Formation, playerRealm: RealmType): Int {
        // The when lists every RealmType with no else, so a new realm needs a multiplier here
        // before this compiles. Example: a setupCost of 50 at JIN_DAN costs 50 * 20 = 1000 stones.
        val realmMultiplier = when (playerRealm) {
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
        return formation.setupCost * realmMultiplier
    }

    /**
     * 布置阵法（创建ActiveFormation）
     */
    fun setupFormation(formation: Formation): ActiveFormation {
        // The source unit is always the literal "player", and the turns start at the formation's
        // duration.
        return ActiveFormation(
            formationId = formation.id,
            remainingTurns = formation.duration,
            sourceUnitId = "player"
        )
    }

    // ==================== 阵法效果 ====================

    /**
     * 应用阵法效果到玩家属性
     * 返回一个Map，key为属性名，value为加成值
     */
    fun applyFormationEffects(activeFormations: List<ActiveFormation>): Map<String, Double> {
        val result = mutableMapOf<String, Double>()

        for (af in activeFormations) {
            // Each active formation triggers a linear search of the pool. The same formation
            // active twice adds its effects twice.
            val formation = FormationPool.allFormations.firstOrNull { it.id == af.formationId } ?: continue

            for ((effectKey, effectValue) in formation.effects) {
                // Values for the same key are summed across formations; attack bonuses of 0.10 and
                // 0.05 give 0.15.
                result[effectKey] = (result[effectKey] ?: 0.0) + effectValue
            }
        }

        return result
    }

    /**
     * 获取攻击加成（百分比，如0.15表示+15%）
     */
    fun getFormationAttackBonus(activeFormations: List<ActiveFormation>): Double {
        val effects = applyFormationEffects(activeFormations)
        // A missing key means no active formation grants the bonus, so 0.0 is returned. The
        // defense, speed and cultivation getters below follow the same rule.
        return effects[FormationEffectKey.ATTACK_BONUS.key] ?: 0.0
    }

    /**
     * 获取防御加成（百分比）
     */
    fun getFormationDefenseBonus(activeFormations: List<ActiveFormation>): Double {
        val effects = applyFormationEffects(activeFormations)
        return effects[FormationEffectKey.DEFENSE_BONUS.key] ?: 0.0
    }

    /**
     * 获取速度加成（百分比）
     */
    fun getFormationSpeedBonus(activeFormations: List<ActiveFormation>): Double {
        val effects = applyFormationEffects(activeFormations)
        return effects[FormationEffectKey.SPEED_BONUS.key] ?: 0.0
    }

    /**
     * 获取修炼加成（百分比）
     */
    fun getFormationCultivationBonus(activeFormations: List<ActiveFormation>): Double {
        val effects = applyFormationEffects(activeFormations)
        return effects[FormationEffectKey.CULTIVATION_BONUS.key] ?: 0.0
    }

    /**
     * 每回合更新阵法，减少剩余回合
     * 回合耗尽的阵法会被移除
     */
    fun tickFormations(activeFormations: List<ActiveFormation>): List<ActiveFormation> {
        // Returns a new list in which each kept entry is a copy with one fewer turn. An entry at 3
        // turns becomes 2. An entry at 1 turn, or already at 0 or below, is dropped rather than
        // kept at zero.
        return activeFormations.mapNotNull { af ->
            val newRemaining = af.remainingTurns - 1
            if (newRemaining > 0) {
                af.copy(remainingTurns = newRemaining)
            } else {
                null // 回合耗尽，移除
            }
        }
    }

    /**
     * 获取对妖魔伤害加成
     */
    fun getDemonDamageMultiplier(activeFormations: List<ActiveFormation>): Double {
        val effects = applyFormationEffects(activeFormations)
        // Defaults to 1.0, a neutral multiplier, when no active formation has the key. When some
        // do, the value is their sum as built by applyFormationEffects.
        return effects[FormationEffectKey.DEMON_DAMAGE.key] ?: 1.0
    }

    /**
     * 是否免疫控制
     */
    fun isImmuneControl(activeFormations: List<ActiveFormation>): Boolean {
        val effects = applyFormationEffects(activeFormations)
        // Values are summed first, so a single 1.0 entry and two 0.5 entries both reach the
        // threshold.
        return (effects[FormationEffectKey.IMMUNE_CONTROL.key] ?: 0.0) >= 1.0
    }

    /**
     * 是否必定暴击
     */
    fun isCritGuaranteed(activeFormations: List<ActiveFormation>): Boolean {
        val effects = applyFormationEffects(activeFormations)
        // Uses the same summed 1.0 threshold as isImmuneControl.
        return (effects[FormationEffectKey.CRIT_GUARANTEED.key] ?: 0.0) >= 1.0
    }

    // ==================== 器阵融合 ====================

    /**
     * 计算阵法与器灵共鸣效果
     * 步骤1：遍历已布置的阵法与绑定的器灵
     * 步骤2：根据器灵元素与阵法类型的匹配，计算共鸣加成
     * 步骤3：觉醒器灵额外增加共鸣效果
     */
    fun calculateResonance(
        activeFormations: List<ActiveFormation>,
        bondedArtifacts: List<BondedArtifact>
    ): FormationResonance {
        // Each resonance stat keeps the best single bonus over every formation and artifact pair,
        // not a sum. Two fire artifacts on an attack formation still give 0.15, or 0.30 if one is
        // awakened.
        var attackResonance = 0.0
        var defenseResonance = 0.0
        var speedResonance = 0.0
        var setupTurnsBonus = 0
        val resonanceParts = mutableListOf<String>()
        val resonanceEffectParts = mutableListOf<String>()

        for (af in activeFormations) {
            val formation = FormationPool.allFormations.firstOrNull { it.id == af.formationId } ?: continue

            for (artifact in bondedArtifacts) {
                // 检查器灵元素与阵法类型的匹配
                val elementMatch = checkElementMatch(artifact.element, formation.type, formation.element)
                // checkElementMatch accepts exactly the pairs that the when below handles. Any
                // pair it rejects would fall through the when with no effect anyway.
                if (!elementMatch) continue

                // 觉醒器灵额外加成
                val awakeningBonus = if (artifact.isAwakened) 2.0 else 1.0

                when {
                    // 火元素 + 攻击阵法 → 攻击共鸣
                    artifact.element == ElementType.FIRE && formation.type == FormationType.ATTACK -> {
                        val bonus = 0.15 * awakeningBonus
                        // A label is added only when a bonus raises the current maximum, so the
                        // text depends on order. An unawakened fire artifact followed by an
                        // awakened one adds both labels; the reverse order adds only the awakened
                        // one.
                        if (bonus > attackResonance) {
                            attackResonance = bonus
                            val label = if (artifact.isAwakened) "烈焰共鸣·觉醒" else "烈焰共鸣"
                            resonanceParts.add(label)
                            resonanceEffectParts.add("火元素器灵与攻击阵法共鸣，攻击+${(bonus * 100).toInt()}%")
                        }
                    }
                    // 土元素 + 防御阵法 → 防御共鸣
                    artifact.element == ElementType.EARTH && formation.type == FormationType.DEFENSE -> {
                        val bonus = 0.15 * awakeningBonus
                        if (bonus > defenseResonance) {
                            defenseResonance = bonus
                            val label = if (artifact.isAwakened) "厚土共鸣·觉醒" else "厚土共鸣"
                            resonanceParts.add(label)
                            resonanceEffectParts.add("土元素器灵与防御阵法共鸣，防御+${(bonus * 100).toInt()}%")
                        }
                    }
                    // 风元素 + 辅助阵法 → 速度共鸣
                    artifact.element == ElementType.WIND && formation.type == FormationType.SUPPORT -> {
                        val bonus = 0.10 * awakeningBonus
                        if (bonus > speedResonance) {
                            speedResonance = bonus
                            val label = if (artifact.isAwakened) "疾风共鸣·觉醒" else "疾风共鸣"
                            resonanceParts.add(label)
                            resonanceEffectParts.add("风元素器灵与辅助阵法共鸣，速度+${(bonus * 100).toInt()}%")
                        }
                    }
                    // 冰水元素 + 陷阱阵法 → 持续时间共鸣
                    (artifact.element == ElementType.ICE || artifact.element == ElementType.WATER)
                        && formation.type == FormationType.TRAP -> {
                        // Trap resonance grants extra turns rather than a percentage: 2 turns, or
                        // 4 when awakened.
                        val bonus = (2 * awakeningBonus).toInt()
                        if (bonus > setupTurnsBonus) {
                            setupTurnsBonus = bonus
                            val label = if (artifact.isAwakened) "寒冰共鸣·觉醒" else "寒冰共鸣"
                            resonanceParts.add(label)
                            resonanceEffectParts.add("冰水元素器灵与陷阱阵法共鸣，额外持续${bonus}回合")
                        }
                    }
                    // 无属性器灵 → 通用共鸣
                    artifact.element == ElementType.NONE -> {
                        // Only NONE artifacts reach this branch, because matched elements are
                        // caught above. It raises all three stats to at least the base value and
                        // adds one label if any of them rose. An awakened one (0.16) lifts attack
                        // above an unawakened fire bonus of 0.15.
                        val baseBonus = 0.08 * awakeningBonus
                        if (baseBonus > attackResonance || baseBonus > defenseResonance || baseBonus > speedResonance) {
                            attackResonance = maxOf(attackResonance, baseBonus)
                            defenseResonance = maxOf(defenseResonance, baseBonus)
                            speedResonance = maxOf(speedResonance, baseBonus)
                            val label = if (artifact.isAwakened) "混沌共鸣·觉醒" else "混沌共鸣"
                            resonanceParts.add(label)
                            resonanceEffectParts.add("无元素器灵与阵法共鸣，全属性+${(baseBonus * 100).toInt()}%")
                        }
                    }
                }
            }
        }

        // distinct drops labels repeated across formations. With no matches, the fixed
        // no-resonance texts are used.
        val resonanceName = resonanceParts.distinct().joinToString("、").ifEmpty { "无共鸣" }
        val resonanceEffect = resonanceEffectParts.distinct().joinToString("；")
            .ifEmpty { "器灵元素与阵法类型未匹配，无共鸣效果" }

        return FormationResonance(
            bonusAttackPercent = attackResonance,
            bonusDefensePercent = defenseResonance,
            bonusSpeedPercent = speedResonance,
            bonusDuration = setupTurnsBonus,
            resonanceName = resonanceName,
            resonanceDescription = resonanceEffect
        )
    }

    /**
     * 检查器灵元素与阵法类型是否匹配
     */
    private fun checkElementMatch(
        artifactElement: ElementType,
        formationType: FormationType,
        formationElement: ElementType?
    ): Boolean {
        // 火→攻击阵法, 土→防御阵法, 风→辅助阵法, 冰/水→陷阱阵法
        if (artifactElement == ElementType.FIRE && formationType == FormationType.ATTACK) return true
        if (artifactElement == ElementType.EARTH && formationType == FormationType.DEFENSE) return true
        if (artifactElement == ElementType.WIND && formationType == FormationType.SUPPORT) return true
        if ((artifactElement == ElementType.ICE || artifactElement == ElementType.WATER)
            && formationType == FormationType.TRAP) return true
        // 无元素器灵可以匹配任意阵法
        if (artifactElement == ElementType.NONE) return true
        // Any other pairing, such as fire with a defense formation, does not match.
        return false
    }

    /**
     * 器灵可以镶嵌到大阵法中（需要配置artifactSlots > 0的大阵法）
     */
    fun canEmbedArtifact(formation: Formation): Boolean {
        // Only formations configured with at least one slot accept an artifact. The slot count is
        // not compared with anything else here.
        return formation.artifactSlots > 0
    }

    /**
     * 计算镶嵌器灵到大阵法的加成
     */
    fun calculateEmbeddedBonus(
        formation: Formation,
        bondedArtifact: BondedArtifact?
    ): Map<String, Double> {
        // A null artifact or a formation without slots gives an empty map, not a map of zero
        // entries.
        if (bondedArtifact == null || !canEmbedArtifact(formation)) {
            return emptyMap()
        }

        // 镶嵌加成: 器灵品阶倍率 × 觉醒加成
        val qualityBonus = getArtifactQualityMultiplier(bondedArtifact.quality)
        val awakeningBonus = if (bondedArtifact.isAwakened) 1.2 else 1.0
        // Example: an awakened HEAVEN artifact gives 1.4 * 1.2 = 1.68.
        val embeddedMultiplier = qualityBonus * awakeningBonus

        // 对已有效果加成
        val result = mutableMapOf<String, Double>()
        for ((key, value) in formation.effects) {
            // 增强基础效果
            result[key] = value * (embeddedMultiplier - 1.0) // 只返回增量部分
        }

        // 额外镶嵌专属效果
        result[FormationEffectKey.EMBEDDED_BONUS.key] = embeddedMultiplier - 1.0

        return result
    }

    /**
     * 器灵品阶对镶嵌加成的倍率
     */
    private fun getArtifactQualityMultiplier(quality: Quality): Double = when (quality) {
        // The when covers every Quality with no else, so each new quality needs a multiplier here.
        Quality.COMMON -> 1.1
        Quality.SPIRIT -> 1.15
        Quality.MYSTIC -> 1.2
        Quality.TRUE -> 1.25
        Quality.EARTH -> 1.3
        Quality.HEAVEN -> 1.4
        Quality.IMMORTAL -> 1.5
        Quality.DIVINE -> 2.0
    }

    /**
     * 获取敌方减益效果
     * 返回一个Map，key为减益类型，value为效果值
     */
    fun getEnemyDebuffEffects(activeFormations: List<ActiveFormation>): Map<String, Double> {
        val result = mutableMapOf<String, Double>()

        for (af in activeFormations) {
            val formation = FormationPool.allFormations.firstOrNull { it.id == af.formationId } ?: continue

            for ((effectKey, effectValue) in formation.effects) {
                when (effectKey) {
                    FormationEffectKey.ENEMY_STUN_CHANCE.key -> {
                        // Stun chance keeps the highest value across formations instead of summing
                        // them, so 0.2 and 0.3 give 0.3.
                        result[FormationEffectKey.ENEMY_STUN_CHANCE.key] = maxOf(
                            result[FormationEffectKey.ENEMY_STUN_CHANCE.key] ?: 0.0, effectValue
                        )
                    }
                    FormationEffectKey.SPEED_BONUS.key -> {
                        // 负的速度加成视为对敌方的减速效果
                        if (effectValue < 0) {
                            // Negative speed bonuses are summed as a positive reduction under a
                            // literal key; -0.10 and -0.05 give 0.15. Positive speed bonuses are
                            // ignored.
                            result["enemy_speed_reduction"] = (result["enemy_speed_reduction"] ?: 0.0) + kotlin.math.abs(effectValue)
                        }
                    }
                }
            }
        }

        return result
    }

    /**
     * 获取回合制效果（回血/控制/对妖魔伤害）
     * 返回一个列表，包含每回合触发的阵法效果
     */
    fun getRoundEffects(activeFormations: List<ActiveFormation>): List<FormationRoundEffect> {
        // Entries are added once per matching effect per formation, in list order. Unlike
        // getEnemyDebuffEffects, stun chances are not merged, so two stun formations produce two
        // entries. No random roll is made here, so each value is passed on unchanged.
        val effects = mutableListOf<FormationRoundEffect>()

        for (af in activeFormations) {
            val formation = FormationPool.allFormations.firstOrNull { it.id == af.formationId } ?: continue

            for ((effectKey, effectValue) in formation.effects) {
                when (effectKey) {
                    FormationEffectKey.HP_REGEN.key -> {
                        effects.add(FormationRoundEffect(
                            type = "hp_regen",
                            value = effectValue,
                            formationName = formation.name
                        ))
                    }
                    FormationEffectKey.ENEMY_STUN_CHANCE.key -> {
                        // 每回合有概率触发控制效果
                        effects.add(FormationRoundEffect(
                            type = "stun_enemy",
                            value = effectValue,
                            formationName = formation.name
                        ))
                    }
                    FormationEffectKey.DEMON_DAMAGE.key -> {
                        // 每回合对妖魔造成伤害
                        effects.add(FormationRoundEffect(
                            type = "demon_damage",
                            value = effectValue,
                            formationName = formation.name
                        ))
                    }
                }
            }
        }

        return effects
    }
}
