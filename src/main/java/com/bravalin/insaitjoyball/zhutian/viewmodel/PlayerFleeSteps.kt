/*
 * Finishes a round after the player flees: the enemy may take a turn, then a new round starts
 * after a short delay.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit
import kotlinx.coroutines.delay

/**
 * 玩家逃跑后的行动步骤：
 * 若玩家速度 ≥ 对手速度 → 敌人执行回合；双方仍存活时，延迟后开始新回合流程。
 */
suspend fun BattleViewModel.playerFleeSteps(
    playerSpeed: Double,
    opponentSpeed: Double,
    player: Unit,
    opponent: Unit
) {
    // Ties also give the enemy its turn.
    if (playerSpeed >= opponentSpeed) {
        executeEnemyTurn()
    }
    // Stops once either unit is dead, such as after the enemy turn, so no new round begins.
    if (!player.isAlive || !opponent.isAlive) return
    delay(400L)
    startNewRound()
}
