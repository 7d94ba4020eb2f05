package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.engine.resource.MapData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.launch

class DungeonViewModel(
    application: Application,
    private val cultivatorRepository: CultivatorRepository,
    private val adPrefs: SharedPreferences
) : AndroidViewModel(application) {

    private var dailyUseCount = 0

    private val dungeonState = MutableLiveData<DungeonState?>()
    val dungeonNodes = MutableLiveData<List<MapData.MapNode>>(emptyList())

    fun refillDungeonByAd(): Boolean {
        val used = getDungeonAdUsedToday()
        // At most two ad refills per day, counted in adPrefs under a per-date key, so the limit
        // resets each day.
        if (used >= 2) return false
        // Lowering the used count by 2 grants two more entries; it is floored at 0 so the count
        // never goes negative.
        dailyUseCount = (dailyUseCount - 2).coerceAtLeast(0)
        getApplication<Application>().getSharedPreferences("dungeon", 0)
            .edit().putInt("count", dailyUseCount).apply()
        // With no current state the copy is skipped and only the persisted count changes.
        dungeonState.value = dungeonState.value?.copy(
            dailyUseCount = dailyUseCount,
            lastMessage = "仙缘降临！秘境次数+2"
        )
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        adPrefs.edit().putInt("dungeon_ad_$today", getDungeonAdUsedToday() + 1).apply()
        return true
    }

    private fun loadDungeonNodes() {
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            // With no active cultivator, nodes are filtered as for LIAN_QI.
            val realm = cultivator?.realm ?: RealmType.LIAN_QI
            dungeonNodes.value = MapData.nodes.filter { it.hasDungeon && it.realmRequirement.order <= realm.order }
        }
    }

    private fun checkDailyLimit() {
        // Locale.US keeps the date key in ASCII digits whatever the device locale, so stored and
        // current keys compare equal.
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        val prefs = getApplication<Application>().getSharedPreferences("dungeon", 0)
        val lastDate = prefs.getString("date", "") ?: ""
        // A different or missing stored date starts a new day, so the count resets to 0 and that
        // date is stored.
        dailyUseCount = if (lastDate == today) prefs.getInt("count", 0) else 0
        if (lastDate != today) prefs.edit().putString("date", today).putInt("count", 0).apply()
        dungeonState.value = dungeonState.value?.copy(dailyUseLimit = getEffectiveLimit(), dailyUseCount = dailyUseCount)
    }

    private fun incrementDailyUse() {
        dailyUseCount++
        getApplication<Application>().getSharedPreferences("dungeon", 0).edit().putInt("count", dailyUseCount).apply()
    }

    /**
     * Builds a 5×5 grid whose ids are "x_y", so "4_3" is x=4, y=3. The pool holds exactly 22 types
     * for the 25 − 3 fixed cells; a shorter pool makes removeFirst throw, and extra entries go
     * unused.
     */
    private fun generateDungeonGrid(nodeName: String): List<DungeonCell> {
        // Entrance, boss and exit have fixed positions; every other cell draws from the shuffled pool.
        val special = mapOf("0_0" to DungeonCellType.START, "4_4" to DungeonCellType.BOSS, "4_3" to DungeonCellType.EXIT)
        val pool = mutableListOf(
            DungeonCellType.RESOURCE, DungeonCellType.RESOURCE, DungeonCellType.RESOURCE, DungeonCellType.RESOURCE,
            DungeonCellType.EVENT, DungeonCellType.EVENT, DungeonCellType.EVENT, DungeonCellType.MERCHANT,
            DungeonCellType.MONSTER, DungeonCellType.MONSTER, DungeonCellType.MONSTER, DungeonCellType.MONSTER,
            DungeonCellType.ELITE, DungeonCellType.ELITE, DungeonCellType.SEAL, DungeonCellType.SEAL,
            DungeonCellType.EMPTY, DungeonCellType.EMPTY, DungeonCellType.EMPTY, DungeonCellType.EMPTY,
            DungeonCellType.EMPTY, DungeonCellType.EMPTY
        ).shuffled().toMutableList()
        val result = mutableListOf<DungeonCell>()
        for (y in 0 until 5) {
            for (x in 0 until 5) {
                val id = "${x}_$y"
                val type = special[id] ?: pool.removeFirst()
                val copy = cellCopy(nodeName, type)
                // Only the entrance starts discovered; the rest are revealed by revealAround as
                // cells are cleared.
                result.add(DungeonCell(id, x, y, type, copy.first, copy.second, discovered = id == "0_0"))
            }
        }
        return result
    }

    private fun cellCopy(nodeName: String, type: DungeonCellType): Pair<String, String> = when (type) {
        DungeonCellType.START -> "秘境入口" to "回望入口，雾气如门。"
        DungeonCellType.EMPTY -> "幽暗岔路" to "灵雾翻涌，适合稳步推进。"
        DungeonCellType.RESOURCE -> "灵材丰地" to "${nodeName}中灵草矿脉汇聚于此。"
        DungeonCellType.EVENT -> "机缘异象" to "此处气机异常，似有选择等待。"
        DungeonCellType.MONSTER -> "妖兽巢穴" to "妖气盘踞，击败守卫可得材料。"
        DungeonCellType.ELITE -> "精英妖影" to "强敌镇守，风险与收获都更高。"
        DungeonCellType.SEAL -> "古老封印" to "封印背后可能是宝物，也可能是灾厄。"
        DungeonCellType.MERCHANT -> "秘境商人" to "来历不明的商人守在暗处。"
        DungeonCellType.BOSS -> "秘境核心" to "首领据守核心，前面的选择会影响它的强弱。"
        DungeonCellType.EXIT -> "撤离出口" to "从此处撤离可保留已获得的秘境收获。"
    }

    /**
     * Reveals the centre and its up to four orthogonal neighbours (Manhattan distance ≤ 1), never
     * diagonals. An unknown centre id leaves the list unchanged.
     */
    private fun revealAround(cells: List<DungeonCell>, centerId: String): List<DungeonCell> {
        val center = cells.firstOrNull { it.id == centerId } ?: return cells
        return cells.map { cell ->
            if (abs(cell.x - center.x) + abs(cell.y - center.y) <= 1) cell.copy(discovered = true) else cell
        }
    }

    /**
     * Exactly one orthogonal step, so diagonals and the cell itself are not adjacent.
     */
    private fun isAdjacent(a: DungeonCell, b: DungeonCell): Boolean =
        abs(a.x - b.x) + abs(a.y - b.y) == 1

    /**
     * Publishes the result to dungeonState; clearCellData does the same clearing but returns the
     * state for the caller to adjust further.
     */
    private fun clearCurrentCell(state: DungeonState, message: String) {
        val cells = state.cells.map { cell ->
            if (cell.id == state.currentCellId) cell.copy(visited = true, cleared = true) else cell
        }
        val discovered = revealAround(cells, state.currentCellId)
        dungeonState.value = state.copy(cells = discovered, lastMessage = message)
    }

    private fun clearCellData(state: DungeonState): DungeonState {
        val cells = state.cells.map { cell ->
            if (cell.id == state.currentCellId) cell.copy(visited = true, cleared = true) else cell
        }
        return state.copy(cells = revealAround(cells, state.currentCellId))
    }

    private fun buildResourceLoot(state: DungeonState): DungeonLootBundle {
        val factor = realmFactor(state)
        val herbBonus = state.temporaryBlessings.sumOf { it.lootBonus }
        // Example: realm order 3 with no blessing bonus gives 2 + 1 + 0 = 3 items. Negative
        // bonuses can't drop it below 1.
        val count = (2 + state.realm.order / 2 + herbBonus).coerceAtLeast(1)
        return DungeonLootBundle(
            title = "采集灵材",
            spiritStones = 18 * factor,
            cultivationEssence = 20 * factor,
            items = generateMaterials(state, count, if (state.bossThreat > 8) Quality.MYSTIC else Quality.SPIRIT)
        )
    }

    private fun buildBattleLoot(state: DungeonState, enemy: DungeonEnemyInfo): DungeonLootBundle {
        val factor = realmFactor(state)
        // Elites are recognised by the "精英" prefix that buildEnemyForCell puts in their names.
        val multiplier = if (enemy.name.contains("精英")) 2 else 1
        val bossBonus = if (enemy.isBoss) 4 else 1
        // Item counts are 2 for normal, 3 for elite and 5 for boss. Stones scale by multiplier ×
        // bossBonus: 45, 90 or 180 times factor.
        val count = multiplier + bossBonus
        return DungeonLootBundle(
            title = "战斗战利品",
            spiritStones = 45 * factor * multiplier * bossBonus,
            cultivationEssence = 35 * factor * multiplier * bossBonus,
            spiritHerb = if (enemy.isBoss) 8 else if (enemy.name.contains("精英")) 3 else 0,
            items = generateMaterials(state, count, if (enemy.isBoss) Quality.TRUE else Quality.SPIRIT) + if (enemy.isBoss) listOf(createDungeonArtifact(state)) else emptyList()
        )
    }

    private fun buildSpiritBeastLoot(state: DungeonState): DungeonLootBundle {
        val factor = realmFactor(state)
        return DungeonLootBundle(
            title = "灵兽战利品",
            spiritStones = 60 * factor,
            cultivationEssence = 50 * factor,
            spiritHerb = 3,
            items = generateMaterials(state, 3, Quality.SPIRIT)
        )
    }

    private fun buildEnemyForCell(cell: DungeonCell, state: DungeonState): DungeonEnemyInfo {
        val factor = realmFactor(state)
        val isElite = cell.type == DungeonCellType.ELITE
        val isBoss = cell.type == DungeonCellType.BOSS
        val bossExtra = if (isBoss) state.bossThreat else 0
        // Example for a boss with factor 2 and bossThreat 5: base HP 120 + 110 + 60 = 290, so HP
        // 870, attack (18 + 18 + 10) × 2 = 92, defense (10 + 14 + 5) × 2 = 58, and spiritPower 217
        // + 736 + 290 = 1243.
        val baseHp = 120 + factor * 55 + bossExtra * 12
        val hp = baseHp * when {
            isBoss -> 3
            isElite -> 2
            else -> 1
        }
        val attack = (18 + factor * 9 + bossExtra * 2) * if (isBoss) 2 else 1
        val defense = (10 + factor * 7 + bossExtra) * if (isBoss) 2 else 1
        val name = when {
            isBoss -> "${state.nodeName}核心妖主"
            isElite -> "精英${listOf("石魈", "玄蛇", "赤虎", "幽狼").random()}"
            else -> listOf("雾妖", "岩兽", "毒蟒", "灵猿").random()
        }
        return DungeonEnemyInfo(
            name = name,
            maxHp = hp,
            currentHp = hp,
            attack = attack,
            defense = defense,
            spiritPower = hp / 4 + attack * 8 + defense * 5,
            isBoss = isBoss,
            description = if (isBoss) "首领受到当前Boss威胁影响：${bossExtra}。" else cell.description
        )
    }

    private fun buildEnemyForSpiritBeast(beast: SpiritBeast, state: DungeonState): DungeonEnemyInfo {
        val factor = realmFactor(state)
        // The floors keep weak beasts at no less than 100 HP, 15 attack and 8 defense.
        val hp = (beast.hp + factor * 20).coerceAtLeast(100)
        val attack = (beast.attack + factor * 5).coerceAtLeast(15)
        val defense = (beast.defense + factor * 3).coerceAtLeast(8)
        return DungeonEnemyInfo(
            name = beast.name,
            maxHp = hp,
            currentHp = hp,
            attack = attack,
            defense = defense,
            spiritPower = attack * 6 + defense * 4 + hp / 3,
            isBoss = false,
            isSpiritBeast = true,
            beastId = beast.id,
            description = "${beast.element.label}属性灵兽，捕捉难度${beast.captureDifficulty}。技能：${beast.skills.joinToString("、")}"
        )
    }
}
