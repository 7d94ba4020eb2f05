/*
 * Ends a defend action: the enemy acts if the player is at least as fast, then the battle either
 * ends or a new round starts after 400 ms.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.battle.AttributeType
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit
import kotlinx.coroutines.delay

internal suspend fun BattleViewModel.playerDefendTurn(player: Unit, enemy: Unit) {
        if (player.attributes.getValue(AttributeType.SPEED) >= enemy.attributes.getValue(AttributeType.SPEED)) {
            executeEnemyTurn()
        }
        if (!player.isAlive || !enemy.isAlive) {
            checkBattleEnd(); return
        }
        delay(400)
        startNewRound()
}
