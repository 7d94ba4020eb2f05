/*
 * Ticks ability cooldowns and buffs, first for the player and then for the enemy, and returns only
 * the enemy's buff tick result.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.battle.BuffInstance
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit

internal fun DungeonViewModel.tickDungeonRound(
    player: Unit,
    enemy: Unit
): List<BuffInstance> {
    player.abilities.tickAbilitiesCooldown()
    player.buffs.tickAllBuffs()
    enemy.abilities.tickAbilitiesCooldown()
    return enemy.buffs.tickAllBuffs()
}
