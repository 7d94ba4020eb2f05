/*
 * Advances cooldowns and buffs for both units once per boss round, player first, then opponent.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.battle.BuffInstance
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit

/** Boss战斗回合的tick：更新双方技能CD和buff，返回敌人buff的tick结果 */
internal fun tickBossBattleRound(
    player: Unit,
    opponent: Unit,
): List<BuffInstance> {
    // 双方技能CD + buff tick
    player.abilities.tickAbilitiesCooldown()
    // The player's tick result is discarded; only the opponent's is returned.
    player.buffs.tickAllBuffs()
    opponent.abilities.tickAbilitiesCooldown()
    return opponent.buffs.tickAllBuffs()
}
