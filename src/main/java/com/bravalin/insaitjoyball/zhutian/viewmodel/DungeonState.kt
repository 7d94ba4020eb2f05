/*
 * Bundles everything one dungeon run displays into a single immutable value: the cell grid and
 * current position, player combat stats, the active battle or event, loot gathered so far, run
 * statistics and daily attempt counts. Every field has a default, so a bare instance starts in the
 * SELECTING phase with empty lists, zeroed stats and two daily attempts, none used.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast

/**
 * All fields are vals, so a change produces a new instance through the data class copy function,
 * and a reader keeping an older instance never sees it change; currentEnemy, currentEvent,
 * pendingLoot, rating and pendingSpiritBeast default to null.
 */
data class DungeonState(
    val phase: DungeonPhase = DungeonPhase.SELECTING,
    val nodeId: String = "",
    val nodeName: String = "",
    val realm: RealmType = RealmType.LIAN_QI,
    val gridSize: Int = 5,
    val cells: List<DungeonCell> = emptyList(),
    val currentCellId: String = "",
    val awareness: Int = 0,
    val maxAwareness: Int = 0,
    val playerHp: Int = 0,
    val playerMaxHp: Int = 0,
    val playerMp: Int = 0,
    val playerMaxMp: Int = 0,
    val playerAttack: Int = 0,
    val playerDefense: Int = 0,
    val bossThreat: Int = 0,
    val temporaryBlessings: List<DungeonBlessing> = emptyList(),
    val currentEnemy: DungeonEnemyInfo? = null,
    val battleRound: Int = 0,
    val waitingForPlayer: Boolean = false,
    val availableSkills: List<DungeonSkillChoice> = emptyList(),
    val currentEvent: DungeonEventState? = null,
    val pendingLoot: DungeonLootBundle? = null,
    val runLootItems: List<Item> = emptyList(),
    val runSpiritStones: Int = 0,
    val runExp: Int = 0,
    val runComprehension: Int = 0,
    val logs: List<String> = emptyList(),
    val stats: DungeonRunStats = DungeonRunStats(),
    val rating: String? = null,
    val dailyLimit: Int = 2,
    val dailyUsed: Int = 0,
    val message: String = "",
    // 灵兽捕获相关
    val beastCaptureAttempts: Int = 0,
    val pendingSpiritBeast: SpiritBeast? = null
)
