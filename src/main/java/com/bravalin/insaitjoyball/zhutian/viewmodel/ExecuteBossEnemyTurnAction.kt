/*
 * Performs one opponent action: after the chosen ability hits the player, the log is overwritten
 * and mana and cooldown are charged.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.battle.EventBus
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit
import kotlin.jvm.internal.Ref

/** Boss战斗回合的敌人回合：AI选技能并执行，更新战斗日志 */
internal fun executeBossEnemyTurnAction(
    opponent: Unit,
    player: Unit,
    logMsg: Ref.ObjectRef<String>,
) {
    val enemyAbility = opponent.abilities.chooseSkill(opponent, player)
    // A null choice skips everything, leaving the log unchanged.
    enemyAbility?.let { ability ->
        val eb = EventBus()
        ability.execute(opponent, player, eb)
        logMsg.element = "${opponent.name}使用${ability.name}。"
        opponent.consumeMp(ability.cost)
        if (ability.cooldown > 0) ability.currentCooldown = ability.cooldown
    }
}
