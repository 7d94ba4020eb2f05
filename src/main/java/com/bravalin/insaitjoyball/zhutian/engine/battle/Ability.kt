/*
 * Defines the battle skill contract and turns a SkillPool template into an ActiveSkill; cooldown
 * is state kept on the skill itself, read by canUse and set by whoever runs the skill.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.preset.SkillPool

/**
 * 技能接口（可复用框架）
 */
interface Ability {
    val id: String
    val name: String
    val cost: Int
    val cooldown: Int
    var currentCooldown: Int
    /** 技能属性标签 */
    val element: String
    /** 基础伤害（预估值，用于 AI 决策） */
    val baseDamage: Int
    /**
     * 技能类型（用于 AI 决策）：
     * - "attack" - 攻击技能
     * - "heal" - 治疗技能
     * - "buff" - 增益技能
     */
    val skillType: String

    fun canUse(): Boolean = currentCooldown <= 0
    fun execute(caster: Unit, target: Unit, eventBus: EventBus, prevElement: String? = null)
}

/**
 * 将技能模板转换为 ActiveSkill
 *
 * @param playerVitality 玩家精气
 */
fun SkillPool.SkillTemplate.toAbility(playerVitality: Int = 50): ActiveSkill {
    // Damage estimate is twice the vitality, floored at 10: the default 50 gives 100, and vitality
    // 3 gives 10.
    val baseDamage = (playerVitality * 2).coerceAtLeast(10)
    // First match wins, so a template with both HEAL and SHIELD counts as heal; a template with
    // none of the listed effects becomes an attack.
    val effectType = when {
        effects.any { it.type == EffectType.HEAL } -> "heal"
        effects.any { it.type == EffectType.ADD_BUFF } -> "buff"
        effects.any { it.type == EffectType.SHIELD } -> "buff"
        effects.any { it.type == EffectType.STAT_MODIFIER } -> "buff"
        effects.any { it.type == EffectType.DISPEL } -> "buff"
        else -> "attack"
    }
    // Ids come from the name's hash, so templates with the same name share one id.
    return ActiveSkill(
        id = "skill_${name.hashCode()}",
        name = name,
        cost = cost,
        cooldown = cooldown,
        element = element.label,
        baseDamage = baseDamage,
        skillType = effectType,
        effects = effects
    )
}
