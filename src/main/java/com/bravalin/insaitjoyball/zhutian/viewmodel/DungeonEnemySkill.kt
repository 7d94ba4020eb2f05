/*
 * Lets the dungeon enemy choose and cast one skill on the player, then spends its MP, starts its
 * cooldown and reports its name.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.battle.EventBus
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit

import kotlin.jvm.internal.Ref

internal suspend fun DungeonViewModel.executeDungeonEnemySkill(
    enemy: Unit,
    player: Unit,
    skillName: Ref.ObjectRef<String>
) {
    val ability = enemy.abilities.chooseSkill(enemy, player) ?: return
    // When the skill costs too much, nothing is spent and skillName keeps its old value.
    if (enemy.currentMp < ability.cost) return
    ability.execute(enemy, player, EventBus())
    enemy.consumeMp(ability.cost)
    if (ability.cooldown > 0) ability.currentCooldown = ability.cooldown
    skillName.element = ability.name
}
