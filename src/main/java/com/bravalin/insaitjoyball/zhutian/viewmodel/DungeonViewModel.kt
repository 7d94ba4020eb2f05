package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.RecipeDiscoveryRepository
import com.bravalin.insaitjoyball.zhutian.engine.attribute.AttributeCalculator
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit
import com.bravalin.insaitjoyball.zhutian.engine.resource.MapData
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import com.bravalin.insaitjoyball.zhutian.progress.UnlockRules
import kotlinx.coroutines.launch

class DungeonViewModel(application: Application) : AndroidViewModel(application) {
    private val database = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    private val inventoryRepository = InventoryRepository(
        database.inventoryDao(),
        database.cultivatorDao(),
        database
    )
    private val itemRepository = ItemRepository(
        itemDao = database.itemDefinitionDao(),
        skillDao = database.playerSkillDao(),
        techniqueDao = database.playerTechniqueDao(),
        inventoryDao = database.playerInventoryDao()
    )
    private val progressTracker = OfflineProgress(application)
    private val adPrefs = application.getSharedPreferences("ad_progress", 0)
    private val dungeonPrefs = application.getSharedPreferences("dungeon", 0)
    private val gossipPrefs = application.getSharedPreferences("world_chat", 0)
    private val recipeDiscovery = RecipeDiscoveryRepository(application)
    private val unlockRules = UnlockRules(application)

    val dungeonState = MutableLiveData(DungeonState())

    val dungeonNodes = MutableLiveData<List<MapData.MapNode>>(emptyList())

    val recipeDiscoveryMessage = MutableLiveData<String?>(null)

    // Private state
    private var dailyUseCount: Int = 0
    private val baseLimit: Int = 8

    // Fighting context
    private var dungeonPlayerUnit: Unit? = null
    private var dungeonEnemyUnit: Unit? = null

    init {
        loadDungeonNodes()
        checkDailyLimit()
    }

    /**
     * Ranges from 8 to 10: one extra run for 60+ daily activity points and one for 10+ dungeon
     * runs this week.
     */
    private fun getEffectiveLimit(): Int {
        var limit = baseLimit
        if (progressTracker.getDaily("activity_points") >= 60) limit += 1
        if (progressTracker.getWeekly("dungeon_runs") >= 10) limit += 1
        return limit
    }

    // ── Dungeon selection ─────────────────────

    fun selectDungeon(nodeId: String) {
        if (dailyUseCount >= getEffectiveLimit()) {
            dungeonState.value = dungeonState.value?.copy(
                message = "今日秘境探索次数已用完（${getEffectiveLimit()}次/日）"
            )
            return
        }

        // An unknown node id returns without a message and without using a run.
        val node = MapData.getNode(nodeId) ?: return
        val dungeonName = node.name

        viewModelScope.launch {
            val c = cultivatorRepository.getActiveCultivator()
            if (c == null) {
                dungeonState.value =
                    dungeonState.value?.copy(message = "没有当前角色，无法进入秘境。")
                return@launch
            }

            // If building the loadout or calculating attributes throws, the run still starts using
            // the cultivator's stored attributes.
            val calculatedAttrs = runCatching {
                val (loadoutCultivator, equipments) = itemRepository.getAttributeEquipmentLoadout(c)
                AttributeCalculator().calculateFromCultivatorData(
                    cultivator = loadoutCultivator,
                    allSkills = itemRepository.getCombinedSkillModels(c),
                    allTechniques = itemRepository.getCombinedTechniqueModels(c),
                    equipments = equipments,
                )
            }.getOrNull()
            val attrs = calculatedAttrs?.final ?: c.attributes

            // HP is the largest of stored max HP, vitality × 10 and 120. Vitality 15 with stored
            // 100 gives 150.
            val calculatedPlayerMaxHp = maxOf(c.maxHp, attrs.vitality * 10, 120)
            val calculatedPlayerMaxResource = maxOf(40, attrs.spirit * 8)
            // Spirit 10, wisdom 12 at order 2 gives 20+12+24 = 56; the floor of 20 only applies to
            // weak early characters.
            val calculatedPlayerAttack = maxOf(20, attrs.spirit * 2 + attrs.wisdom + c.realm.order * 12)
            val calculatedPlayerDefense = maxOf(8, attrs.vitality + attrs.willpower + c.realm.order * 8)
            // Steps are wisdom/8 + 10 + realm order, clamped to 8..22. Wisdom 40 at order 3 gives
            // 5+10+3 = 18; wisdom 200 at order 5 gives 40, capped to 22.
            val calculatedSteps = (attrs.wisdom / 8 + 10 + c.realm.order).coerceIn(8, 22)

            // 生成可探索的地图格局
            val generatedGrid = generateDungeonGrid(dungeonName)

            // A run is counted only after an active cultivator is found and the grid is built, so
            // the early returns above never use up a daily attempt.
            incrementDailyUse()

            dungeonState.value = DungeonState(
                phase = DungeonPhase.MAP,
                dungeonId = nodeId,
                dungeonName = dungeonName,
                dungeonDifficulty = node.realmRequirement,
                // The starting cell is entered immediately
                grid = revealAround(generatedGrid, "0_0").map { cell ->
                    if (cell.id == "0_0") cell.copy(visited = true, adjacentToCurrent = true) else cell
                },
                currentCellId = "0_0",
                remainingSteps = calculatedSteps,
                maxSteps = calculatedSteps,
                playerHp = calculatedPlayerMaxHp,
                playerMaxHp = calculatedPlayerMaxHp,
                playerResource = calculatedPlayerMaxResource,
                playerMaxResource = calculatedPlayerMaxResource,
                playerAttack = calculatedPlayerAttack,
                playerDefense = calculatedPlayerDefense,
                recommendedRealmOrder = node.realmRequirement.order * 2,
                maxRunsPerDay = getEffectiveLimit(),
                dungeonRunsToday = dailyUseCount,
                message = "你踏入${dungeonName}，神识铺开，秘境地形逐渐显现。",
                history = listOf("进入${dungeonName}。"),
            )
        }
    }

}
