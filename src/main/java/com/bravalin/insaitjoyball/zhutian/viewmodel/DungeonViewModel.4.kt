package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DungeonViewModel(application: Application) : AndroidViewModel(application) {
    private val dungeonState = MutableLiveData(DungeonState())
    private var dungeonPlayerUnit: Unit? = null
    private var dungeonEnemyUnit: Unit? = null

    fun chooseBattleSkill(skillId: String) {
        val playerUnit = dungeonPlayerUnit ?: return
        val enemyUnit = dungeonEnemyUnit ?: return
        val currentState = dungeonState.value ?: return
        if (currentState.phase != DungeonPhase.BATTLE || !currentState.waitingForPlayer) return
        // Clearing waitingForPlayer and the skill list first makes the guard above reject repeat
        // taps until the turn hands control back.
        dungeonState.value = currentState.copy(waitingForPlayer = false, battleSkills = emptyList(), message = "")

        viewModelScope.launch {
            chooseBattleSkillTurn(playerUnit, skillId, this@DungeonViewModel, currentState, enemyUnit)
        }
    }

    private suspend fun executeDungeonEnemyTurn() {
        val playerUnit = dungeonPlayerUnit ?: return
        val enemyUnit = dungeonEnemyUnit ?: return
        var actionName = ""
        // The enemy's action is computed off the main thread. The LiveData update below runs after
        // withContext returns to the viewModelScope dispatcher.
        withContext(Dispatchers.Default) {
            actionName = enemyTurnAction(enemyUnit, playerUnit).orEmpty()
        }
        // A blank or null action name falls back to a plain attack in the log.
        val usedName = actionName.ifBlank { "普通攻击" }
        updateDungeonBattleState("${enemyUnit.name}使用$usedName。")
    }

    private fun updateDungeonBattleState(log: String) {
        val state = dungeonState.value ?: return
        val playerUnit = dungeonPlayerUnit ?: return
        val enemyUnit = dungeonEnemyUnit ?: return
        // Negative HP and MP are shown as 0. The enemy's maxHp is refreshed from the battle unit.
        dungeonState.value = state.copy(
            playerHp = playerUnit.currentHp.coerceAtLeast(0),
            playerMp = playerUnit.currentMp.coerceAtLeast(0),
            currentEnemy = state.currentEnemy?.copy(
                currentHp = enemyUnit.currentHp.coerceAtLeast(0),
                maxHp = enemyUnit.maxHp
            ),
            logs = state.logs + log
        )
    }

    private fun finishDungeonBattle(won: Boolean) {
        val state = dungeonState.value ?: return
        val enemy = state.currentEnemy ?: return
        // Both units are dropped before branching, so any later chooseBattleSkill or enemy turn
        // returns early.
        val playerUnit = dungeonPlayerUnit
        dungeonPlayerUnit = null
        dungeonEnemyUnit = null
        // A win with the player at 0 HP or below is handled as a defeat.
        if (won && playerUnit != null && playerUnit.currentHp > 0) {
            val loot = if (enemy.isSpiritBeast) {
                buildSpiritBeastLoot(state)
            } else {
                buildBattleLoot(state, enemy)
            }
            val blessings = generateBlessingChoices(enemy.isBoss)
            // bossThreat grows by 2 for an elite ("精英" in the name), by 1 for other foes, and
            // stays the same after a boss.
            val battleWon = state.copy(
                phase = DungeonPhase.LOOTING,
                playerHp = playerUnit.currentHp.coerceAtLeast(1),
                playerMp = playerUnit.currentMp.coerceAtLeast(0),
                runSpiritStones = state.runSpiritStones + loot.spiritStones,
                runExp = state.runExp + loot.exp,
                runComprehension = state.runComprehension + loot.comprehension,
                runLootItems = state.runLootItems + loot.items,
                bossThreat = if (enemy.isBoss) state.bossThreat else state.bossThreat + if (enemy.name.contains("精英")) 2 else 1,
                currentEnemy = null,
                waitingForPlayer = false,
                battleSkills = emptyList(),
                pendingLoot = loot.copy(blessingChoices = blessings),
                stats = state.stats.copy(
                    monsterKills = state.stats.monsterKills + if (!enemy.isBoss && !enemy.isSpiritBeast) 1 else 0,
                    eliteKills = state.stats.eliteKills + if (enemy.name.contains("精英")) 1 else 0,
                    bossKilled = state.stats.bossKilled || enemy.isBoss,
                    eventsResolved = state.stats.eventsResolved + if (enemy.isSpiritBeast) 1 else 0
                ),
                logs = state.logs + if (enemy.isSpiritBeast) "击败野生${enemy.name}，获得灵兽材料。" else "击败${enemy.name}。",
                message = if (enemy.isSpiritBeast) "击败${enemy.name}，获得灵兽材料。" else "击败${enemy.name}，获得战利品，并可选择一项临时机缘。",
                activeBattle = null
            )
            clearCurrentCell(battleWon, battleWon.message)
        } else {
            dungeonState.value = finishRun(
                state = state.copy(
                    playerHp = playerUnit?.currentHp?.coerceAtLeast(0) ?: 0,
                    waitingForPlayer = false,
                    battleSkills = emptyList(),
                    logs = state.logs + "败给${enemy.name}。",
                    activeBattle = null
                ),
                escaped = false,
                message = "你败给了${enemy.name}，只能带着部分收获撤出秘境。"
            )
        }
    }

    fun fightWithStrategy(strategy: String) {
        val state = dungeonState.value ?: return
        if (state.phase != DungeonPhase.BATTLE) return
        val enemy = state.currentEnemy ?: return
        val blessingAttack = state.temporaryBlessings.sumOf { it.attackBonus }
        val blessingDefense = state.temporaryBlessings.sumOf { it.defenseBonus }
        val blessingBossWeakness = state.temporaryBlessings.sumOf { it.bossWeakness }
        // Burst trades defense for attack (1.25 vs 0.75) and guard does the reverse (0.85 vs
        // 1.35).
        val strategyRate = when (strategy) {
            "burst" -> 1.25
            "guard" -> 0.85
            else -> 1.0
        }
        val enemyStrategyRate = when (strategy) {
            "burst" -> 0.75
            "guard" -> 1.35
            else -> 1.0
        }
        val playerAttack = (state.playerAttack * (1.0 + blessingAttack) * strategyRate).toInt()
        val playerDefense = (state.playerDefense * (1.0 + blessingDefense) * enemyStrategyRate).toInt()
        // Boss HP example: power 100, bossThreat 3, bossWeakness 1 gives 100 + 36 - 18 = 118. The
        // floor of 1 keeps the win formula from dividing by zero.
        val enemyHp = (enemy.power + if (enemy.isBoss) state.bossThreat * 12 - blessingBossWeakness * 18 else 0).coerceAtLeast(1)
        // Win chance grows with how far the player's combined strength exceeds the enemy's power
        val win = (((playerAttack * 1.25 + playerDefense * 0.90 + state.awareness * 8 + state.playerHp / 6).toInt() - enemyHp) / (enemyHp * 2.20) + 0.35)
            .coerceIn(0.12, 0.92)
        // Example: attack 40, defense 20, awareness 2, HP 120, enemyHp 100 gives 50 + 18 + 16 + 20
        // = 104, then 4 / 220 + 0.35 ≈ 0.368, clamped to 0.12..0.92.
        val won = Random.nextDouble() <= win
        // Raw damage never drops below 2× enemy attack on a win or 4× on a loss. Example: a win
        // with attack 10 and defense 20 gives max(70 - 40, 20) × 0.90 = 27.
        val damageTaken = if (won) {
            ((enemy.attack * 7 - playerDefense * 2).coerceAtLeast(enemy.attack * 2) * when (strategy) {
                "guard" -> 0.65
                "burst" -> 1.15
                else -> 0.90
            }).toInt()
        } else {
            ((enemy.attack * 12 - playerDefense).coerceAtLeast(enemy.attack * 4) * when (strategy) {
                "guard" -> 0.85
                "burst" -> 1.25
                else -> 1.0
            }).toInt()
        }
        val hpAfter = (state.playerHp - damageTaken).coerceAtLeast(0)
        val log = "以${strategyLabel(strategy)}迎战${enemy.name}，胜率${(win * 100).toInt()}%，${if (won) "获胜" else "败退"}，气血-$damageTaken。"
        // Winning the roll but ending at 0 HP still ends the run as a defeat.
        if (won && hpAfter > 0) {
            val loot = buildBattleLoot(state, enemy)
            val blessings = generateBlessingChoices(enemy.isBoss)
            val next = state.copy(
                phase = DungeonPhase.LOOTING,
                playerHp = hpAfter,
                runSpiritStones = state.runSpiritStones + loot.spiritStones,
                runExp = state.runExp + loot.exp,
                runComprehension = state.runComprehension + loot.comprehension,
                runLootItems = state.runLootItems + loot.items,
                currentEnemy = null,
                pendingLoot = loot.copy(blessingChoices = blessings),
                bossThreat = if (enemy.isBoss) state.bossThreat else state.bossThreat + if (enemy.name.contains("精英")) 2 else 1,
                stats = state.stats.copy(
                    monsterKills = state.stats.monsterKills + if (!enemy.isBoss) 1 else 0,
                    eliteKills = state.stats.eliteKills + if (enemy.name.contains("精英")) 1 else 0,
                    bossKilled = state.stats.bossKilled || enemy.isBoss
                ),
                logs = state.logs + log,
                message = "击败${enemy.name}，获得战利品，并可选择一项临时机缘。"
            )
            clearCurrentCell(next, next.message)
        } else {
            dungeonState.value = finishRun(
                state = state.copy(playerHp = hpAfter, logs = state.logs + log),
                escaped = false,
                message = "你败于${enemy.name}，只能带着部分收获撤出秘境。"
            )
        }
    }

    fun chooseBlessing(blessingId: String) {
        val state = dungeonState.value ?: return
        val loot = state.pendingLoot ?: return
        // An id not among the current choices is ignored, so a second pick after the list is
        // emptied does nothing.
        val blessing = loot.blessingChoices.firstOrNull { it.id == blessingId } ?: return
        dungeonState.value = state.copy(
            temporaryBlessings = state.temporaryBlessings + blessing,
            pendingLoot = loot.copy(blessingChoices = emptyList()),
            logs = state.logs + "获得临时机缘：${blessing.name}。",
            message = "临时机缘「${blessing.name}」已生效，仅限本次秘境。"
        )
    }

    fun continueFromLoot() {
        val state = dungeonState.value ?: return
        if (state.phase != DungeonPhase.LOOTING) return
        val unchosenBlessing = state.pendingLoot?.blessingChoices?.isNotEmpty() == true
        // Leaving the loot screen is blocked while blessing choices remain.
        if (unchosenBlessing) {
            dungeonState.value = state.copy(message = "先选择一项临时机缘。")
            return
        }
        // A boss kill ends the run here instead of returning to the map.
        if (state.stats.bossKilled) {
            dungeonState.value = finishRun(state.copy(pendingLoot = null), escaped = false, message = "首领已灭，秘境开始崩解。")
            return
        }
        // The current cell is marked cleared and visited before revealAround runs on the updated
        // list.
        val cleared = state.cells.map { cell ->
            if (cell.id == state.currentCellId) cell.copy(cleared = true, visited = true) else cell
        }
        val revealed = revealAround(cleared, state.currentCellId)
        dungeonState.value = state.copy(
            cells = revealed,
            phase = DungeonPhase.MAP,
            pendingLoot = null,
            message = "收获已记入本次秘境，继续选择路线。"
        )
    }

}
