/*
 * Runs one enemy action: its abilities pick a skill, which executes, is logged, then charged MP
 * and cooldown.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.battle.EventBus
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit

internal fun BattleViewModel.enemyTurnAction(enemy: Unit, player: Unit) {
    val bts = enemy.abilities
    val skill = bts.chooseSkill(enemy, player)
    // A null choice means the enemy skips its action.
    if (skill != null) {
        skill.execute(enemy, player, EventBus())
        addLog("${enemy.name}使用${skill.name}。")
        if (skill.cost > 0) enemy.consumeMp(skill.cost)
        if (skill.cooldown > 0) skill.currentCooldown = skill.cooldown
    }
}
