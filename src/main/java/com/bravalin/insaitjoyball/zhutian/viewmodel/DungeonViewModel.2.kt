package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit

class DungeonViewModel(application: Application) : AndroidViewModel(application) {

    private val dungeonState = MutableLiveData<DungeonState>()
    private var dungeonPlayerUnit: Unit? = null
    private var dungeonEnemyUnit: Unit? = null

    /** Resumes the running manual battle, or starts a new one if the battle units don't match the current enemy. */
    fun ensureManualBattleStarted() {
        val state = dungeonState.value ?: return
        val enemy = state.currentEnemy ?: return
        if (state.phase != DungeonPhase.BATTLE) return
        // Resume only if units exist and the stored enemy unit has the current enemy's name and is
        // still alive. Otherwise both units are rebuilt, for example after a new enemy or a fight
        // that ended.
        if (dungeonPlayerUnit != null && dungeonEnemyUnit?.name == enemy.name && dungeonEnemyUnit?.isAlive() == true) {
            presentDungeonPlayerTurn()
        } else {
            startDungeonBattle(state, enemy)
        }
    }

    fun moveTo(cellId: String) {
        val state = dungeonState.value ?: return
        if (state.phase != DungeonPhase.MAP) return
        val target = state.cells.firstOrNull { it.id == cellId } ?: return
        val current = state.cells.firstOrNull { it.id == state.currentCellId } ?: return
        // Moves must go to an adjacent cell that is revealed and not yet cleared. A refusal only
        // updates the message.
        if (!isAdjacent(current, target) || !target.revealed || target.cleared) {
            dungeonState.value = state.copy(lastMessage = "只能前往相邻且已显露的格子。")
            return
        }

        // Awareness cost of entering the target cell, reduced by active blessings
        val baseThreat = when (target.type) {
            DungeonCellType.START -> 0
            DungeonCellType.SEAL -> 2
            DungeonCellType.MONSTER -> 2
            DungeonCellType.ELITE -> 3
            DungeonCellType.BOSS -> 3
            else -> 1
        }
        val blessingMitigation = state.temporaryBlessings.sumOf { it.awarenessBonus }
        // Blessings may exceed the base cost, so the cost is floored at 0 and entering never
        // refunds awareness. For example, ELITE 3 with blessings totalling 4 gives a threat of 0.
        val threat = (baseThreat - blessingMitigation).coerceAtLeast(0)
        // This check runs before anything is copied, so a refused move leaves position and
        // awareness unchanged.
        if (state.awareness < threat) {
            dungeonState.value = state.copy(lastMessage = "神识不足，无法继续深入。可从出口撤离或挑战已显露目标。")
            return
        }

        // target is the pre-update cell, so its visited flag still tells whether this is a first
        // visit. Only first visits raise explored.
        val updatedCells = state.cells.map {
            if (it.id == cellId) it.copy(visited = true) else it
        }
        var next = state.copy(
            cells = updatedCells,
            currentCellId = cellId,
            awareness = (state.awareness - threat).coerceAtLeast(0),
            lastMessage = "你来到${target.title}。",
            stats = state.stats.copy(
                explored = state.stats.explored + if (target.visited) 0 else 1
            )
        )
        when (target.type) {
            DungeonCellType.START -> dungeonState.value = next
            DungeonCellType.EXIT -> {
                next = clearCellData(next)
                dungeonState.value = finishRun(next, escaped = true, message = "你从出口撤离，保留本次已获得的收获。")
            }
            DungeonCellType.EMPTY -> {
                // For example, a realmFactor of 2 gives 24 exp.
                val exp = realmFactor(next) * 12
                next = next.copy(
                    runExp = next.runExp + exp,
                    logs = next.logs + "穿过${target.title}，修为略有精进。"
                )
                clearCurrentCell(next, "幽径灵气入体，修为+$exp。")
            }
            DungeonCellType.RESOURCE -> {
                val loot = buildResourceLoot(next)
                next = next.copy(
                    phase = DungeonPhase.LOOTING,
                    runSpiritStones = next.runSpiritStones + loot.spiritStones,
                    runExp = next.runExp + loot.exp,
                    runComprehension = next.runComprehension + loot.comprehension,
                    runLootItems = next.runLootItems + loot.items,
                    currentLoot = loot,
                    stats = next.stats.copy(
                        resourcesCollected = next.stats.resourcesCollected + 1
                    ),
                    logs = next.logs + "采集${target.title}，收获${loot.items.size}份灵材。"
                )
                dungeonState.value = next.copy(
                    phase = DungeonPhase.LOOTING,
                    lastMessage = "此处灵材丰茂，已记入本次秘境收获，结算后进入背包。"
                )
            }
            DungeonCellType.MONSTER, DungeonCellType.ELITE, DungeonCellType.BOSS -> {
                next = next.copy(
                    phase = DungeonPhase.BATTLE,
                    currentEnemy = buildEnemyForCell(target, next),
                    lastMessage = "敌影逼近，选择战斗策略。"
                )
                dungeonState.value = next
            }
            DungeonCellType.EVENT, DungeonCellType.SEAL, DungeonCellType.MERCHANT -> {
                next = next.copy(
                    phase = DungeonPhase.EVENT,
                    currentEvent = buildEventForCell(target, next),
                    lastMessage = target.description
                )
                dungeonState.value = next
            }
        }
    }

    fun chooseEvent(optionId: String) {
        val state = dungeonState.value ?: return
        if (state.phase != DungeonPhase.EVENT) return
        val cell = state.cells.firstOrNull { it.id == state.currentCellId } ?: return
        // indexOfFirst returns -1 for an unknown option id, and that is clamped to 0. A missing
        // event also yields 0, so either case resolves as the first option.
        val eventChoiceIndex = state.currentEvent?.options?.indexOfFirst { it.id == optionId }?.coerceAtLeast(0) ?: 0
        // If "fight_beast" arrives without a spiritBeast, it falls through to ordinary event
        // resolution.
        if (optionId == "fight_beast") {
            val beast = state.currentEvent?.spiritBeast
            if (beast != null) {
                val enemy = buildEnemyForSpiritBeast(beast, state)
                // Each beast fight starts its capture attempts at 0 and remembers the beast as the
                // capture target.
                dungeonState.value = state.copy(
                    phase = DungeonPhase.BATTLE,
                    currentEnemy = enemy,
                    currentEvent = null,
                    captureAttempts = 0,
                    currentCaptureBeast = beast,
                    lastMessage = "${beast.name}出现！将其打至残血后可使用灵兽圈捕捉。",
                    logs = state.logs + "遭遇野生${beast.name}！进入战斗。"
                )
                return
            }
        }
        val result = resolveEvent(cell.type, eventChoiceIndex, state)
        var next = state.copy(
            playerHp = (state.playerHp + result.hpChange).coerceIn(1, state.playerMaxHp),
            awareness = (state.awareness + result.awarenessChange).coerceIn(0, state.maxAwareness),
            bossThreat = (state.bossThreat + result.bossThreatChange).coerceAtLeast(0),
            runSpiritStones = state.runSpiritStones + result.loot.spiritStones,
            runExp = state.runExp + result.loot.exp,
            runComprehension = state.runComprehension + result.loot.comprehension,
            runLootItems = state.runLootItems + result.loot.items,
            temporaryBlessings = state.temporaryBlessings + result.blessing,
            currentLoot = if (hasAnyReward(result.loot)) result.loot else null,
            stats = state.stats.copy(
                eventsResolved = state.stats.eventsResolved + 1,
                sealsBroken = state.stats.sealsBroken + if (cell.type == DungeonCellType.SEAL) 1 else 0
            ),
            logs = state.logs + result.log
        )
        next = next.copy(
            phase = if (hasAnyReward(result.loot)) {
                DungeonPhase.LOOTING
            } else {
                DungeonPhase.MAP
            },
            currentEvent = null,
            lastMessage = result.message
        )
        clearCurrentCell(next, result.message)
    }
}
