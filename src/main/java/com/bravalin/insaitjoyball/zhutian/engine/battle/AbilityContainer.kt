/*
 * Holds a unit's abilities in insertion order and picks one per turn from those off cooldown.
 * chooseSkill sorts usable abilities into categories with classifyAbility, then walks a fixed
 * chain: own health, target health, missing buffs, missing control, missing damage over time,
 * debuffs, then any attack. Several steps roll random numbers, so the same battle state can yield
 * different picks. Cooldowns fall only through tickAbilitiesCooldown or resetAllCooldowns, and the
 * class never calls either itself.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

import kotlin.random.Random

/**
 * 技能容器（可复用框架）
 */
class AbilityContainer {
    /**
     * Order matters: getNextAvailableAbility returns the first usable entry. Duplicate ids are
     * allowed, and removeAbility drops all of them.
     */
    private val abilities = mutableListOf<Ability>()

    /** 默认目标 */
    private var defaultTarget: Unit? = null

    fun addAbility(ability: Ability) {
        abilities.add(ability)
    }

    fun removeAbility(abilityId: String) {
        abilities.removeAll { it.id == abilityId }
    }

    fun getAbilities(): List<Ability> = abilities.toList()

    /** 选择技能（参数：caster 施法者, target 目标），战局感知：根据血量、状态等选择最合适的技能 */
    fun chooseSkill(caster: Unit, target: Unit): Ability? {
        // Only cooldown is checked here; MP cost is left to the caller, so a chosen skill may
        // still be unaffordable.
        val available = abilities.filter { it.canUse() }
        if (available.isEmpty()) return null

        // 战局感知：根据多种因素选择技能
        val skillsByType = available.groupBy { ability ->
            classifyAbility(ability)
        }

        // 1. 己方血量低时优先恢复或防御
        val hpRatio = if (caster.maxHp > 0) caster.currentHp.toDouble() / caster.maxHp else 1.0
        // A maxHp of zero counts as full health. Below a quarter the pick is certain: any heal
        // first, else any defense; for example, 20/100 = 0.2 lands here.
        if (hpRatio < 0.25) {
            // 血量极低，优先治疗或防御
            skillsByType[SkillCategory.HEAL]?.takeIf { it.isNotEmpty() }?.let {
                return it.random()
            }
            skillsByType[SkillCategory.DEFENSE]?.takeIf { it.isNotEmpty() }?.let {
                return it.random()
            }
        }
        // Between a quarter and a half, heal is taken with chance 0.6, and otherwise defense with
        // chance 0.4, so with both present defense comes out 0.4 × 0.4 = 0.16 of the time.
        if (hpRatio < 0.5) {
            // 血量较低，偶尔使用治疗或防御
            skillsByType[SkillCategory.HEAL]?.takeIf { it.isNotEmpty() && Random.nextDouble() < 0.6 }?.let {
                return it.random()
            }
            skillsByType[SkillCategory.DEFENSE]?.takeIf { it.isNotEmpty() && Random.nextDouble() < 0.4 }?.let {
                return it.random()
            }
        }

        // 2. 对方低血量优先高伤害攻击技能
        val targetHpRatio = if (target.maxHp > 0) target.currentHp.toDouble() / target.maxHp else 1.0
        // Under 30% target health, the attack with the highest baseDamage is taken, the first one
        // on ties, with no randomness.
        if (targetHpRatio < 0.3) {
            // 对方低血量，优先攻击技能
            skillsByType[SkillCategory.ATTACK]?.let { attacks ->
                // 使用伤害最高的攻击技能
                return attacks.maxByOrNull { it.baseDamage } ?: attacks.first()
            }
        }

        // 3. 己方未持有属性修正/突破类增益时，有概率使用增益技能
        val hasBuff = caster.buffs.getAllBuffs().any { buff ->
            buff.effects.any {
                // Labels are matched by substring, so any effect type whose label contains either
                // word counts as a buff already held.
                it.type.label.contains("属性修正") || it.type.label.contains("突破")
            }
        }
        if (!hasBuff) {
            skillsByType[SkillCategory.BUFF]?.takeIf { it.isNotEmpty() && Random.nextDouble() < 0.3 }?.let {
                return it.random()
            }
        }

        // 4. 对方有控制则不加控制，无控制有概率添加
        val hasControl = target.tags.hasTag("status.control.stunned") ||
                target.tags.hasTag("status.control.no_action")
        // Control is tried only when the target carries neither control tag, so control is not
        // stacked.
        if (!hasControl) {
            skillsByType[SkillCategory.CONTROL]?.takeIf { it.isNotEmpty() && Random.nextDouble() < 0.4 }?.let {
                return it.random()
            }
        }

        // 5. 对方无持续伤害时，有概率使用持续伤害技能
        val hasDot = target.buffs.getAllBuffs().any { buff ->
            buff.effects.any { it.type.label == "持续伤害" }
        }
        // Unlike the buff check, this compares the label exactly.
        if (!hasDot) {
            skillsByType[SkillCategory.DOT]?.takeIf { it.isNotEmpty() && Random.nextDouble() < 0.5 }?.let {
                return it.random()
            }
        }

        // 6. 有概率使用减益技能
        skillsByType[SkillCategory.DEBUFF]?.takeIf { it.isNotEmpty() && Random.nextDouble() < 0.25 }?.let {
            return it.random()
        }

        // 默认：随机选择攻击技能
        skillsByType[SkillCategory.ATTACK]?.takeIf { it.isNotEmpty() }?.let {
            // Because classifyAbility falls back to ATTACK, this list is missing only when every
            // usable skill landed in another category, for example only heals at full health; the
            // final line then picks any usable skill.
            return it.random()
        }

        // 如果没有攻击技能，随机选择任意可用技能
        return available.random()
    }

    /** 技能类别（用于战局感知） */
    private enum class SkillCategory {
        HEAL,      // 治疗技能
        DEFENSE,   // 防御技能
        ATTACK,    // 攻击技能
        BUFF,      // 增益技能
        CONTROL,   // 控制技能
        DOT,       // 持续伤害技能
        DEBUFF     // 减益技能
    }

    /** 分类技能 */
    private fun classifyAbility(ability: Ability): SkillCategory {
        // skillType is checked first. "attack" and any other value fall through to keyword
        // matching on id and name in this order, so the first matching group wins, and DEFENSE is
        // reached only through keywords.
        val type = ability.skillType
        return when {
            type == "heal" -> SkillCategory.HEAL
            type == "buff" -> SkillCategory.BUFF
            // 根据 id 和名称判断
            ability.id.lowercase().contains("heal") ||
                    ability.name.lowercase().contains("治疗") ||
                    ability.name.lowercase().contains("回春") ||
                    ability.name.lowercase().contains("恢复") ||
                    ability.name.lowercase().contains("heal") -> SkillCategory.HEAL
            ability.id.lowercase().contains("buff") ||
                    ability.name.lowercase().contains("增益") ||
                    ability.name.lowercase().contains("护体") ||
                    ability.name.lowercase().contains("强化") ||
                    ability.name.lowercase().contains("灵光") -> SkillCategory.BUFF
            ability.id.lowercase().contains("control") ||
                    ability.name.lowercase().contains("定身") ||
                    ability.name.lowercase().contains("封印") ||
                    ability.name.lowercase().contains("眩晕") ||
                    ability.name.lowercase().contains("冰封") ||
                    ability.name.lowercase().contains("束缚") -> SkillCategory.CONTROL
            ability.id.lowercase().contains("dot") ||
                    ability.name.lowercase().contains("灼烧") ||
                    ability.name.lowercase().contains("剧毒") ||
                    ability.name.lowercase().contains("腐蚀") ||
                    ability.name.lowercase().contains("燃烧") -> SkillCategory.DOT
            ability.id.lowercase().contains("debuff") ||
                    ability.name.lowercase().contains("削弱") ||
                    ability.name.lowercase().contains("破甲") ||
                    ability.name.lowercase().contains("减益") -> SkillCategory.DEBUFF
            ability.id.lowercase().contains("defense") ||
                    ability.name.lowercase().contains("防御") ||
                    ability.name.lowercase().contains("护盾") ||
                    ability.name.lowercase().contains("格挡") -> SkillCategory.DEFENSE
            // 根据伤害判断
            ability.baseDamage > 0 -> SkillCategory.ATTACK
            else -> SkillCategory.ATTACK // 默认归为攻击
        }
    }

    /**
     * Returns the first usable ability in insertion order, ignoring category and cost.
     */
    fun getNextAvailableAbility(): Ability? = abilities.find { it.canUse() }
    fun getAbilityById(id: String): Ability? = abilities.find { it.id == id }

    fun tickAbilitiesCooldown() {
        // Only positive counters drop, so this never pushes a cooldown below zero; a skill set to
        // cooldown 2 becomes usable after two ticks.
        abilities.forEach { if (it.currentCooldown > 0) it.currentCooldown-- }
    }

    fun setDefaultTarget(target: Unit) {
        defaultTarget = target
    }

    fun clearDefaultTarget() {
        defaultTarget = null
    }

    fun getDefaultTarget(): Unit? = defaultTarget

    fun resetAllCooldowns() {
        abilities.forEach { it.currentCooldown = 0 }
    }

    /**
     * Also forgets the default target, unlike removeAbility.
     */
    fun clear() {
        abilities.clear()
        defaultTarget = null
    }
}
