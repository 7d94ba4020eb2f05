/*
 * Runs one player turn of a sect battle. The player casts the chosen skill if it exists, can be
 * used and MP covers its cost; otherwise a basic attack is made. The turn then checks for victory,
 * lets the disciples act, then the boss and any living minions act. Last it checks for defeat and,
 * after a 400 ms pause, starts the next round.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.battle.AttributeType
import com.bravalin.insaitjoyball.zhutian.engine.battle.EventBus
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit as BattleUnit
import kotlinx.coroutines.delay

suspend fun SectViewModel.sectBattleChooseSkill(player: BattleUnit, skillId: String, enemy: BattleUnit) {
    val ability = player.abilities.getAbilityById(skillId)
    if (ability != null && ability.canUse() && player.currentMp >= ability.cost) {
        // 执行技能
        val eventBus = EventBus()
        ability.execute(player, enemy, eventBus)
        addSectBattleLog("${player.name}使用${ability.name}。")
        // MP is spent only after the skill has run, and zero-cost skills skip the deduction.
        if (ability.cost > 0) player.consumeMp(ability.cost)
        if (ability.cooldown > 0) ability.currentCooldown = ability.cooldown
    } else {
        // 普攻兜底
        val atk = (player.attributes.getValue(AttributeType.VITALITY) * 0.5).toInt().coerceAtLeast(5)
        enemy.takeDamage(atk)
        addSectBattleLog("${player.name}普通攻击，造成${atk}点伤害。")
    }

    updateSectBattleStates()
    if (!enemy.isAlive) {
        addSectBattleLog("${enemy.name}被击败！")
        // Defeating the boss here wins at once, even if minions are still alive.
        finishSectBattle(true); return
    }

    // 弟子行动
    executeDiscipleActions()
    // After the disciples act, a win needs the boss dead and no minion alive.
    if (!enemy.isAlive && sectBattleEnemyMinions.none { it.isAlive }) {
        finishSectBattle(true); return
    }

    // Boss行动
    if (enemy.isAlive) executeSectBattleEnemyAction(enemy, player)

    // 杂兵行动
    sectBattleEnemyMinions.filter { it.isAlive }.forEach { m -> executeSectBattleMinionAction(m) }

    updateSectBattleStates()
    // The battle is lost only when the player and every disciple are dead.
    if (!player.isAlive && sectBattleDiscipleUnits.none { it.isAlive }) {
        finishSectBattle(false); return
    }

    // 再进入新的回合
    if (player.isAlive || sectBattleDiscipleUnits.any { it.isAlive }) {
        delay(400)
        startSectBattleRound()
    }
}
