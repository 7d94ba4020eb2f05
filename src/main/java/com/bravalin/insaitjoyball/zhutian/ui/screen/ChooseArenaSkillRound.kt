/*
 * Runs one player-chosen skill turn: spends MP, executes the ability on Dispatchers.Default,
 * starts its cooldown and logs the HP change. A killed enemy ends the battle as a win; otherwise
 * the enemy acts, then a dead player ends it as a loss or the next round starts.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.lifecycle.viewModelScope

import com.bravalin.insaitjoyball.zhutian.engine.battle.Ability
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private suspend fun ArenaViewModel.executeChosenSkillStep(
    ability: Ability,
    player: Unit,
    enemy: Unit
) {
    ability.execute(player, enemy, arenaEventBus, arenaLastElement)
}

fun ArenaViewModel.playerChooseArenaSkillRound(player: Unit, enemy: Unit, ability: Ability) = viewModelScope.launch {
        val enemyHpBefore = enemy.currentHp
        val playerHpBefore = player.currentHp

        if (ability.cost > 0) {
            player.consumeMp(ability.cost)
        }
        withContext(Dispatchers.Default) {
            executeChosenSkillStep(ability, player, enemy)
        }
        ability.currentCooldown = ability.cooldown
        arenaLastElement = ability.element

        // Example: enemy at 120 HP before and 85 after gives damage 35; the clamp stops a net
        // enemy HP gain from showing as negative damage.
        val damage = (enemyHpBefore - enemy.currentHp).coerceAtLeast(0)
        val heal = (player.currentHp - playerHpBefore).coerceAtLeast(0)
        // Healing wins the message choice, so a skill that both heals and hurts logs only the
        // heal.
        val message = if (heal > 0) {
            "${player.name}使用${ability.name}，恢复${heal}气血。"
        } else {
            "${player.name}使用${ability.name}，造成${damage}伤害。"
        }

        battleLogs.value = (battleLogs.value ?: emptyList()) + message
        updateArenaUnitStates()

        if (!enemy.isAlive) {
            finishInteractiveArenaBattle(true)
            arenaBusy.value = false
            return@launch
        }

        executeArenaEnemyAction()
        updateArenaUnitStates()

        if (!player.isAlive) {
            finishInteractiveArenaBattle(false)
        } else {
            arenaBusy.value = false
            startArenaRound()
        }
    }
