/*
 * Simulates a turn-based fight between two sides of SectBattleUnit and reports it as a
 * SectBattleResult with a text log. executeBattle is the only entry point. It loops rounds until
 * one side has no living units or 50 rounds pass. In each round, cooldowns tick first, then the
 * living units act fastest-first through chooseAction and executeAction. Damage, crits, skill
 * choice, targets and loot all draw from kotlin.random.Random. The units are mutated in place, so
 * they should not be reused for a second run.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

import kotlin.random.Random

/**
 * 宗门战引擎
 */
class SectBattleEngine(
    private val playerUnits: List<SectBattleUnit>,
    private val enemyUnits: List<SectBattleUnit>
) {
    /**
     * Holds the same unit objects as both sides, so damage dealt through either list shows up here
     * too.
     */
    private val allUnits = (playerUnits + enemyUnits).toMutableList()
    private var currentTurn = 0
    private val logs = mutableListOf<String>()
    /**
     * A fight still undecided after this many rounds ends as a stalemate.
     */
    private val maxTurns = 50
    
    fun executeBattle(): SectBattleResult {
        logs.add("【宗门战开始】我方${playerUnits.size}人 vs 敌方${enemyUnits.size}人")
        
        while (currentTurn < maxTurns) {
            currentTurn++
            logs.add("\n━━ 第${currentTurn}回合 ━━")
            
            // 1. 冷却处理
            tickCooldowns()
            
            // 2. 按速度排序行动
            val sortedUnits = allUnits
                .filter { it.isAlive }
                .sortedByDescending { it.getSpeed() }
            
            // 3. 每个单位行动
            for (unit in sortedUnits) {
                // The speed order is fixed at the start of the round, so a unit killed earlier in
                // the same round is skipped here.
                if (!unit.isAlive) continue
                if (isBattleEnded()) break
                
                // Only living units on the opposite side can be hit; the list is rebuilt for each
                // actor.
                val targets = if (unit.isPlayerSide) {
                    enemyUnits.filter { it.isAlive }
                } else {
                    playerUnits.filter { it.isAlive }
                }
                
                if (targets.isEmpty()) break
                
                val action = chooseAction(unit, targets)
                executeAction(unit, action, targets)
            }
            
            // 4. 检查战斗结束
            if (isBattleEnded()) break
        }
        
        // 5. 结算
        val playerAlive = playerUnits.any { it.isAlive }
        // A stalemate is both sides still alive after maxTurns; playerWon is tested first in the
        // when below.
        val enemyAlive = enemyUnits.any { it.isAlive }
        
        val playerWon = enemyAlive == false
        val playerCasualties = playerUnits.count { !it.isAlive }
        val enemyCasualties = enemyUnits.count { !it.isAlive }
        
        val finalLog = when {
            playerWon -> "\n【胜利】我方攻下敌方宗门！"
            playerAlive -> "\n【僵持】双方战力胶着，暂时撤退。"
            else -> "\n【失败】我方全军覆没，撤退！"
        }
        logs.add(finalLog)
        
        // On a loss or stalemate the loot is empty.
        val loot = if (playerWon) calculateLoot(enemyCasualties) else SectBattleLoot(0, 0, emptyList())
        
        return SectBattleResult(
            playerWon = playerWon,
            turns = currentTurn,
            logs = logs.toList(),
            playerCasualties = playerCasualties,
            enemyCasualties = enemyCasualties,
            loot = loot
        )
    }
    
    /**
     * Ticks every skill of every unit, dead ones included, once per round before anyone acts.
     */
    private fun tickCooldowns() {
        for (unit in allUnits) {
            unit.skills.forEach { skill ->
                skill.tickCooldown()
            }
        }
    }
    
    private fun chooseAction(unit: SectBattleUnit, targets: List<SectBattleUnit>): SectBattleAction {
        val availableSkills = unit.skills.filter { it.canUse() && unit.currentMp >= it.cost }
        
        // With at least one ready and affordable skill, a skill is used 70% of the time; otherwise
        // the unit falls back to a normal attack.
        val skill = if (availableSkills.isNotEmpty() && Random.nextDouble() < 0.7) {
            availableSkills.random()
        } else {
            null
        }
        
        val target = if (targets.isNotEmpty()) {
            if (skill?.isHeal == true) {
                val allies = if (unit.isPlayerSide) {
                    playerUnits.filter { it.isAlive }
                } else {
                    enemyUnits.filter { it.isAlive }
                }
                // A heal goes to the ally with the lowest HP fraction: 30/100 is chosen over
                // 50/200.
                allies.minByOrNull { it.currentHp.toDouble() / it.maxHp } ?: targets.random()
            } else {
                targets.random()
            }
        } else {
            null
        }
        
        return SectBattleAction(skill, target)
    }
    
    private fun executeAction(unit: SectBattleUnit, action: SectBattleAction, targets: List<SectBattleUnit>) {
        if (action.target == null) return
        
        val skill = action.skill
        // The MP cost is checked again before it is spent; if it fails, the unit makes a normal
        // attack instead.
        if (skill != null && unit.currentMp >= skill.cost) {
            unit.consumeMp(skill.cost)
            skill.currentCooldown = skill.cooldown
            
            when {
                skill.isHeal -> {
                    // Spirit adds 2% per point: baseDamage 40 with spirit 50 heals 40 × 2.0 = 80.
                    val healPower = (skill.baseDamage * (1 + unit.attributes.spirit * 0.02)).toInt()
                    val actualHeal = action.target.heal(healPower)
                    logs.add("${unit.name} 对 ${action.target.name} 使用 ${skill.name}，恢复${actualHeal}点生命")
                }
                skill.isAOE -> {
                    val baseDmg = calculateDamage(unit, skill.baseDamage)
                    for (target in targets) {
                        if (target.isAlive) {
                            // The AOE rolls damage and crit once and applies 60% to every living
                            // enemy, whatever action.target is: a roll of 100 deals 60 to each.
                            val dmg = (baseDmg * 0.6).toInt()
                            val actualDmg = target.takeDamage(dmg)
                            logs.add("${unit.name} 使用 ${skill.name} 波及 ${target.name}，造成${actualDmg}点伤害")
                        }
                    }
                }
                else -> {
                    val dmg = calculateDamage(unit, skill.baseDamage)
                    val actualDmg = action.target.takeDamage(dmg)
                    logs.add("${unit.name} 对 ${action.target.name} 使用 ${skill.name}，造成${actualDmg}点伤害")
                }
            }
        } else {
            // Scales with spirit, with a floor of 5: spirit 30 gives 15, and spirit 7 gives 3,
            // which is raised to 5.
            val baseDmg = (unit.attributes.spirit * 0.5).toInt().coerceAtLeast(5)
            val dmg = calculateDamage(unit, baseDmg)
            val actualDmg = action.target.takeDamage(dmg)
            logs.add("${unit.name} 普通攻击 ${action.target.name}，造成${actualDmg}点伤害")
        }
        
        // Only the chosen target is checked here, so units killed by AOE splash get no kill line.
        if (!action.target.isAlive) {
            logs.add("【击杀】${action.target.name} 倒下！")
        }
    }
    
    /**
     * Multiplies by critDamage on a crit and by a 0.9–1.1 spread, then truncates with a floor of
     * 1: 100 × 1.5 × 1.0 gives 150.
     */
    private fun calculateDamage(attacker: SectBattleUnit, baseDamage: Int): Int {
        val critMultiplier = if (Random.nextDouble() < attacker.attributes.critRate) {
            attacker.attributes.critDamage
        } else {
            1.0
        }
        
        val randomFactor = 0.9 + Random.nextDouble() * 0.2
        
        return (baseDamage * critMultiplier * randomFactor).toInt().coerceAtLeast(1)
    }
    
    private fun isBattleEnded(): Boolean {
        return playerUnits.none { it.isAlive } || enemyUnits.none { it.isAlive }
    }
    
    /**
     * Two enemy casualties give 400–699 spirit stones and 30–49 prestige; nextInt's upper bound is
     * excluded.
     */
    private fun calculateLoot(enemyCasualties: Int): SectBattleLoot {
        return SectBattleLoot(
            spiritStones = enemyCasualties * 100 + Random.nextInt(200, 500),
            prestige = enemyCasualties * 10 + Random.nextInt(10, 30),
            materials = List(Random.nextInt(1, 4)) {
                // Picks one to three materials independently, so duplicates can occur.
                listOf("灵草", "矿石", "妖兽材料", "丹药残渣").random()
            }
        )
    }
}
