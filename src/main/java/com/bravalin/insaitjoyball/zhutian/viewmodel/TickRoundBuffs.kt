/*
 * Advances one round of ability cooldowns and buffs, first for the player and then for the
 * opponent.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.battle.BuffInstance
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit

/**
 * 新回合开始时刷新双方技能冷却与buff，返回对手buff的刷新结果。
 */
fun tickRoundBuffs(player: Unit, opponent: Unit): List<BuffInstance> {
    // 玩家技能冷却与buff刷新
    player.abilities.tickAbilitiesCooldown()
    player.buffs.tickAllBuffs()
    // Expired buffs are removed only after ticking, so removal sees this round's updated state.
    // The player's removal result is discarded.
    player.buffs.removeBuffExpired()

    // 对手技能冷却与buff刷新
    opponent.abilities.tickAbilitiesCooldown()
    opponent.buffs.tickAllBuffs()
    // Only the opponent's removal result reaches the caller.
    return opponent.buffs.removeBuffExpired()
}
