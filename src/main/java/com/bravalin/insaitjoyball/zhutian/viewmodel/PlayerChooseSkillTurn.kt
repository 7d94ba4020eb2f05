/*
 * Resolves a player's chosen skill through to the next round. After the skill runs on a background
 * dispatcher, element reaction, demon formation bonus and attack talismans may log or deal extra
 * damage before MP and cooldown are charged. Defeat of the enemy is checked after the skill and
 * again after beast auto-attacks; the enemy then acts here only if the player is at least as fast,
 * and a new round starts after 400 ms.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.battle.AttributeType
import com.bravalin.insaitjoyball.zhutian.engine.battle.ElementReactionSystem
import com.bravalin.insaitjoyball.zhutian.engine.battle.EventBus
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit
import com.bravalin.insaitjoyball.zhutian.engine.formation.FormationEngine
import com.bravalin.insaitjoyball.zhutian.engine.talisman.TalismanType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun BattleViewModel.playerChooseSkillTurn(player: Unit, skillId: String, enemy: Unit) {
        val skill = player.abilities.getAbilityById(skillId)
        // An unknown, unusable or unaffordable skill consumes no turn; the turn prompt is shown
        // again.
        if (skill == null || !skill.canUse() || player.currentMp < skill.cost) {
            presentPlayerTurn()
            return
        }

        withContext(Dispatchers.Default) {
            skill.execute(player, enemy, EventBus(), lastUsedElement)
        }

        // Element reaction check after skill execution
        val reaction = ElementReactionSystem.checkReaction(lastUsedElement, skill.element)
        if (reaction != null) {
            addLog("【元素反应】${reaction.name}！${reaction.effect?.label ?: ""}伤害倍率×${reaction.damageMultiplier}")
        }

        addLog("${player.name}使用${skill.name}。")
        lastUsedElement = skill.element

        // === 阵法加成：妖族伤害增幅 ===
        if (enemy.tags.hasTag("enemy.demon")) {
            val demonMultiplier = FormationEngine.getDemonDamageMultiplier(activeFormations)
            if (demonMultiplier > 1.0) {
                // Adds 30% of the multiplier's excess over 1: baseDamage 100 with multiplier 1.5
                // gives 100×0.5×0.3 = 15.
                val bonusFormationDmg = (skill.baseDamage * (demonMultiplier - 1.0) * 0.3).toInt()
                if (bonusFormationDmg > 0) {
                    enemy.takeDamage(bonusFormationDmg)
                    addLog("【阵法】伏魔之力额外造成${bonusFormationDmg}点伤害")
                }
            }
        }

        // === 符箓加成 ===
        if (equippedTalismans.any { it.type == TalismanType.ATTACK }) {
            // Skipped when talismanAttackTriggered is already set.
            if (!talismanAttackTriggered) {
                applyAttackTalismans()
                if (talismanBonusDamage > 0) {
                    val extra = talismanBonusDamage.toInt()
                    enemy.takeDamage(extra)
                    addLog("【符箓】符箓之力额外造成${extra}点伤害")
                }
            }
        }

        // 耗蓝
        if (skill.cost > 0) player.consumeMp(skill.cost)
        // 设置冷却
        if (skill.cooldown > 0) skill.currentCooldown = skill.cooldown

        updateUnitStates()

        if (!enemy.isAlive) {
            addLog("${enemy.name}被击败！")
            finishBattle(true)
            return
        }

        // 兽灵自动攻击
        executeBeastAutoAttack()
        updateUnitStates()

        if (!enemy.isAlive) {
            addLog("${enemy.name}被击败！")
            finishBattle(true)
            return
        }

        // 捕获检查
        checkCaptureAvailability()

        // 速度不低于敌人时，敌人在玩家之后行动
        if (player.attributes.getValue(AttributeType.SPEED) >= enemy.attributes.getValue(AttributeType.SPEED)) {
            executeEnemyTurn()
        }

        if (!player.isAlive) { addLog("${player.name}被击败！"); finishBattle(false); return }
        // Stops without a new round if either unit fell during the enemy's action.
        if (!player.isAlive || !enemy.isAlive) return

        delay(400)
        startNewRound()
}
