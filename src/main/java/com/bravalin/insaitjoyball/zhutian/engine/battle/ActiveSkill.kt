/*
 * Defines a player skill whose execute runs one of three paths in a fixed order: a custom
 * onExecute lambda, otherwise the effects list, otherwise a default action chosen by skillType.
 * Every path changes the caster or target through DamageSystem, takeDamage, heal, buff containers
 * or tags, and announces each change on the EventBus. The effects path runs its list in order
 * against the same caster and target. It carries the last damage element forward as prevElement
 * for the next damage effect. Random rolls decide whether buffs and dispels apply, so results are
 * not deterministic.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.buffIdToChinese
import kotlin.random.Random

/**
 * 主动技能 — 玩家主动释放的技能。
 *
 * 支持两种效果来源:
 * 1. effects: List<EffectConfig> — 通过 execute 动态执行
 * 2. onExecute lambda — 自定义执行逻辑
 *
 * 如果 effects 和 onExecute 都为空，则使用 skillType 的默认行为。
 */
class ActiveSkill(
    override val id: String,
    override val name: String,
    override val cost: Int,
    override val cooldown: Int,
    override var currentCooldown: Int = 0,
    override val element: String = "无",
    override val baseDamage: Int = 20,
    override val skillType: String = "attack",
    val effects: List<EffectConfig> = emptyList(),
    private val onExecute: ((caster: Unit, target: Unit, eventBus: EventBus) -> kotlin.Unit)? = null
) : Ability {

    /**
     * Only one path runs per call. A non-null onExecute returns early even when effects is
     * non-empty, so effects and skillType are then ignored. prevElement is passed only to the
     * effects path and the default damage path, never to the lambda.
     */
    override fun execute(caster: Unit, target: Unit, eventBus: EventBus, prevElement: String?) {
        // 优先使用 onExecute lambda
        if (onExecute != null) {
            onExecute.invoke(caster, target, eventBus)
            return
        }

        // 其次使用 effects 配置
        if (effects.isNotEmpty()) {
            executeWithEffects(caster, target, eventBus, prevElement)
            return
        }

        // 兜底: 使用 skillType 默认行为
        when (skillType) {
            "heal" -> {
                // The default heal uses baseDamage as the amount, floored at 1, so a zero or
                // negative baseDamage still requests 1. The event reports what heal returned, not
                // the requested amount.
                val healAmount = baseDamage.coerceAtLeast(1)
                val healed = caster.heal(healAmount)
                eventBus.publish(HealEvent(caster = caster, target = caster, amount = healed))
            }
            "buff" -> {
                // The default buff is a three-turn +15% percent modifier on attack placed on the
                // caster. Its id appends the current millisecond time, while the event reports
                // only the skill id.
                val buff = BuffInstance(
                    id = "${id}_buff_${System.currentTimeMillis()}",
                    templateId = id,
                    name = name,
                    remainingDuration = 3,
                    effects = listOf(
                        EffectConfig(
                            type = EffectType.STAT_MODIFIER,
                            params = mapOf("stat" to "attack", "modType" to "percent", "value" to 0.15)
                        )
                    ),
                    sourceUnitId = caster.id
                )
                caster.buffs.addBuff(buff)
                eventBus.publish(BuffAppliedEvent(caster = caster, target = caster, buffId = id))
            }
            else -> {
                // The default damage path makes a fresh DamageSystem to compute the final amount
                // and crit flag from baseDamage, the skill element and prevElement. The amount is
                // truncated to Int before takeDamage, and the event carries what takeDamage
                // returned.
                val damageSystem = DamageSystem()
                val (finalDamage, isCrit) = damageSystem.calculateDamage(
                    caster = caster, target = target, baseDamage = baseDamage,
                    element = element, prevElement = prevElement
                )
                val actualDamage = target.takeDamage(finalDamage.toInt())
                eventBus.publish(DamageDealtEvent(
                    caster = caster, target = target, amount = actualDamage,
                    element = element, isCrit = isCrit
                ))
            }
        }
    }

    // === 通过 EffectConfig 动态执行的效果引擎 ===
    private fun executeWithEffects(caster: Unit, target: Unit, eventBus: EventBus, prevElement: String?) {
        // One DamageSystem serves the whole effect list, and lastElement starts as the caller's
        // prevElement.
        val damageSystem = DamageSystem()
        var lastElement = prevElement

        for (effect in effects) {
            when (effect.type) {
                EffectType.DAMAGE -> {
                    val multiplier = (effect.params?.get("multiplier") as? Number)?.toDouble() ?: 1.0
                    // A string element in the effect params overrides the skill element; a missing
                    // or non-string value falls back to it.
                    val effectElement = (effect.params?.get("element") as? String) ?: element
                    // A missing or non-numeric multiplier counts as 1.0. The scaled base is
                    // truncated, then floored at 1: baseDamage 20 with multiplier 1.5 gives 30,
                    // and with 0.01 gives 0.2, truncated to 0 and raised to 1.
                    val actualBase = (baseDamage * multiplier).toInt().coerceAtLeast(1)
                    val (finalDamage, isCrit) = damageSystem.calculateDamage(
                        caster = caster, target = target, baseDamage = actualBase,
                        element = effectElement, prevElement = lastElement
                    )
                    val dealt = target.takeDamage(finalDamage.toInt())
                    eventBus.publish(DamageDealtEvent(caster = caster, target = target, amount = dealt, element = effectElement, isCrit = isCrit))
                    // Because this element is remembered, a later DAMAGE effect in the same list
                    // is calculated with this effect's element as prevElement instead of the
                    // caller's.
                    lastElement = effectElement
                }
                EffectType.HEAL -> {
                    val healMul = (effect.params?.get("multiplier") as? Number)?.toDouble() ?: 1.0
                    // Both baseDamage and half the caster's VITALITY are scaled by the multiplier.
                    // For example, baseDamage 20, VITALITY 40 and multiplier 1.0 give 20 + 20 =
                    // 40. The result is floored at 1.
                    val healAmount = (baseDamage * healMul + caster.attributes.getValue(AttributeType.VITALITY) * 0.5 * healMul).toInt().coerceAtLeast(1)
                    val healed = caster.heal(healAmount)
                    eventBus.publish(HealEvent(caster = caster, target = caster, amount = healed))
                }
                EffectType.SHIELD -> {
                    val shieldMul = (effect.params?.get("multiplier") as? Number)?.toDouble() ?: 1.0
                    // Shield strength is baseDamage times the multiplier, floored at 1; baseDamage
                    // 20 with multiplier 2 gives 40. It is stored as a flat_reduction
                    // DAMAGE_REDUCTION effect on a three-turn buff on the caster.
                    val shieldValue = (baseDamage * shieldMul).toInt().coerceAtLeast(1)
                    val shieldBuff = BuffInstance(
                        id = "${id}_shield_${System.currentTimeMillis()}",
                        templateId = "${id}_shield",
                        name = "${name}护盾",
                        remainingDuration = 3,
                        effects = listOf(
                            EffectConfig(type = EffectType.DAMAGE_REDUCTION, params = mapOf("flat_reduction" to shieldValue))
                        ),
                        sourceUnitId = caster.id
                    )
                    shieldBuff.tags.addTag("status.buff.shield")
                    caster.buffs.addBuff(shieldBuff)
                    eventBus.publish(BuffAppliedEvent(caster = caster, target = caster, buffId = "${id}_shield"))
                }
                EffectType.ADD_BUFF -> {
                    // A missing buffId becomes "unknown". That lands on the caster with the
                    // two-turn default duration and no effects.
                    val ruleId = (effect.params?.get("buffId") as? String) ?: "unknown"
                    val chance = (effect.params?.get("chance") as? Number)?.toDouble() ?: 1.0
                    // Random.nextDouble returns a value in [0, 1), so the default chance of 1.0
                    // always applies and a chance of 0 or less never does.
                    if (Random.nextDouble() < chance) {
                        // Only these eight ids go on the target. Every other id, including
                        // unrecognised ones, goes on the caster.
                        val isDebuff = ruleId in listOf("freeze", "poison", "burn", "slow", "stun", "bleed", "curse", "silence")
                        // This local shadows the target parameter for the rest of the branch, so
                        // tagging, adding the buff and the event all use the chosen receiver.
                        val target = if (isDebuff) target else caster
                        // Only the duration is kept and the paired effect type is discarded. Ids
                        // without an entry, such as silence or curse, get 2 turns.
                        val (duration, _) = when (ruleId) {
                            "freeze" -> 1 to EffectType.NO_OP
                            "poison" -> 4 to EffectType.DOT_DAMAGE
                            "burn" -> 3 to EffectType.DOT_DAMAGE
                            "slow" -> 2 to EffectType.STAT_MODIFIER
                            "defense_up" -> 3 to EffectType.STAT_MODIFIER
                            "attack_up" -> 3 to EffectType.STAT_MODIFIER
                            "dodge" -> 3 to EffectType.STAT_MODIFIER
                            "bleed" -> 3 to EffectType.DOT_DAMAGE
                            "stun" -> 1 to EffectType.NO_OP
                            "revive" -> 1 to EffectType.HEAL
                            "immune_fatal" -> 2 to EffectType.NO_OP
                            else -> 2 to EffectType.STAT_MODIFIER
                        }
                        // Per-turn damage for the three damage-over-time ids is truncated:
                        // baseDamage 20 gives poison 3, burn 4 and bleed 3 (3.6 truncated).
                        val dotDamage = when (ruleId) {
                            "poison" -> (baseDamage * 0.15).toInt()
                            "burn" -> (baseDamage * 0.2).toInt()
                            "bleed" -> (baseDamage * 0.18).toInt()
                            else -> 0
                        }
                        // These are the percent modifiers for the four stat ids. attack_up raises
                        // vitality by 20% and defense_up raises willpower by 20%.
                        val statMod: Map<String, Any> = when (ruleId) {
                            "slow" -> mapOf("stat" to "speed", "modType" to "percent", "value" to -0.2)
                            "attack_up" -> mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.2)
                            "defense_up" -> mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.2)
                            "dodge" -> mapOf("stat" to "dodge_rate", "modType" to "percent", "value" to 0.3)
                            else -> emptyMap()
                        }
                        // 只有持续伤害和属性修饰类的状态带有效果配置
                        val buffEffects: List<EffectConfig> = when (ruleId) {
                            "poison", "burn", "bleed" -> listOf(
                                EffectConfig(type = EffectType.DOT_DAMAGE, params = mapOf("damage" to dotDamage))
                            )
                            "slow", "attack_up", "defense_up", "dodge" -> listOf(
                                EffectConfig(type = EffectType.STAT_MODIFIER, params = statMod)
                            )
                            else -> emptyList()
                        }
                        // The name comes from buffIdToChinese. The id adds a millisecond
                        // timestamp, while templateId is the skill id plus the rule id, which the
                        // event also reports.
                        val buff = BuffInstance(
                            id = "${id}_${ruleId}_${System.currentTimeMillis()}",
                            templateId = "${id}_${ruleId}",
                            name = buffIdToChinese(ruleId),
                            remainingDuration = duration,
                            effects = buffEffects,
                            sourceUnitId = caster.id
                        )
                        // Control tags go on the receiving unit itself and, the same tag, on the
                        // buff, so that the buff's expiry strips them from the unit again.
                        when (ruleId) {
                            "freeze" -> { target.tags.addTag("status.control.no_action"); buff.tags.addTag("status.control.no_action") }
                            "stun" -> { target.tags.addTag("status.control.stunned"); buff.tags.addTag("status.control.stunned") }
                            "silence" -> { target.tags.addTag("status.control.silenced"); buff.tags.addTag("status.control.silenced") }
                        }
                        // Every debuff is tagged status.debuff.dot, including freeze, stun and
                        // silence, which carry no damage; every other buff gets status.buff.hot.
                        // The dot tag is one of the tags DISPEL looks for.
                        if (isDebuff) buff.tags.addTag("status.debuff.dot") else buff.tags.addTag("status.buff.hot")
                        target.buffs.addBuff(buff)
                        eventBus.publish(BuffAppliedEvent(caster = caster, target = target, buffId = "${id}_${ruleId}"))
                    }
                }
                EffectType.STAT_MODIFIER -> {
                    // A missing stat defaults to "all" and a missing value to 0.1. Either way it
                    // becomes a three-turn percent modifier on the caster.
                    val statType = (effect.params?.get("stat") as? String) ?: "all"
                    val statValue = (effect.params?.get("value") as? Number)?.toDouble() ?: 0.1
                    val statBuff = BuffInstance(
                        id = "${id}_stat_${System.currentTimeMillis()}",
                        templateId = "${id}_stat",
                        name = "${name}增益",
                        remainingDuration = 3,
                        effects = listOf(
                            EffectConfig(type = EffectType.STAT_MODIFIER, params = mapOf("stat" to statType, "modType" to "percent", "value" to statValue))
                        ),
                        sourceUnitId = caster.id
                    )
                    caster.buffs.addBuff(statBuff)
                    eventBus.publish(BuffAppliedEvent(caster = caster, target = caster, buffId = "${id}_stat"))
                }
                EffectType.DISPEL -> {
                    // Without a chance parameter, dispel succeeds half the time.
                    val dispelChance = (effect.params?.get("chance") as? Number)?.toDouble() ?: 0.5
                    if (Random.nextDouble() < dispelChance) {
                        // Only the caster is cleansed, and only buffs tagged dot or vulnerable are
                        // removed. Every debuff from ADD_BUFF carries the dot tag, so all of them
                        // qualify, while hot-tagged buffs stay. Matches are collected into a
                        // separate list first, and removals walk that list.
                        val removable = caster.buffs.getAllBuffs().filter { buff ->
                            buff.tags.hasTag("status.debuff.dot") ||
                            buff.tags.hasTag("status.debuff.vulnerable")
                        }
                        for (buff in removable) {
                            caster.buffs.removeBuff(buff.id)
                        }
                        if (removable.isNotEmpty()) {
                            // One event covers the whole dispel, with buffId "dispel", and it is
                            // published only when something was removed.
                            eventBus.publish(BuffExpiredEvent(unit = caster, buffId = "dispel"))
                        }
                    }
                }
                else -> {
                    // Any other effect type deals plain damage with the full baseDamage and the
                    // skill element. It uses the caller's prevElement rather than lastElement and
                    // does not update lastElement.
                    val (finalDamage, isCrit) = damageSystem.calculateDamage(
                        caster = caster, target = target, baseDamage = baseDamage,
                        element = element, prevElement = prevElement
                    )
                    val dealt = target.takeDamage(finalDamage.toInt())
                    eventBus.publish(DamageDealtEvent(caster = caster, target = target, amount = dealt, element = element, isCrit = isCrit))
                }
            }
        }
    }
}
