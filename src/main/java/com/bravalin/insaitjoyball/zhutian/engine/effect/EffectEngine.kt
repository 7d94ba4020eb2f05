/*
 * Turns lists of effect configs into numeric stat bonuses and short Chinese summaries, keeping no
 * state between calls. calculateStatBonuses folds STAT_MODIFIER and DAMAGE_REDUCTION entries into
 * one StatBonus, and can scale percent modifiers by base attributes. applyStatBonus then adds that
 * bonus onto an Attributes copy and clamps each field. summarizeEffects reads the same params keys
 * to build display text, and hasEffectType is a plain membership test. The usual order is
 * calculate and then apply, because bonus values stay unclamped until apply.
 */
package com.bravalin.insaitjoyball.zhutian.engine.effect

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.statToChinese

/**
 * 效果引擎
 */
object EffectEngine {

    /**
     * 属性加成结果
     */
    data class StatBonus(
        val vitality: Int = 0,
        val spirit: Int = 0,
        val wisdom: Int = 0,
        val speed: Int = 0,
        val willpower: Int = 0,
        val critRate: Double = 0.0,
        val critDamage: Double = 0.0,
        val damageReduction: Double = 0.0,
        val hitRate: Double = 0.0,
        val dodgeRate: Double = 0.0
    ) {
        /**
         * True only when all ten fields are exactly zero; a bonus that sums to zero from opposite
         * effects, such as +5 and -5 vitality, also counts as empty.
         */
        fun isEmpty(): Boolean =
            vitality == 0 && spirit == 0 && wisdom == 0 && speed == 0 &&
                willpower == 0 && critRate == 0.0 && critDamage == 0.0 &&
                damageReduction == 0.0 && hitRate == 0.0 && dodgeRate == 0.0
    }

    /**
     * 计算效果列表中的属性加成
     *
     * @param effects 效果列表
     * @param baseAttrs 基础属性（用于百分比计算）
     */
    fun calculateStatBonuses(
        effects: List<EffectConfig>,
        baseAttrs: com.bravalin.insaitjoyball.zhutian.data.model.Attributes? = null
    ): StatBonus {
        // Running totals that each matching effect adds to, so duplicate effects stack and nothing
        // is capped here; clamping happens in applyStatBonus.
        var vit = 0
        var spi = 0
        var wis = 0
        var spd = 0
        var wil = 0
        var critRate = 0.0
        var critDmg = 0.0
        var dmgRed = 0.0
        var hitRate = 0.0
        var dodgeRate = 0.0

        // Effects are read in list order, but every step is an addition, so the order does not
        // change the result.
        for (effect in effects) {
            when (effect.type) {
                EffectType.STAT_MODIFIER -> {
                    // An effect with no string "stat" param is skipped entirely; a missing "value"
                    // counts as 0 and a missing "modType" as flat.
                    val stat = effect.params?.get("stat") as? String ?: continue
                    val value = (effect.params?.get("value") as? Number)?.toDouble() ?: 0.0
                    val modType = effect.params?.get("modType") as? String ?: "flat"
                    // 百分比加成基于基础属性值计算
                    val computedValue: Int = if (modType == "percent" && baseAttrs != null) {
                        // In percent mode, stat names other than the five full names (aliases like
                        // "vit", "all", or rate stats) use a base of 10. Example: base spirit 40
                        // with value 0.25 gives 10. A positive percent is floored at 1; a zero or
                        // negative percent keeps its computed value.
                        val baseVal = when (stat) {
                            "vitality" -> baseAttrs.vitality
                            "spirit" -> baseAttrs.spirit
                            "wisdom" -> baseAttrs.wisdom
                            "speed" -> baseAttrs.speed
                            "willpower" -> baseAttrs.willpower
                            else -> 10  // 默认基础值
                        }
                        (baseVal * value).toInt().let { if (value > 0) it.coerceAtLeast(1) else it }
                    } else {
                        // Flat mode, and percent mode when baseAttrs is null, both use the raw
                        // value truncated toward zero, e.g. 7.9 becomes 7 and -2.5 becomes -2.
                        value.toInt()
                    }

                    // Core stats and their short aliases take the integer computedValue, while the
                    // five rate stats take the raw double value, so modType has no effect on them;
                    // stat names not listed here are ignored.
                    when (stat) {
                        "vitality", "vit" -> vit += computedValue
                        "spirit", "spi" -> spi += computedValue
                        "wisdom", "wis" -> wis += computedValue
                        "speed", "spd" -> spd += computedValue
                        "willpower", "will" -> wil += computedValue
                        "critRate" -> critRate += value
                        "critDamage" -> critDmg += value
                        "damageReduction" -> dmgRed += value
                        "hitRate" -> hitRate += value
                        "dodgeRate" -> dodgeRate += value
                        "all" -> {
                            // "all" adds the same computedValue to each of the five core stats; in
                            // percent mode that value comes from the base of 10, not from each
                            // stat's own base, e.g. value 0.5 adds 5 to each.
                            vit += computedValue
                            spi += computedValue
                            wis += computedValue
                            spd += computedValue
                            wil += computedValue
                        }
                    }
                }
                EffectType.DAMAGE_REDUCTION -> {
                    // "reduction" is preferred; "reductionRate" is used only when "reduction" is
                    // missing or not a number, and 0.0 when neither is present. The amount adds to
                    // the same total as STAT_MODIFIER damageReduction.
                    val reduction = (effect.params?.get("reduction") as? Number ?: effect.params?.get("reductionRate") as? Number)?.toDouble() ?: 0.0
                    dmgRed += reduction
                }
                else -> {}
            }
        }

        // Totals are returned as they stand and may be negative, or above 1 for rates.
        return StatBonus(
            vitality = vit,
            spirit = spi,
            wisdom = wis,
            speed = spd,
            willpower = wil,
            critRate = critRate,
            critDamage = critDmg,
            damageReduction = dmgRed,
            hitRate = hitRate,
            dodgeRate = dodgeRate
        )
    }

    /**
     * 应用属性加成到 Attributes
     */
    fun applyStatBonus(
        attrs: com.bravalin.insaitjoyball.zhutian.data.model.Attributes,
        bonus: StatBonus
    ): com.bravalin.insaitjoyball.zhutian.data.model.Attributes {
        // Each field is the sum of attribute and bonus, then clamped: core stats to at least 1,
        // crit and hit rate to 0..1, crit damage to at least 0, damage reduction to 0..0.95, dodge
        // to 0..0.9. Example: damageReduction 0.8 plus 0.3 gives 1.1, stored as 0.95; speed 3 plus
        // -10 gives 1.
        return attrs.copy(
            vitality = (attrs.vitality + bonus.vitality).coerceAtLeast(1),
            spirit = (attrs.spirit + bonus.spirit).coerceAtLeast(1),
            wisdom = (attrs.wisdom + bonus.wisdom).coerceAtLeast(1),
            speed = (attrs.speed + bonus.speed).coerceAtLeast(1),
            willpower = (attrs.willpower + bonus.willpower).coerceAtLeast(1),
            critRate = (attrs.critRate + bonus.critRate).coerceIn(0.0, 1.0),
            critDamage = (attrs.critDamage + bonus.critDamage).coerceAtLeast(0.0),
            damageReduction = (attrs.damageReduction + bonus.damageReduction).coerceIn(0.0, 0.95),
            hitRate = (attrs.hitRate + bonus.hitRate).coerceIn(0.0, 1.0),
            dodgeRate = (attrs.dodgeRate + bonus.dodgeRate).coerceIn(0.0, 0.9)
        )
    }

    /**
     * 获取效果列表的中文描述
     */
    fun summarizeEffects(effects: List<EffectConfig>): String {
        // An empty list returns a fixed text instead of an empty string.
        if (effects.isEmpty()) return "无效果"

        return effects.joinToString("。") { effect ->
            when (effect.type) {
                EffectType.STAT_MODIFIER -> {
                    val stat = effect.params?.get("stat") as? String ?: "属性"
                    val value = effect.params?.get("value") as? Number
                    val modType = effect.params?.get("modType") as? String ?: "flat"
                    val statName = statToChinese(stat)
                    // Percent values print as truncated whole percentages, e.g. 0.25 shows +25%;
                    // flat values print their integer part, and a missing value prints +0.
                    if (modType == "percent" && value != null) {
                        "$statName+${(value.toDouble() * 100).toInt()}%"
                    } else {
                        "$statName+${value?.toInt() ?: 0}"
                    }
                }
                EffectType.DAMAGE_REDUCTION -> {
                    "伤害减免"
                }
                EffectType.DAMAGE -> {
                    "造成伤害"
                }
                EffectType.HEAL -> {
                    "恢复气血"
                }
                EffectType.SHIELD -> {
                    "获得护盾"
                }
                EffectType.CRITICAL -> {
                    "暴击"
                }
                EffectType.ADD_BUFF -> {
                    // A missing buffId leaves only the prefix text.
                    val buffId = effect.params?.get("buffId") as? String ?: ""
                    "施加$buffId"
                }
                EffectType.DOT_DAMAGE -> {
                    "持续伤害"
                }
                EffectType.DISPEL -> {
                    "驱散"
                }
                EffectType.MANA_REGEN -> {
                    "恢复灵力"
                }
                EffectType.LIFE_STEAL -> {
                    "生命偷取"
                }
                EffectType.COUNTER_ATTACK -> {
                    "反击"
                }
                EffectType.BONUS_DAMAGE -> {
                    "额外伤害"
                }
                EffectType.CONSUME_GAIN_CULTIVATION_EXP -> {
                    "获得修为"
                }
                EffectType.CONSUME_GAIN_COMPREHENSION -> {
                    "获得悟性"
                }
                EffectType.CONSUME_GAIN_LIFESPAN -> {
                    "增加寿元"
                }
                EffectType.HEAL_AMPLIFY -> {
                    "治疗增幅"
                }
                EffectType.MANA_DRAIN -> {
                    "吸取灵力"
                }
                EffectType.EXECUTE_DAMAGE -> {
                    "斩杀"
                }
                EffectType.TRUE_DAMAGE -> {
                    "真实伤害"
                }
                EffectType.REFLECT_DAMAGE -> {
                    "伤害反弹"
                }
                EffectType.MODIFY_HIT_RATE -> {
                    "修正命中"
                }
                EffectType.ELEMENT_DAMAGE_BONUS -> {
                    "元素伤害加成"
                }
                // ── 材料包系统效果 ──
                EffectType.OPEN_MATERIAL_PACK -> {
                    "打开材料包"
                }
                else -> {
                    // Types without their own text fall back to the type's label.
                    effect.type.label
                }
            }
        }
    }

    /**
     * 检查效果是否包含特定类型
     */
    fun hasEffectType(effects: List<EffectConfig>, type: EffectType): Boolean =
        effects.any { it.type == type }
}
