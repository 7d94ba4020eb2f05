package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.engine.battle.AttributeType
import com.bravalin.insaitjoyball.zhutian.engine.battle.EventBus
import com.bravalin.insaitjoyball.zhutian.engine.battle.SectBattleSkill
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SectViewModel(application: Application) : AndroidViewModel(application) {
    private val _sectBattleRound = MutableLiveData<Int>()
    private val _sectBattleWaitingForPlayer = MutableLiveData<Boolean>()
    private val _sectBattleAvailableSkills = MutableLiveData<List<SkillChoice>>()
    private var sectBattlePlayerUnit: com.bravalin.insaitjoyball.zhutian.engine.battle.Unit? = null
    internal var sectBattleDiscipleUnits = mutableListOf<com.bravalin.insaitjoyball.zhutian.engine.battle.SectBattleUnit>()
    internal var sectBattleEnemyMinions = mutableListOf<com.bravalin.insaitjoyball.zhutian.engine.battle.SectBattleUnit>()
    private var sectBattleEnemyUnit: com.bravalin.insaitjoyball.zhutian.engine.battle.Unit? = null
    private var sectBattleRoundNum = 0

    internal suspend fun startSectBattleRound() {
        val player = sectBattlePlayerUnit ?: return
        val enemy = sectBattleEnemyUnit ?: return
        sectBattleRoundNum++
        _sectBattleRound.value = sectBattleRoundNum

        // Tick cooldowns
        player.abilities.tickAbilitiesCooldown()
        enemy.abilities.tickAbilitiesCooldown()
        sectBattleDiscipleUnits.forEach { d -> d.skills.forEach { it.tickCooldown() } }
        sectBattleEnemyMinions.forEach { m -> m.skills.forEach { it.tickCooldown() } }

        addSectBattleLog("── 第${sectBattleRoundNum}回合 ──")

        // The cap is checked after the counter, cooldown ticks and header log, so round 31 is
        // logged and then ends as a draw with no player turn.
        if (sectBattleRoundNum > 30) {
            finishSectBattle(false, draw = true)
            return
        }

        // Player's turn: present skill choices
        presentSectBattlePlayerTurn()
    }

    private fun presentSectBattlePlayerTurn() {
        val player = sectBattlePlayerUnit ?: return
        val choices = player.abilities.abilities.map { ability ->
            SkillChoice(
                ability.id,
                ability.name,
                ability.cost,
                ability.cooldown,
                ability.currentCooldown,
                ability.baseDamage,
                ability.element,
                ability.canUse() && player.currentMp >= ability.cost
            )
        }
        _sectBattleAvailableSkills.value = choices
        _sectBattleWaitingForPlayer.value = true
    }

    fun sectBattleChooseSkill(skillId: String) {
        val player = sectBattlePlayerUnit ?: return
        val enemy = sectBattleEnemyUnit ?: return
        // Cleared synchronously, before the coroutine and its delay, so the waiting flag drops as
        // soon as a choice is made.
        _sectBattleWaitingForPlayer.value = false

        viewModelScope.launch {
            val ability = player.abilities.abilities.firstOrNull { it.id == skillId }
            // The choice is re-checked here because the offered list may be stale; an unknown or
            // unusable id skips the player's action, but disciples, boss and minions still act.
            if (ability != null && ability.canUse() && player.currentMp >= ability.cost) {
                ability.execute(player, enemy, EventBus())
                addSectBattleLog("${player.name}使用${ability.name}。")
                if (ability.cost > 0) player.consumeMp(ability.cost)
                if (ability.cooldown > 0) ability.currentCooldown = ability.cooldown
            }

            executeDiscipleActions()
            if (enemy.isAlive) executeSectBattleEnemyAction(enemy, player)
            sectBattleEnemyMinions.filter { it.isAlive }.forEach { executeSectBattleMinionAction(it) }

            updateSectBattleStates()
            if (!enemy.isAlive) {
                finishSectBattle(true)
                return@launch
            }
            // Defeat needs the player and every disciple down; while any disciple lives, the
            // battle goes on even with the player dead.
            if (!player.isAlive && sectBattleDiscipleUnits.all { !it.isAlive }) {
                finishSectBattle(false)
                return@launch
            }

            // Pauses 400 ms between rounds before the next round's cooldown tick.
            delay(400)
            startSectBattleRound()
        }
    }

    fun sectBattleDefend() {
        val player = sectBattlePlayerUnit ?: return
        _sectBattleWaitingForPlayer.value = false
        viewModelScope.launch {
            addSectBattleLog("${player.name}进入防御姿态，本回合减伤50%，恢复10点MP。")
            player.restoreMp(10)
            val bufValue = player.attributes.getValue(AttributeType.DAMAGE_REDUCTION)
            // Adds to the existing reduction rather than replacing it, so 0.2 becomes 0.7 for this
            // round.
            player.attributes.setValue(AttributeType.DAMAGE_REDUCTION, bufValue + 0.5)

            // AI enemy still acts
            executeDiscipleActions()
            val en = sectBattleEnemyUnit ?: return@launch
            if (en.isAlive) executeSectBattleEnemyAction(en, player)
            sectBattleEnemyMinions.filter { it.isAlive }.forEach { executeSectBattleMinionAction(it) }

            // Reset buff after this round
            player.attributes.setValue(AttributeType.DAMAGE_REDUCTION, bufValue)

            updateSectBattleStates()
            if (!player.isAlive && sectBattleDiscipleUnits.all { !it.isAlive }) {
                finishSectBattle(false)
                return@launch
            }

            delay(400)
            startSectBattleRound()
        }
    }


    /** 宗门弟子战斗：处理所有存活弟子的自动行动 */
    internal fun executeDiscipleActions() {
        val enemy = sectBattleEnemyUnit ?: return
        val player = sectBattlePlayerUnit ?: return

        sectBattleDiscipleUnits.filter { it.isAlive }.forEach { atk ->
            // 有可用技能时 70% 概率随机使用技能，否则普通攻击
            val useSkill: SectBattleSkill? = atk.skills
                .filter { it.canUse() && atk.currentMp >= it.cost }
                .takeIf { it.isNotEmpty() && Random.nextDouble() < 0.7 }
                ?.random()

            if (useSkill != null) {
                atk.consumeMp(useSkill.cost)
                useSkill.currentCooldown = useSkill.cooldown

                if (useSkill.isHeal()) {
                    // The heal goes to the living disciple with the lowest HP ratio, not the
                    // lowest absolute HP.
                    val lowest = sectBattleDiscipleUnits
                        .filter { it.isAlive }
                        .minByOrNull { it.currentHp.toDouble() / it.maxHp } ?: atk
                    // Spirit adds 2% per point, so baseDamage 100 with spirit 50 heals 100 × 2.0 =
                    // 200.
                    val healAmount = (useSkill.baseDamage * (1.0 + atk.attributes.spirit * 0.02)).toInt()
                    val actual = lowest.heal(healAmount)
                    addSectBattleLog("${atk.name}使用${useSkill.name}，恢复${lowest.name} ${actual}点生命。")
                } else {
                    val dmg = calculateSectBattleDamage(atk, useSkill.baseDamage)
                    if (enemy.isAlive) {
                        enemy.takeDamage(dmg.coerceAtLeast(1))
                        addSectBattleLog("${atk.name}使用${useSkill.name}，对${enemy.name}造成${dmg}点伤害。")
                    }
                }
            } else {
                // 普通攻击
                val dmg = calculateSectBattleDamage(atk, (atk.attributes.spirit * 0.5).toInt().coerceAtLeast(5))
                if (enemy.isAlive) {
                    enemy.takeDamage(dmg.coerceAtLeast(1))
                    addSectBattleLog("${atk.name}普通攻击${enemy.name}，造成${dmg}点伤害。")
                }
            }
        }
    }

    /** 宗门boss行动：技能可用且MP足够时施放技能，否则普通攻击 */
    internal fun executeSectBattleEnemyAction(enemy: Unit, player: Unit) {
        val ability = enemy.abilities.chooseSkill(enemy, player)
        // MP is checked again here because a skill returned by chooseSkill may cost more MP than
        // the boss has left.
        if (ability != null && enemy.currentMp >= ability.cost) {
            ability.execute(enemy, player, EventBus())
            addSectBattleLog("${enemy.name}使用${ability.name}。")
            if (ability.cost > 0) enemy.consumeMp(ability.cost)
            if (ability.cooldown > 0) ability.currentCooldown = ability.cooldown
        } else {
            // 普通攻击，基于 VITALITY 属性计算
            val dmg = (enemy.attributes.getValue(AttributeType.VITALITY) * 0.5).toInt().coerceAtLeast(5)
            player.takeDamage(dmg)
            addSectBattleLog("${enemy.name}普通攻击，造成${dmg}点伤害。")
        }
    }

}
