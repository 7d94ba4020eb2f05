/*
 * Runs one dungeon turn for the player's chosen skill. It checks the skill, executes it, charges
 * MP and sets the cooldown. It then either ends the battle or lets the enemy act, and starts the
 * next round if both units live.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.battle.EventBus
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DungeonViewModel.runBattleSkill(
    player: Unit,
    skillId: String,
    state: DungeonState,
    enemyUnit: Unit
) {
    val ability = player.abilities.getAbilityById(skillId)
    // An unknown skill, one that cannot be used yet, or one the player cannot afford returns
    // control to the player without costing a turn.
    if (ability == null || !ability.canUse() || player.currentMp < ability.cost) {
        presentDungeonPlayerTurn()
        return
    }

    // Only the skill's effect runs on Dispatchers.Default; the MP and cooldown bookkeeping
    // afterwards runs back on the caller's context.
    withContext(Dispatchers.Default) {
        ability.execute(player, enemyUnit, EventBus())
    }
    player.consumeMp(ability.cost)
    if (ability.cooldown > 0) ability.currentCooldown = ability.cooldown
    updateDungeonBattleState("${player.name}使用${ability.name}。")

    // A defeated spirit beast is kept alive at 1 HP so it can be captured
    if (state.currentEnemy?.isSpiritBeast == true && !enemyUnit.isAlive) {
        enemyUnit.revive(1)
        updateDungeonBattleState("${enemyUnit.name}被重伤濒死，可以尝试捕捉了！")
    }

    if (!enemyUnit.isAlive) {
        finishDungeonBattle(true)
        return
    }
    // The enemy acts only after the player's skill leaves it alive, so a killing blow ends the
    // battle before any counterattack.
    executeDungeonEnemyTurn()
    if (!player.isAlive) {
        finishDungeonBattle(false)
        return
    }
    if (player.isAlive && enemyUnit.isAlive) startDungeonRound()
}
