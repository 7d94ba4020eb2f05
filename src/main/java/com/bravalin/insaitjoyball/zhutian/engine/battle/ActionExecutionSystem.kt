/*
 * Runs one unit's turn: it checks control tags, picks a skill, pays its MP, executes it and sets
 * its cooldown, with pre and post events on the bus around the turn. Every path after the alive
 * check publishes ActionPostEvent exactly once; ActionEvent is published only when some ability
 * actually executes.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

/**
 * 动作执行系统（可复用框架，只负责优先级控制）
 */
class ActionExecutionSystem(
    private val eventBus: EventBus,
    private val logSystem: CombatLogSystem? = null
) {
    /** 执行动作（动作系统只负责优先级判断，具体效果由技能实现） */
    /** 参数：caster 施法者, target 目标 */
    fun executeAction(caster: Unit, target: Unit) {
        // A dead caster returns before any event, so listeners see neither pre nor post for it.
        if (!caster.isAlive) return
        eventBus.publish(ActionPreEvent(caster))

        // 动作优先级（高优先级优先）
        val hasNoAction = caster.tags.hasTag("status.control.no_action")
        val isStunned = caster.tags.hasTag("status.control.stunned")

        // 1. 持有无动作 → 无动作
        // 2. 持有眩晕 → 跳过回合
        if (hasNoAction || isStunned) {
            // With both tags present, stunned is reported as the reason.
            val reason = when {
                isStunned -> "status.control.stunned"
                else -> "status.control.no_action"
            }
            eventBus.publish(ControlledSkipEvent(caster, reason))
            eventBus.publish(ActionPostEvent(caster))
            return
        }

        // 3. 持有无技能 → 只能使用基础攻击
        val hasNoSkill = caster.tags.hasTag("status.control.no_skill")

        // Under no_skill only the basic attack may run, looked up as basic_attack and then as
        // enemy_basic_ plus the caster id.
        val selected: Ability? = if (hasNoSkill) {
            // 只能使用基础攻击
            (caster.abilities.getAbilityById("basic_attack")
                ?: caster.abilities.getAbilityById("enemy_basic_${caster.id}"))?.takeIf { it.canUse() }
        } else {
            caster.abilities.chooseSkill(caster, target)
        }

        if (selected == null) {
            // 没有可用技能，尝试使用基础攻击
            val basic = caster.abilities.getAbilityById("basic_attack")
                ?: caster.abilities.getAbilityById("enemy_basic_${caster.id}")
            if (basic != null && basic.canUse()) {
                logSystem?.setLastSkillName(basic.name)
                eventBus.publish(ActionEvent(caster))
                basic.execute(caster, target, eventBus)
                basic.currentCooldown = basic.cooldown
            }
            eventBus.publish(ActionPostEvent(caster))
            return
        }

        // 检查MP，不足时尝试使用基础攻击
        if (selected.cost > 0 && !caster.consumeMp(selected.cost)) {
            // When MP runs short, the basic attack runs instead with no cost check of its own, and
            // the chosen skill's cooldown stays untouched.
            val basic = caster.abilities.getAbilityById("basic_attack")
                ?: caster.abilities.getAbilityById("enemy_basic_${caster.id}")
            if (basic != null && basic.canUse()) {
                logSystem?.setLastSkillName(basic.name)
                eventBus.publish(ActionEvent(caster))
                basic.execute(caster, target, eventBus)
                basic.currentCooldown = basic.cooldown
            }
            eventBus.publish(ActionPostEvent(caster))
            return
        }

        // 执行技能（记录技能名）
        logSystem?.setLastSkillName(selected.name)
        eventBus.publish(ActionEvent(caster))
        selected.execute(caster, target, eventBus)
        // Cooldown is set after execute, so it starts at the full value and counts down only
        // through tickAbilitiesCooldown.
        selected.currentCooldown = selected.cooldown

        eventBus.publish(ActionPostEvent(caster))
    }
}
