/*
 * Turns a beast skill record into a battle ActiveSkill, picking the shape from the skillType
 * string. For dot and control skills, the returned skill has an onExecute that computes damage
 * through DamageSystem, applies it with takeDamage and publishes a DamageDealtEvent. It then adds
 * a BuffInstance to the target; for control skills this happens only by chance and also adds a
 * status tag. Buff, heal and every other type get a plain ActiveSkill with no onExecute, and
 * unrecognised types become attacks at full baseDamage.
 */
package com.bravalin.insaitjoyball.zhutian.engine.beast

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.engine.battle.Ability
import com.bravalin.insaitjoyball.zhutian.engine.battle.ActiveSkill
import com.bravalin.insaitjoyball.zhutian.engine.battle.BuffAppliedEvent
import com.bravalin.insaitjoyball.zhutian.engine.battle.BuffInstance
import com.bravalin.insaitjoyball.zhutian.engine.battle.DamageDealtEvent
import com.bravalin.insaitjoyball.zhutian.engine.battle.DamageSystem

import kotlin.random.Random

/**
 * effectChance is compared with Random.nextDouble(), which lies in [0, 1), so 0 never triggers the
 * effect and 1 or more always does. effectId and effectChance are read only by the control branch
 * of toAbility; the other branches ignore them.
 */
data class BeastSkill(
    val id: String,
    val name: String,
    val element: String,
    val baseDamage: Int,
    val skillType: String,      // "attack" | "dot" | "buff" | "heal" | "control"
    val cost: Int,
    val cooldown: Int,
    val effectChance: Double,   // 效果触发概率 0-1
    val effectId: String        // 用于 control 类型的效果引用
) {
    /** 转换为 battle 系统的 ActiveSkill */
    fun toAbility(): Ability {
        // Matching is exact and case-sensitive, so "attack" and any misspelt type fall to else.
        // Dot and control both report skillType "attack" and truncate their scaled damage toward
        // zero. With baseDamage 25, dot hits for 15 initially and leaves a 3-turn buff with damage
        // param 7, and control hits for 12. The baseDamage field and the onExecute call work out
        // the same scaled value separately.
        return when (skillType) {
            "dot" -> ActiveSkill(
                id = id,
                name = name,
                cost = cost,
                cooldown = cooldown,
                element = element,
                baseDamage = (baseDamage * 0.6).toInt(), // 初始伤害
                skillType = "attack",
                onExecute = { caster, target, eventBus ->
                    // 初始伤害
                    val result = DamageSystem().calculateDamage(caster, target, (baseDamage * 0.6).toInt(), element)
                    val actualDamage = target.takeDamage(result.first.toInt())
                    eventBus.publish(DamageDealtEvent(caster, target, actualDamage, element, result.second))
                    // 施加DOT
                    val dot = BuffInstance(
                        id = "${id}_dot_${System.currentTimeMillis()}",
                        templateId = "${id}_dot",
                        name = "${name}持续伤害",
                        remainingDuration = 3,
                        effects = listOf(
                            EffectConfig(type = EffectType.DAMAGE,
                                params = mapOf("damage" to (baseDamage * 0.3).toInt()))
                        ),
                        sourceUnitId = caster.id
                    )
                    target.buffs.addBuff(dot)
                    eventBus.publish(BuffAppliedEvent(caster, target, "${id}_dot"))
                }
            )
            "buff" -> ActiveSkill(
                id = id,
                name = name,
                cost = cost,
                cooldown = cooldown,
                element = element,
                baseDamage = 0,
                skillType = "buff"
            )
            "heal" -> ActiveSkill(
                id = id,
                name = name,
                cost = cost,
                cooldown = cooldown,
                element = element,
                baseDamage = baseDamage,
                skillType = "heal"
            )
            "control" -> ActiveSkill(
                id = id,
                name = name,
                cost = cost,
                cooldown = cooldown,
                element = element,
                baseDamage = (baseDamage * 0.5).toInt(),
                skillType = "attack",
                onExecute = { caster, target, eventBus ->
                    // 初始伤害
                    val result = DamageSystem().calculateDamage(caster, target, (baseDamage * 0.5).toInt(), element)
                    val actualDamage = target.takeDamage(result.first.toInt())
                    eventBus.publish(DamageDealtEvent(caster, target, actualDamage, element, result.second))
                    // 概率施加控制
                    if (Random.nextDouble() < effectChance) {
                        // "stun" maps to the stunned tag. "freeze" and any other id, including an
                        // empty one, map to no_action, so a control skill always applies some
                        // control when the roll succeeds.
                        val tag = when (effectId) {
                            "stun" -> "status.control.stunned"
                            "freeze" -> "status.control.no_action"
                            else -> "status.control.no_action"
                        }
                        // The tag goes straight onto the target as well as onto the buff built
                        // below, so the target carries it as soon as this cast ends.
                        target.tags.addTag(tag)
                        // The instance id appends the current time in milliseconds, but templateId is
                        // the same for every cast of this skill. The buff lasts one turn, has no
                        // effects and carries only the tag.
                        val controlBuff = BuffInstance(
                            id = "${id}_ctrl_${System.currentTimeMillis()}",
                            templateId = "${id}_ctrl",
                            name = "${name}控制",
                            remainingDuration = 1,
                            effects = emptyList(),
                            sourceUnitId = caster.id
                        )
                        // The buff carries the same tag string, so the target holds the tag both
                        // directly and through this buff.
                        controlBuff.tags.addTag(tag)
                        target.buffs.addBuff(controlBuff)
                    }
                }
            )
            else -> ActiveSkill(
                id = id, name = name, cost = cost, cooldown = cooldown,
                element = element, baseDamage = baseDamage, skillType = "attack"
            )
        }
    }
}
