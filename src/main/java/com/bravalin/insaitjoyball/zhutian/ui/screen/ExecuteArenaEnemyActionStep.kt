/*
 * Wraps one enemy ability use, acting on the player and reporting through the arena event bus.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.battle.Ability
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit

private suspend fun ArenaViewModel.executeArenaEnemyActionStep(
    ability: Ability,
    enemy: Unit,
    player: Unit
) {
    ability.execute(enemy, player, arenaEventBus)
}
