/*
 * Drives the cave-management screen. It keeps the building grid, the player's realm and spirit
 * stones, and the feng shui and production previews in LiveData, and it runs place, upgrade, move,
 * demolish, collect and event actions against them. load must run first: it reads the active
 * cultivator from the database, or falls back to the cultivator prefs, restores the grid JSON from
 * the cave_data prefs, fits the grid to the realm and starts the save loop and the event loop.
 * Most grid changes follow one order: build a new CaveGrid copy, publish it to grid, call
 * recalculate, adjust stones or materials, then saveGrid. Stones and cave_* material counters live
 * in the cultivator prefs and are mirrored to the database and inventory by coroutines on
 * viewModelScope.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.engine.cave.Building
import com.bravalin.insaitjoyball.zhutian.engine.cave.BuildingPool
import com.bravalin.insaitjoyball.zhutian.engine.cave.BuildingPosition
import com.bravalin.insaitjoyball.zhutian.engine.cave.BuildingTemplate
import com.bravalin.insaitjoyball.zhutian.engine.cave.CaveEngine
import com.bravalin.insaitjoyball.zhutian.engine.cave.CaveGrid
import com.bravalin.insaitjoyball.zhutian.engine.cave.FengShuiDetail
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

/**
 * 洞府经营ViewModel
 *
 * 职责：
 * - 管理网格数据（CaveGrid）的加载、保存
 * - 建造/升级/移动/拆除操作
 * - 收菜结算（产出calculation + 应用到玩家资源）
 * - 风水计算
 * - 自动存盘（每30秒）
 */
class CaveViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cave_data prefs hold the serialized grid under cave_grid, the last five production
     * records under production_history and the current event under active_event.
     */
    private val prefs = application.getSharedPreferences("cave_data", Context.MODE_PRIVATE)
    /**
     * The cultivator prefs keep a copy of the stone count and realm name, plus the cave_* material
     * counters that the material upgrade reads and deducts.
     */
    private val cultivatorPrefs = application.getSharedPreferences("cultivator", Context.MODE_PRIVATE)
    /**
     * Used to read the active cultivator and to apply signed stone deltas to it in the database.
     */
    private val cultivatorRepository = CultivatorRepository(
        AppDatabase.getInstance(application).cultivatorDao()
    )
    /**
     * Receives inventory items whenever a cave material of a mapped kind is produced, refunded or
     * consumed, so the inventory follows the prefs counters.
     */
    private val inventoryRepository = InventoryRepository(
        AppDatabase.getInstance(application).inventoryDao(),
        AppDatabase.getInstance(application).cultivatorDao(),
        AppDatabase.getInstance(application)
    )

    // ===== LiveData =====

    /** 网格数据 */
    val grid = MutableLiveData<CaveGrid?>()

    /** 风水加成 */
    val fengShuiBonus = MutableLiveData(0.0)

    /** 风水详细分析 */
    val fengShuiDetail = MutableLiveData<FengShuiDetail?>()

    /** 玩家境界 */
    val playerRealm = MutableLiveData<RealmType>(RealmType.LIAN_QI)

    /** 玩家灵石 */
    val playerSpiritStones = MutableLiveData(0L)

    /** 操作结果消息 */
    val message = MutableLiveData<String?>(null)

    /** 上次收菜获得的资源明细 (资源key -> 数量) */
    val collectedProductions = MutableLiveData<Map<String, Int>>(emptyMap())

    /** 当前待收取产出预览 */
    val pendingProductions = MutableLiveData<Map<String, Int>>(emptyMap())

    /** 每小时总产出预览 */
    val totalProductionPerHour = MutableLiveData<Map<String, Int>>(emptyMap())

    // ===== 升级增强 LiveData =====

    /** 升级结果（成功/失败） */
    val upgradeResult = MutableLiveData<UpgradeResult?>(null)

    /** 当前事件 */
    val activeEvent = MutableLiveData<CaveEvent?>(null)

    /** 事件倒计时 (毫秒) */
    val eventCountdown = MutableLiveData(0L)

    /** 产出历史记录 */
    val productionHistory = MutableLiveData<List<ProductionRecord>>(emptyList())

    /** 风水评级 */
    val fengShuiRating = MutableLiveData<String>("平")

    /** 风水推荐 */
    val fengShuiRecommendation = MutableLiveData<String?>(null)

    /**
     * Kept so that startAutoSave can cancel an earlier loop before starting a new one, and so that
     * onCleared can stop the loop.
     */
    private var autoSaveJob: Job? = null
    /**
     * Handled like autoSaveJob, but for the random event loop.
     */
    private var eventCheckJob: Job? = null
    /**
     * Guards the one-time setup in load; it is set before the loading coroutine runs, not after it
     * finishes.
     */
    private var isLoaded = false

    // ===== 初始化 =====

    /**
     * 加载玩家数据和洞府网格
     */
    fun load() {
        // Only the first call builds the grid and starts the timers. Later calls re-read stones
        // and realm from the database, mirror them into prefs and apply the realm to the grid.
        if (isLoaded) {
            // 已加载过，仅刷新灵石和境界
            viewModelScope.launch {
                val cultivator = cultivatorRepository.getActiveCultivator()
                if (cultivator != null) {
                    playerSpiritStones.value = cultivator.spiritStones
                    // commit writes synchronously, so the prefs copy of stones and realm matches
                    // the database before the grid is resized below.
                    cultivatorPrefs.edit()
                        .putLong("spirit_stones", cultivator.spiritStones).commit()
                    cultivatorPrefs.edit()
                        .putString("realm", cultivator.realm.name).commit()
                    playerRealm.value = cultivator.realm
                    // grid is still null if the first load has not published it yet; in that case
                    // only stones and realm are refreshed.
                    grid.value?.let { g ->
                        val expectedSize = CaveEngine.getGridSizeForRealm(cultivator.realm)
                        // A realm change can change the expected size; buildings whose row or col
                        // is not below the new size are dropped. For example, going from size 5 to
                        // size 4 keeps (3,3) and drops (4,0).
                        val finalGrid = if (g.size != expectedSize) {
                            val newBuildings = g.buildings.filter { it.position.row < expectedSize && it.position.col < expectedSize }
                            g.copy(size = expectedSize, buildings = newBuildings)
                        } else g
                        grid.value = finalGrid
                        recalculate(finalGrid)
                    }
                }
            }
            return
        }
        // Because the flag is set before the coroutine starts, a second call during the first
        // database read takes the refresh path and finds grid still null.
        isLoaded = true

        viewModelScope.launch {
            // 读取玩家境界
            val cultivator = cultivatorRepository.getActiveCultivator()
            // When an active cultivator exists, the database is the source of truth and its stones
            // and realm are copied into prefs.
            val realm = if (cultivator != null) {
                cultivatorPrefs.edit().putLong("spirit_stones", cultivator.spiritStones).commit()
                cultivatorPrefs.edit().putString("realm", cultivator.realm.name).commit()
                playerSpiritStones.value = cultivator.spiritStones
                cultivator.realm
            } else {
                // Fallback with no active cultivator: the saved realm string is tried first as a
                // label, then as an enum name, then LIAN_QI is used. With no string at all,
                // realm_order is matched against RealmType.order.
                val realmLabel = cultivatorPrefs.getString("realm", null)
                val savedRealm = if (realmLabel == null) {
                    val realmOrder = cultivatorPrefs.getInt("realm_order", 0)
                    RealmType.entries.firstOrNull { it.order == realmOrder } ?: RealmType.LIAN_QI
                } else {
                    try {
                        RealmType.fromLabel(realmLabel)
                    } catch (_: Exception) {
                        try {
                            RealmType.valueOf(realmLabel)
                        } catch (_: Exception) {
                            RealmType.LIAN_QI
                        }
                    }
                }
                // 读取灵石
                playerSpiritStones.value = cultivatorPrefs.getLong("spirit_stones", 0)
                savedRealm
            }
            // The realm is published before the grid is loaded, so calculateFengShuiRecommendation
            // can read playerRealm during the first recalculate.
            playerRealm.value = realm

            // 加载网格数据
            loadGridData(realm)
        }
    }

    /**
     * Parses the saved grid by hand, field by field, so each missing field gets its own default. A
     * failed parse of the whole document is logged and falls through to the engine's initial grid
     * for the realm.
     */
    private fun loadGridData(realm: RealmType) {
        val gridJson = prefs.getString("cave_grid", null)
        var loadedGrid: CaveGrid? = null

        if (!gridJson.isNullOrBlank()) {
            try {
                val json = JsonParser.parseString(gridJson).asJsonObject
                // A saved grid with no size falls back to the realm size; the resize step below
                // may still change it.
                val size = json.get("size")?.asInt ?: CaveEngine.getGridSizeForRealm(realm)
                val buildingsArr = json.get("buildings")?.asJsonArray ?: JsonArray()
                val buildings = mutableListOf<Building>()
                for (e in buildingsArr) {
                    try {
                        val b = e.asJsonObject
                        // Each continue inside the argument list skips a building that lacks an
                        // id, templateId or name, before any Building is created.
                        buildings.add(Building(
                            id = b.get("id")?.asString ?: continue,
                            templateId = b.get("templateId")?.asString ?: continue,
                            name = b.get("name")?.asString ?: continue,
                            element = try {
                                // A missing element name or one not in ElementType becomes METAL.
                                ElementType.valueOf(b.get("element")?.asString ?: "METAL")
                            } catch (_: Exception) {
                                ElementType.METAL
                            },
                            level = b.get("level")?.asInt ?: 1,
                            position = run {
                                // A missing position object or coordinate defaults to 0, so such a
                                // building loads at cell (0,0).
                                val posJson = b.get("position")?.asJsonObject
                                BuildingPosition(
                                    row = posJson?.get("row")?.asInt ?: 0,
                                    col = posJson?.get("col")?.asInt ?: 0
                                )
                            },
                            lastCollectTime = b.get("lastCollectTime")?.asLong ?: System.currentTimeMillis(),
                            isUpgrading = b.get("isUpgrading")?.asBoolean ?: false,
                            upgradeFinishTime = b.get("upgradeFinishTime")?.asLong ?: 0L,
                            storedProduction = b.get("storedProduction")?.asInt ?: 0
                        ))
                    } catch (_: Exception) {
                        // 单个建筑解析失败，跳过
                    }
                }
                // A missing lastSaveTime defaults to the moment of loading.
                val lastSaveTime = json.get("lastSaveTime")?.asLong ?: System.currentTimeMillis()
                loadedGrid = CaveGrid(size = size, buildings = buildings, lastSaveTime = lastSaveTime)
            } catch (e: Exception) {
                Log.e("CaveVM", "洞府数据解析失败，使用空网格", e)
            }
        }

        // 兼容处理：如果没有加载到数据，创建初始网格
        val g = loadedGrid ?: CaveEngine.getInitialGrid(realm)

        // 确保网格尺寸与境界匹配
        val expectedSize = CaveEngine.getGridSizeForRealm(realm)
        // Same rule as the refresh path in load: cells outside the realm size are trimmed away.
        val finalGrid = if (g.size != expectedSize) {
            // 扩容/缩容网格
            val newBuildings = g.buildings.filter { it.position.row < expectedSize && it.position.col < expectedSize }
            g.copy(size = expectedSize, buildings = newBuildings)
        } else g

        // Publishing grid before recalculate matters, because calculateFengShuiRecommendation
        // reads grid.value rather than its argument.
        grid.value = finalGrid
        recalculate(finalGrid)

        // 加载产出历史
        loadProductionHistory()
        // 加载活跃事件
        loadActiveEvent()
        // 启动定时任务
        startAutoSave()
        // The timers start only here, so they run only after the first successful call into
        // loadGridData.
        startEventCheck()
    }

    // ===== 建筑操作 =====

    /**
     * 放置新建筑
     */
    fun placeBuilding(template: BuildingTemplate, row: Int, col: Int) {
        // The checks run in order: enough stones, free cell, no building of the same template yet.
        // The first failing check sets message and returns without touching the grid or the
        // stones.
        val g = grid.value ?: return
        val cost = CaveEngine.getBuildCost(template)
        val stones = playerSpiritStones.value ?: 0L
        if (stones < cost) {
            // The check uses the local stone LiveData, not the database.
            message.value = "灵石不足，需要${cost}灵石"
            return
        }

        // 检查目标格子是否已有建筑
        val existing = g.buildings.find { it.position.row == row && it.position.col == col }
        // The check for an occupied cell compares only row and col; whether the cell is inside the
        // grid is left to CaveEngine.placeBuilding.
        if (existing != null) {
            message.value = "该位置已有建筑"
            return
        }

        // 检查是否已有同类型建筑
        val hasSameType = g.buildings.any { it.templateId == template.id }
        // Each template can be placed at most once, which calculateFengShuiRecommendation also
        // relies on when it drops built templates.
        if (hasSameType) {
            message.value = "已有同类型建筑：${template.name}"
            return
        }

        // The id joins the current millisecond with the template id; since a template can exist
        // only once, two live buildings cannot share an id this way.
        val building = Building(
            id = "bld_${System.currentTimeMillis()}_${template.id}",
            templateId = template.id,
            name = template.name,
            element = template.element,
            level = 1,
            position = BuildingPosition(row, col),
            lastCollectTime = System.currentTimeMillis(),
            isUpgrading = false,
            upgradeFinishTime = 0L,
            storedProduction = 0
        )

        val afterPlace = CaveEngine.placeBuilding(g, building, row, col)
        // The engine's verdict is read from the building count: if the count did not change, the
        // placement counts as refused and nothing is charged.
        if (afterPlace.buildings.size == g.buildings.size) {
            message.value = "无法在此处建造，请检查位置和建筑类型"
            return
        }

        // Stones are deducted only after the engine accepts the placement, and the grid is saved
        // after the deduction.
        grid.value = afterPlace
        recalculate(afterPlace)
        deductSpiritStones(cost.toLong())
        saveGrid(afterPlace)
        message.value = "建造${template.name}成功！消耗${cost}灵石"

        Log.d("CaveVM", "建筑放置成功: ${template.name} at ($row,$col), 总建筑数: ${afterPlace.buildings.size}")
    }

    /**
     * 消耗灵石开始升级建筑
     */
    fun upgradeBuilding(buildingId: String) {
        // An unknown building id or template id returns silently, without setting a message.
        val g = grid.value ?: return
        val building = g.buildings.find { it.id == buildingId } ?: return
        val template = BuildingPool.getById(building.templateId) ?: return

        // Checks run in this order: max level, already upgrading, enough stones.
        if (building.level >= template.maxLevel) {
            message.value = "${building.name}已达最高等级"
            return
        }

        if (building.isUpgrading) {
            message.value = "${building.name}正在升级中"
            return
        }

        // The cost is computed from the building before the upgrade, at its current level.
        val upgradeCost = CaveEngine.getUpgradeCost(building)
        val stones = playerSpiritStones.value ?: 0L

        if (stones < upgradeCost) {
            message.value = "灵石不足，升级需要${upgradeCost}灵石"
            return
        }

        // CaveEngine.upgradeBuilding marks the building as upgrading, starting from the current
        // time. checkUpgrades later finishes it through CaveEngine.checkUpgradeComplete.
        val upgrading = CaveEngine.upgradeBuilding(building, System.currentTimeMillis())
        val newBuildings = g.buildings.toMutableList()
        val idx = newBuildings.indexOfFirst { it.id == buildingId }
        // idx cannot be -1 here, because the building was found by the same id a few lines above.
        newBuildings[idx] = upgrading
        val afterUpgrade = g.copy(buildings = newBuildings)
        grid.value = afterUpgrade
        recalculate(afterUpgrade)
        deductSpiritStones(upgradeCost.toLong())
        saveGrid(afterUpgrade)

        // The duration is read from the pre-upgrade building, the same one that was used for the
        // cost.
        val upgradeTime = CaveEngine.getUpgradeTimeMinutes(building)
        message.value = "${building.name}开始升级，预计${upgradeTime}分钟完成，消耗${upgradeCost}灵石"
    }

    /**
     * 材料升级：消耗灵石 + 材料，成功率受风水影响
     */
    fun upgradeBuildingWithMaterials(buildingId: String) {
        // Uses the same guards and stone check as upgradeBuilding, then adds a material check and
        // a random success roll.
        val g = grid.value ?: return
        val building = g.buildings.find { it.id == buildingId } ?: return
        val template = BuildingPool.getById(building.templateId) ?: return

        if (building.level >= template.maxLevel) {
            message.value = "${building.name}已达最高等级"
            return
        }

        if (building.isUpgrading) {
            message.value = "${building.name}正在升级中"
            return
        }

        val upgradeCost = CaveEngine.getUpgradeCost(building)
        val stones = playerSpiritStones.value ?: 0L
        if (stones < upgradeCost) {
            message.value = "灵石不足，升级需要${upgradeCost}灵石"
            return
        }

        // 检查材料
        val requiredMaterials = getUpgradeMaterialReqs(building)
        // Every material is checked before any is deducted, so a shortfall leaves all counters and
        // stones unchanged.
        for (mat in requiredMaterials) {
            val owned = getMaterialCount(mat.materialType)
            if (owned < mat.amount) {
                message.value = "材料不足：${mat.materialLabel}需要${mat.amount}，仅有${owned}"
                return
            }
        }

        // 消耗材料
        for (mat in requiredMaterials) {
            // Materials and stones are spent before the roll, so both outcomes pay. A failure
            // later returns half of each.
            deductMaterial(mat.materialType, mat.amount)
        }
        deductSpiritStones(upgradeCost.toLong())

        // 计算成功率
        val successRate = calculateUpgradeSuccessRate(building)
        // Random.nextDouble is in [0, 1), so a rate of 0.84 succeeds with an 84% chance.
        val isSuccess = Random.nextDouble() < successRate

        if (isSuccess) {
            // 成功：开始升级
            val upgrading = CaveEngine.upgradeBuilding(building, System.currentTimeMillis())
            val newBuildings = g.buildings.toMutableList()
            val idx = newBuildings.indexOfFirst { it.id == buildingId }
            newBuildings[idx] = upgrading
            val afterUpgrade = g.copy(buildings = newBuildings)
            grid.value = afterUpgrade
            recalculate(afterUpgrade)
            saveGrid(afterUpgrade)
            val upgradeTime = CaveEngine.getUpgradeTimeMinutes(building)
            // On success the refund list is empty; the UI tells the outcomes apart by the boolean.
            upgradeResult.value = UpgradeResult(buildingId, true, emptyList())
            message.value = "${building.name}升级成功！成功率${String.format("%.0f", successRate * 100)}%，预计${upgradeTime}分钟完成"
        } else {
            // 失败：返还部分材料
            val refunded = requiredMaterials.map { mat ->
                val refundAmount = (mat.amount * 0.5).toInt().coerceAtLeast(1)
                // The refund is half the spent amount, rounded down, but at least 1. For example,
                // 10 gives 5, 3 gives 1 and 1 gives 1. It goes back through addMaterial, which
                // also re-adds the matching inventory item.
                addMaterial(mat.materialType, refundAmount)
                UpgradeMaterialReq(mat.materialType, mat.materialLabel, refundAmount)
            }
            // 也返还部分灵石
            val stoneRefund = (upgradeCost * 0.5).toLong()
            // Half the stone cost is returned, rounded down: a cost of 1001 gives back 500.
            addSpiritStones(stoneRefund)
            upgradeResult.value = UpgradeResult(buildingId, false, refunded)
            val refundMsg = refunded.joinToString("、") { "${it.materialLabel}x${it.amount}" }
            message.value = "${building.name}升级失败！返还材料：$refundMsg，返还灵石：$stoneRefund"
        }
    }

    /**
     * 计算升级成功率（受风水影响）
     */
    fun calculateUpgradeSuccessRate(building: Building): Double {
        // The base rate is 0.9 minus 0.03 per level, floored at 0.5. The current feng shui bonus
        // adds 0.2 times itself, and the sum is clamped to [0.3, 0.95]. Level 2 with bonus 0.25
        // gives 0.84 + 0.05 = 0.89. Level 15 gives a floored base of 0.5; with bonus -1.0 that
        // becomes 0.3.
        val bonus = fengShuiBonus.value ?: 0.0
        val baseRate = (0.9 - building.level * 0.03).coerceAtLeast(0.5)
        val bonusRate = bonus * 0.2
        return (baseRate + bonusRate).coerceIn(0.3, 0.95)
    }

    /**
     * 获取升级所需材料
     */
    fun getUpgradeMaterialReqs(building: Building): List<UpgradeMaterialReq> {
        // Each entry names a cultivator prefs key, a display label and an amount that grows
        // linearly with the current level. Level 3 METAL needs 6 cave_ores and 3 cave_herbs. Any
        // element outside the five listed gets comprehension and pills.
        val level = building.level
        return when (building.element) {
            ElementType.METAL -> listOf(
                UpgradeMaterialReq("cave_ores", "矿石", level * 2),
                UpgradeMaterialReq("cave_herbs", "灵草", level)
            )
            ElementType.WOOD -> listOf(
                UpgradeMaterialReq("cave_herbs", "灵草", level * 3),
                UpgradeMaterialReq("cave_pills", "丹药", level)
            )
            ElementType.FIRE -> listOf(
                UpgradeMaterialReq("cave_pills", "丹药", level * 2),
                UpgradeMaterialReq("cave_ores", "矿石", level)
            )
            ElementType.WATER -> listOf(
                UpgradeMaterialReq("cave_herbs", "灵草", level * 2),
                UpgradeMaterialReq("cave_comprehension", "悟性", level)
            )
            ElementType.EARTH -> listOf(
                UpgradeMaterialReq("cave_ores", "矿石", level * 3),
                UpgradeMaterialReq("cave_herbs", "灵草", level)
            )
            else -> listOf(
                UpgradeMaterialReq("cave_comprehension", "悟性", level * 2),
                UpgradeMaterialReq("cave_pills", "丹药", level)
            )
        }
    }

    /**
     * 获取升级进度（0-1）
     */
    fun getUpgradeProgress(building: Building): Float {
        // Returns 0 unless the building is upgrading with a finish time set. The start is rebuilt
        // by subtracting the duration for the current level from the finish time. With a 10-minute
        // upgrade that ends at T and now at T minus 4 minutes, elapsed is 6 minutes, so the result
        // is 0.6.
        if (!building.isUpgrading || building.upgradeFinishTime <= 0) return 0f
        val totalMs = CaveEngine.getUpgradeTimeMinutes(building) * 60_000L
        val startTime = building.upgradeFinishTime - totalMs
        val elapsed = System.currentTimeMillis() - startTime
        return (elapsed.toFloat() / totalMs).coerceIn(0f, 1f)
    }

    /**
     * 获取产出上限
     */
    fun getProductionCap(building: Building): Int {
        // Delegates to CaveEngine so the UI can show the storage cap next to the stored
        // production.
        return CaveEngine.getProductionCap(building)
    }

    /**
     * 移动建筑到新位置
     */
    fun moveBuilding(buildingId: String, newRow: Int, newCol: Int) {
        val g = grid.value ?: return
        val building = g.buildings.find { it.id == buildingId } ?: return

        // The target cell must hold no building; moving a building onto its own cell also counts
        // as occupied.
        val target = g.buildings.find { it.position.row == newRow && it.position.col == newCol }
        if (target != null) {
            message.value = "目标位置已有建筑"
            return
        }

        val template = BuildingPool.getById(building.templateId)
        // The move costs 20% of the template's baseCost per level, truncated. A baseCost of 500 at
        // level 3 costs 300. Without a template it costs 100 per level.
        val moveCost = if (template != null) (template.baseCost * 0.2 * building.level).toLong() else building.level * 100L
        val stones = playerSpiritStones.value ?: 0L
        if (stones < moveCost) {
            message.value = "灵石不足，移动需要${moveCost}灵石"
            return
        }

        // copy keeps the level, timers and stored production; only the position changes.
        val moved = building.copy(position = BuildingPosition(newRow, newCol))
        val newBuildings = g.buildings.toMutableList()
        val idx = newBuildings.indexOfFirst { it.id == buildingId }
        newBuildings[idx] = moved
        val afterMove = g.copy(buildings = newBuildings)
        grid.value = afterMove
        recalculate(afterMove)
        deductSpiritStones(moveCost)
        saveGrid(afterMove)
        // The message shows 1-based coordinates, while the grid uses 0-based ones.
        message.value = "${building.name}已移动至(${newRow + 1},${newCol + 1})，消耗${moveCost}灵石"
    }

    /**
     * 计算风水评级
     */
    fun calculateFengShuiRating(bonus: Double): String {
        // The bands are checked in order, so each includes its lower bound: -0.1 gives 平, 0.1
        // gives 吉, 0.3 gives 大吉 and 0.5 or more gives 天吉.
        return when {
            bonus < -0.1 -> "凶"
            bonus < 0.1 -> "平"
            bonus < 0.3 -> "吉"
            bonus < 0.5 -> "大吉"
            else -> "天吉"
        }
    }

    /**
     * 计算风水推荐 — 找到最优建造位置
     */
    fun calculateFengShuiRecommendation() {
        // Writes its result into fengShuiRecommendation instead of returning it. It reads
        // grid.value and playerRealm, so callers must publish the grid first.
        val g = grid.value ?: return
        val realm = playerRealm.value ?: return
        val unlocked = BuildingPool.getUnlockedTemplates(realm)
        val existingIds = g.buildings.map { it.templateId }.toSet()
        // Templates that are already built are left out, since placeBuilding allows only one
        // building per template.
        val buildable = unlocked.filter { it.id !in existingIds }
        if (buildable.isEmpty()) {
            fengShuiRecommendation.value = null
            return
        }

        // 获取所有空位置
        val emptyPositions = mutableListOf<Pair<Int, Int>>()
        // Cells are scanned row by row. Combined with the strict comparison below, a tie keeps the
        // first template in the list and the earliest cell.
        for (r in 0 until g.size) {
            for (c in 0 until g.size) {
                if (g.buildings.none { it.position.row == r && it.position.col == c }) {
                    emptyPositions.add(r to c)
                }
            }
        }
        if (emptyPositions.isEmpty()) {
            fengShuiRecommendation.value = null
            return
        }

        // 五行相生关系
        val shengPairs = listOf(
            ElementType.METAL to ElementType.WATER,
            ElementType.WATER to ElementType.WOOD,
            ElementType.WOOD to ElementType.FIRE,
            ElementType.FIRE to ElementType.EARTH,
            ElementType.EARTH to ElementType.METAL
        )

        var bestReco = ""
        var bestScore = Double.NEGATIVE_INFINITY

        // 对每个可建造建筑，计算最佳位置
        for (tmpl in buildable.take(8)) { // 最多分析8个建筑
            for ((r, c) in emptyPositions) {
                // The score is the template's own bonus, plus 0.08 for each orthogonal neighbour
                // this element generates, plus 0.04 for each neighbour that generates this
                // element. A WATER template scores +0.08 next to WOOD and +0.04 next to METAL.
                // Offsets outside the grid simply find no building.
                var score: Double = tmpl.fengShuiBonus.toDouble()
                // 与上下左右相邻建筑的五行相生加成
                for ((dr, dc) in listOf(-1 to 0, 1 to 0, 0 to -1, 0 to 1)) {
                    val neighbor = g.buildings.firstOrNull {
                        it.position.row == r + dr && it.position.col == c + dc
                    }
                    if (neighbor != null) {
                        if ((tmpl.element to neighbor.element) in shengPairs) score += 0.08
                        if ((neighbor.element to tmpl.element) in shengPairs) score += 0.04
                    }
                }
                if (score > bestScore) {
                    bestReco = "建议在(${r + 1},${c + 1})建造${tmpl.name}(${tmpl.element.label}属性)，可提升风水"
                    bestScore = score
                }
            }
        }

        // Any finite score beats NEGATIVE_INFINITY, so after the two empty-checks above bestReco
        // is always set and the null branch is not reached here.
        fengShuiRecommendation.value = if (bestReco.isNotEmpty()) bestReco else null
    }

    /**
     * 获取建筑组合效果
     */
    fun getBuildingComboEffects(building: Building): List<String> {
        // Returns display strings only; nothing here changes production.
        val g = grid.value ?: return emptyList()
        val effects = mutableListOf<String>()

        // 检查相邻建筑组合
        val neighbors = g.buildings.filter { other ->
            val dist = kotlin.math.abs(other.position.row - building.position.row) +
                    kotlin.math.abs(other.position.col - building.position.col)
            // A Manhattan distance of 1 selects exactly the four orthogonal neighbours; diagonals
            // and the building itself are left out.
            dist == 1
        }

        val neighborIds = neighbors.map { it.templateId }.toSet()

        // 组合效果定义
        val combos = listOf(
            Triple(setOf("lingtian", "liandan_fang"), "药道相合", "灵草产出+20%"),
            Triple(setOf("lingquan", "zangjing_ge"), "灵泉悟道", "悟性产出+20%"),
            Triple(setOf("lianqi_fang", "tiekuang_yao"), "器道相合", "法器产出+20%"),
            Triple(setOf("juling_zhentai", "huoyan_tan"), "灵火聚阵", "修炼加成+15%"),
            Triple(setOf("yaoyuan", "liandan_fang"), "丹药精炼", "丹药产出+15%"),
            Triple(setOf("shenhuo_lu", "liandan_fang"), "神火炼丹", "丹药产出+25%"),
            Triple(setOf("wudao_tai", "zangjing_ge"), "悟道参经", "悟性产出+25%"),
            Triple(setOf("huxin_ting", "lingquan"), "水灵汇聚", "灵石产出+20%"),
            Triple(setOf("fengxian_ta", "daoxin_dian"), "道心镇劫", "渡劫抗性+30%"),
            Triple(setOf("tianyuan_shu", "yaoyuan"), "神木灵药", "稀有灵草+25%"),
        )

        // A building can match several pairs. Each pair holds two ids, so first finds the partner
        // id, and the pair counts only if that partner is adjacent.
        for ((ids, name, desc) in combos) {
            if (building.templateId in ids) {
                val otherId = ids.first { it != building.templateId }
                if (otherId in neighborIds) {
                    effects.add("$name：$desc")
                }
            }
        }

        return effects
    }

    /**
     * 检查并触发洞府事件
     */
    private fun checkAndTriggerEvent() {
        // An expired event does not block: it is replaced by the new one.
        val current = activeEvent.value
        if (current != null && current.isActive()) return // 已有事件

        // 12%概率触发
        if (Random.nextDouble() > 0.12) return

        // The early return above fires when the roll exceeds 0.12, so about 12% of checks get
        // here. With the 5-minute loop that is about one event per 42 minutes on average.
        val events = listOf(
            CaveEvent(
                id = "evt_${System.currentTimeMillis()}",
                name = "灵气潮汐",
                description = "天地灵气涌动，所有建筑产出暂时提升！",
                eventType = "spirit_tide",
                startTime = System.currentTimeMillis(),
                durationMinutes = 10,
                effectDescription = "所有产出+50%，持续10分钟"
            ),
            CaveEvent(
                id = "evt_${System.currentTimeMillis()}",
                name = "妖兽入侵",
                description = "妖兽闯入洞府，部分存储产出被掠夺！",
                eventType = "beast_invasion",
                startTime = System.currentTimeMillis(),
                durationMinutes = 5,
                effectDescription = "损失20%存储产出，获得灵兽经验"
            ),
            CaveEvent(
                id = "evt_${System.currentTimeMillis()}",
                name = "仙人赐福",
                description = "路过的仙人为洞府赐下福泽！",
                eventType = "immortal_blessing",
                startTime = System.currentTimeMillis(),
                durationMinutes = 8,
                effectDescription = "随机获得额外资源奖励"
            ),
            CaveEvent(
                id = "evt_${System.currentTimeMillis()}",
                name = "灵脉波动",
                description = "地下灵脉产生共振，风水暂时提升！",
                eventType = "vein_fluctuation",
                startTime = System.currentTimeMillis(),
                durationMinutes = 15,
                effectDescription = "风水加成+0.15，持续15分钟"
            ),
            CaveEvent(
                id = "evt_${System.currentTimeMillis()}",
                name = "天降异宝",
                description = "天外飞来一件异宝，落入洞府之中！",
                eventType = "heavenly_treasure",
                startTime = System.currentTimeMillis(),
                durationMinutes = 3,
                effectDescription = "获得稀有材料奖励"
            ),
        )

        // Each of the five events is equally likely. The event is saved before its effect is
        // applied.
        val event = events.random(Random)
        activeEvent.value = event
        saveActiveEvent(event)
        // 应用即时效果
        applyEventEffect(event)
        message.value = "洞府事件：${event.name}！${event.effectDescription}"
    }

    private fun applyEventEffect(event: CaveEvent) {
        // Only immortal_blessing, heavenly_treasure and beast_invasion change state in this
        // method; any other type sets only activeEvent and the message.
        when (event.eventType) {
            "immortal_blessing" -> {
                // 给予材料奖励
                addMaterial("cave_herbs", 5)
                addMaterial("cave_pills", 3)
                addMaterial("cave_ores", 4)
            }
            "heavenly_treasure" -> {
                addMaterial("cave_artifacts", 2)
                addMaterial("cave_comprehension", 5)
            }
            "beast_invasion" -> {
                val g = grid.value ?: return
                val fengshui = CaveEngine.calculateFengShui(g)
                // The loss is 20% of the stored amount that the engine computes for now,
                // truncated, and it is subtracted from the building's storedProduction field,
                // floored at 0. For example, 47 stored gives a loss of 9. The grid is saved here,
                // but recalculate is not called.
                val lossedBuildings = g.buildings.map { b ->
                    val stored = CaveEngine.calculateStoredProduction(b, fengshui, System.currentTimeMillis())
                    val loss = (stored * 0.2).toInt()
                    b.copy(storedProduction = (b.storedProduction - loss).coerceAtLeast(0))
                }
                val newGrid = g.copy(buildings = lossedBuildings)
                grid.value = newGrid
                saveGrid(newGrid)
                // Beast experience is 10 per building: 6 buildings give 60. It is counted from the
                // grid before the losses were applied.
                addMaterial("cave_beast_exp", g.buildings.size * 10)
            }
        }
    }

    /**
     * 刷新事件倒计时
     */
    fun refreshEventCountdown() {
        // An expired event is removed from both LiveData and prefs; only an active one updates the
        // countdown.
        val event = activeEvent.value ?: return
        if (!event.isActive()) {
            activeEvent.value = null
            clearActiveEvent()
            return
        }
        eventCountdown.value = event.getRemainingMs()
    }

    /**
     * 拆除建筑
     */
    fun demolishBuilding(buildingId: String) {
        val g = grid.value ?: return
        val building = g.buildings.find { it.id == buildingId } ?: return

        // The refund is computed before removal, while the building is still in the grid.
        val refund = CaveEngine.getDemolishRefund(building)
        val afterDemolish = CaveEngine.removeBuilding(g, buildingId)
        grid.value = afterDemolish
        recalculate(afterDemolish)
        addSpiritStones(refund.toLong())
        saveGrid(afterDemolish)
        message.value = "拆除${building.name}，返还${refund}灵石"
    }

    // ===== 升级/收菜 =====

    /**
     * 检查升级完成状态
     */
    fun checkUpgrades() {
        val g = grid.value ?: return
        val now = System.currentTimeMillis()
        val updatedBuildings = mutableListOf<Building>()
        var hasChange = false
        val completedNames = mutableListOf<String>()

        // The list is rebuilt in the original order. The engine returns null for buildings that
        // are not finished, and those are kept as they are.
        for (building in g.buildings) {
            val finished = CaveEngine.checkUpgradeComplete(building, now)
            if (finished != null) {
                updatedBuildings.add(finished)
                hasChange = true
                completedNames.add(finished.name)
            } else {
                updatedBuildings.add(building)
            }
        }

        if (hasChange) {
            val afterUpgrade = g.copy(buildings = updatedBuildings)
            grid.value = afterUpgrade
            recalculate(afterUpgrade)
            saveGrid(afterUpgrade)
            // This check always holds when hasChange is true, because both are set together.
            if (completedNames.isNotEmpty()) {
                message.value = "${completedNames.joinToString("、")}升级完成！"
            }
        }
    }

    /**
     * 一键收菜：收集所有建筑产出并入自身资源系统
     */
    fun collectAll() {
        val g = grid.value ?: return
        val now = System.currentTimeMillis()
        // The engine returns the collected amounts by key, plus a grid whose buildings have their
        // collection state reset to now.
        val (productions, updatedGrid) = CaveEngine.collectAllProductions(g, now)

        // With nothing to collect, the grid is neither replaced nor saved.
        if (productions.isEmpty()) {
            message.value = "暂无可收取的产出"
            return
        }

        grid.value = updatedGrid
        recalculate(updatedGrid)
        saveGrid(updatedGrid)

        // 应用产出到玩家资源
        viewModelScope.launch {
            // The resources are applied asynchronously. collectedProductions, the history and the
            // message are set right away, before the database and inventory writes finish.
            applyProductions(productions)
        }

        collectedProductions.value = productions

        // 保存产出历史记录
        saveProductionRecord(productions)

        val summary = productions.entries.joinToString("、") { (k, v) ->
            val label = productionTypeLabel(k)
            "$label+$v"
        }
        message.value = "收取成功：$summary"
    }

    /**
     * 将产出资源应用到玩家的实际资源系统
     */
    private suspend fun applyProductions(productions: Map<String, Int>) {
        // Without an active cultivator the loop is skipped entirely, while the grid has already
        // been reset and saved.
        val cultivator = cultivatorRepository.getActiveCultivator() ?: return
        val cultivatorId = cultivator.id

        // Keys with no branch, such as prophecy, are not applied anywhere.
        for ((type, amount) in productions) {
            when (type) {
                "spirit_stones", "spirit_stones_rare" -> {
                    // 灵石直接加到修炼者灵石
                    cultivatorRepository.addSpiritStones(cultivatorId, amount.toLong())
                    // 同步到 SharedPreferences
                    val cult = cultivatorRepository.getActiveCultivator()
                    if (cult != null) {
                        playerSpiritStones.value = cult.spiritStones
                        cultivatorPrefs.edit().putLong("spirit_stones", cult.spiritStones).commit()
                    }
                }
                "herb", "herb_rare" -> {
                    // 灵草材料写入库存
                    try {
                        // Inventory failures are swallowed. The cave_herbs counter below is still
                        // raised, so the material upgrade check sees the herbs either way.
                        val herbType = if (type == "herb_rare") "稀有灵草" else "灵草"
                        inventoryRepository.addItem(cultivatorId, Item(
                            name = herbType,
                            type = ItemType.MATERIAL,
                            quantity = amount,
                            quality = if (type == "herb_rare") Quality.SPIRIT else Quality.COMMON,
                            description = "洞府产出",
                            materialType = MaterialType.HERB
                        ))
                    } catch (_: Exception) { /* 库存添加失败不阻断流程 */ }
                    // 同时保存到洞府材料存储
                    val current = cultivatorPrefs.getInt("cave_herbs", 0)
                    cultivatorPrefs.edit().putInt("cave_herbs", current + amount).apply()
                }
                "ore" -> {
                    try {
                        inventoryRepository.addItem(cultivatorId, Item(
                            name = "矿石",
                            type = ItemType.MATERIAL,
                            quantity = amount,
                            quality = Quality.COMMON,
                            description = "洞府产出",
                            materialType = MaterialType.ORE
                        ))
                    } catch (_: Exception) { /* 库存添加失败不阻断流程 */ }
                    val current = cultivatorPrefs.getInt("cave_ores", 0)
                    cultivatorPrefs.edit().putInt("cave_ores", current + amount).apply()
                }
                "pill" -> {
                    try {
                        inventoryRepository.addItem(cultivatorId, Item(
                            name = "丹药",
                            type = ItemType.CONSUMABLE,
                            quantity = amount,
                            quality = Quality.COMMON,
                            description = "洞府产出",
                            consumableType = ConsumableType.PILL
                        ))
                    } catch (_: Exception) { /* 库存添加失败不阻断流程 */ }
                    val current = cultivatorPrefs.getInt("cave_pills", 0)
                    cultivatorPrefs.edit().putInt("cave_pills", current + amount).apply()
                }
                "comprehension_rare", "comprehension" -> {
                    // 悟性累计到洞府存储
                    val current = cultivatorPrefs.getInt("cave_comprehension", 0)
                    cultivatorPrefs.edit().putInt("cave_comprehension", current + amount).apply()
                }
                "artifact" -> {
                    // 法器材料写入库存
                    try {
                        inventoryRepository.addItem(cultivatorId, Item(
                            name = "法器材料",
                            type = ItemType.MATERIAL,
                            quantity = amount,
                            quality = Quality.SPIRIT,
                            description = "洞府产出",
                            materialType = MaterialType.AUX
                        ))
                    } catch (_: Exception) { /* 库存添加失败不阻断流程 */ }
                    val current = cultivatorPrefs.getInt("cave_artifacts", 0)
                    cultivatorPrefs.edit().putInt("cave_artifacts", current + amount).apply()
                }
                "beast_exp" -> {
                    val current = cultivatorPrefs.getInt("cave_beast_exp", 0)
                    cultivatorPrefs.edit().putInt("cave_beast_exp", current + amount).apply()
                }
                "cultivation_bonus" -> {
                    val current = cultivatorPrefs.getInt("cave_cultivation_bonus", 0)
                    cultivatorPrefs.edit().putInt("cave_cultivation_bonus", current + amount).apply()
                }
                "formation_exp" -> {
                    val current = cultivatorPrefs.getInt("cave_formation_exp", 0)
                    cultivatorPrefs.edit().putInt("cave_formation_exp", current + amount).apply()
                }
                "tribulation_resist" -> {
                    val current = cultivatorPrefs.getInt("cave_tribulation_resist", 0)
                    cultivatorPrefs.edit().putInt("cave_tribulation_resist", current + amount).apply()
                }
            }
        }
    }

    /**
     * 计算并刷新待收取产出（从上次收取到现在）
     */
    fun refreshPending() {
        // Unlike recalculate, this refreshes only the pending preview.
        val g = grid.value ?: return
        val now = System.currentTimeMillis()
        pendingProductions.value = CaveEngine.getPendingProductions(g, now)
    }

    /**
     * 清除消息
     */
    fun clearMessage() {
        message.value = null
    }

    /**
     * 清除升级结果
     */
    fun clearUpgradeResult() {
        upgradeResult.value = null
    }

    // ===== 内部工具 =====

    /**
     * 重新计算所有衍生数据
     */
    private fun recalculate(g: CaveGrid) {
        // The bonus is computed once and used both for the LiveData and for the rating. The
        // recommendation runs last and reads grid.value, which every caller sets to g before
        // calling.
        val bonus = CaveEngine.calculateFengShui(g)
        fengShuiBonus.value = bonus
        fengShuiDetail.value = CaveEngine.calculateFengShuiDetail(g)
        totalProductionPerHour.value = CaveEngine.getTotalProductionPerHour(g)
        pendingProductions.value = CaveEngine.getPendingProductions(g, System.currentTimeMillis())
        // 计算风水评级
        fengShuiRating.value = calculateFengShuiRating(bonus)
        // 计算风水推荐
        calculateFengShuiRecommendation()
    }

    /**
     * 检查材料数量
     */
    private fun getMaterialCount(prefsKey: String): Int {
        // Reads only the prefs counter, not the inventory.
        return cultivatorPrefs.getInt(prefsKey, 0)
    }

    /**
     * 扣除材料
     */
    private fun deductMaterial(prefsKey: String, amount: Int) {
        // The counter is floored at 0. Only the four item keys remove inventory by name, and they
        // do so asynchronously; cave_comprehension changes only in prefs.
        val current = cultivatorPrefs.getInt(prefsKey, 0)
        cultivatorPrefs.edit().putInt(prefsKey, (current - amount).coerceAtLeast(0)).apply()

        val itemNameForKey = when (prefsKey) {
            "cave_ores" -> "矿石"
            "cave_herbs" -> "灵草"
            "cave_pills" -> "丹药"
            "cave_artifacts" -> "法器材料"
            else -> null
        }
        if (itemNameForKey != null) {
            viewModelScope.launch {
                val cult = cultivatorRepository.getActiveCultivator() ?: return@launch
                val cultivatorId = cult.id ?: return@launch
                inventoryRepository.consumeItemByName(cultivatorId, itemNameForKey, amount)
            }
        }
    }

    /**
     * 添加材料
     */
    private fun addMaterial(prefsKey: String, amount: Int) {
        // The prefs counter is raised at once. The same four keys as in deductMaterial also add an
        // inventory item asynchronously; cave_comprehension and cave_beast_exp go only to prefs.
        val current = cultivatorPrefs.getInt(prefsKey, 0)
        cultivatorPrefs.edit().putInt(prefsKey, current + amount).apply()

        val item = when (prefsKey) {
            "cave_ores" -> Item(name = "矿石", type = ItemType.MATERIAL, quantity = amount, quality = Quality.COMMON, description = "洞府返还", materialType = MaterialType.ORE)
            "cave_herbs" -> Item(name = "灵草", type = ItemType.MATERIAL, quantity = amount, quality = Quality.COMMON, description = "洞府返还", materialType = MaterialType.HERB)
            "cave_pills" -> Item(name = "丹药", type = ItemType.CONSUMABLE, quantity = amount, quality = Quality.COMMON, description = "洞府返还", consumableType = ConsumableType.PILL)
            "cave_artifacts" -> Item(name = "法器材料", type = ItemType.MATERIAL, quantity = amount, quality = Quality.SPIRIT, description = "洞府返还", materialType = MaterialType.AUX)
            else -> null
        }
        if (item != null) {
            viewModelScope.launch {
                val cult = cultivatorRepository.getActiveCultivator() ?: return@launch
                val cultivatorId = cult.id ?: return@launch
                inventoryRepository.addItem(cultivatorId, item)
            }
        }
    }

    /**
     * 扣除灵石
     */
    private fun deductSpiritStones(amount: Long) {
        // The local count is floored at zero, while the database is adjusted by the full negative
        // amount through addSpiritStones.
        val current = playerSpiritStones.value ?: 0L
        val newStones = (current - amount).coerceAtLeast(0)
        playerSpiritStones.value = newStones
        cultivatorPrefs.edit().putLong("spirit_stones", newStones).commit()

        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator() ?: return@launch
            cultivatorRepository.addSpiritStones(cultivator.id, -amount)
        }
    }

    /**
     * 增加灵石
     */
    private fun addSpiritStones(amount: Long) {
        val current = playerSpiritStones.value ?: 0L
        val newStones = current + amount
        playerSpiritStones.value = newStones
        // The prefs copy is written with commit; the database is updated later in a coroutine.
        cultivatorPrefs.edit().putLong("spirit_stones", newStones).commit()

        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator() ?: return@launch
            cultivatorRepository.addSpiritStones(cultivator.id, amount)
        }
    }

    /**
     * 保存网格数据
     */
    private fun saveGrid(grid: CaveGrid) {
        try {
            // Gson writes the whole CaveGrid, and loadGridData reads it back by property name, so
            // renaming a Building or CaveGrid property changes what is restored.
            val json = JsonHelper.gson.toJson(grid)
            prefs.edit()
                .putString("cave_grid", json)
                .apply()
        } catch (e: Exception) {
            Log.e("CaveVM", "洞府数据保存失败", e)
        }
    }

    /**
     * 保存产出记录到历史
     */
    private fun saveProductionRecord(productions: Map<String, Int>) {
        val current = productionHistory.value?.toMutableList() ?: mutableListOf()
        // The newest record goes first and the list is trimmed to 5, so the sixth collect drops
        // the oldest record.
        current.add(0, ProductionRecord(System.currentTimeMillis(), productions))
        // 保留最近5条
        while (current.size > 5) current.removeAt(current.lastIndex)
        productionHistory.value = current
        // 持久化
        try {
            val json = JsonHelper.gson.toJson(current)
            prefs.edit().putString("production_history", json).apply()
        } catch (e: Exception) {
            Log.e("CaveVM", "产出历史保存失败", e)
        }
    }

    /**
     * 加载产出历史
     */
    private fun loadProductionHistory() {
        val json = prefs.getString("production_history", null)
        if (!json.isNullOrBlank()) {
            try {
                // The TypeToken keeps the element type of List<ProductionRecord>, so Gson builds
                // ProductionRecord objects instead of maps.
                val type = object : TypeToken<List<ProductionRecord>>() {}.type
                val loaded: List<ProductionRecord>? = JsonHelper.gson.fromJson(json, type)
                productionHistory.value = loaded ?: emptyList()
            } catch (_: Exception) { productionHistory.value = emptyList() }
        }
    }

    /**
     * 保存活跃事件
     */
    private fun saveActiveEvent(event: CaveEvent) {
        try {
            val json = JsonHelper.gson.toJson(event)
            prefs.edit().putString("active_event", json).apply()
        } catch (e: Exception) { Log.e("CaveVM", "事件保存失败", e) }
    }

    /**
     * 加载活跃事件
     */
    private fun loadActiveEvent() {
        val json = prefs.getString("active_event", null)
        if (!json.isNullOrBlank()) {
            try {
                val event = JsonHelper.gson.fromJson(json, CaveEvent::class.java)
                // An expired saved event is removed from prefs instead of being restored.
                if (event != null && event.isActive()) {
                    activeEvent.value = event
                } else {
                    clearActiveEvent()
                }
            } catch (_: Exception) { clearActiveEvent() }
        }
    }

    private fun clearActiveEvent() {
        // Clears only the prefs entry; callers reset activeEvent themselves when needed.
        prefs.edit().remove("active_event").apply()
    }

    // ===== 定时任务 =====

    private fun startAutoSave() {
        autoSaveJob?.cancel()
        autoSaveJob = viewModelScope.launch {
            // The loop runs until viewModelScope is cancelled. A tick does nothing while grid is
            // null.
            while (true) {
                delay(30000) // 30秒
                grid.value?.let {
                    saveGrid(it)
                    // checkUpgrades saves the grid again if an upgrade finished during this tick.
                    checkUpgrades() // 同时检查升级完成
                    refreshPending() // 刷新待收取产出
                    refreshEventCountdown() // 刷新事件倒计时
                }
            }
        }
    }

    private fun startEventCheck() {
        eventCheckJob?.cancel()
        eventCheckJob = viewModelScope.launch {
            // The first roll comes one minute after loading; after that the delay follows each
            // check.
            delay(60000) // 首次检查前等待1分钟
            while (true) {
                checkAndTriggerEvent()
                delay(300000) // 每5分钟检查一次事件
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        autoSaveJob?.cancel()
        eventCheckJob?.cancel()
        // The jobs are cancelled first, so the final save cannot race a save from the loop.
        grid.value?.let { saveGrid(it) }
    }

    // ===== 洞府仙缘 =====

    private val adPrefs = application.getSharedPreferences("ad_progress", Context.MODE_PRIVATE)

    /**
     * Allows at most 2 uses per local calendar day. Stones depend on the realm order tier: order 3
     * gives 800, order 8 or higher gives 10000.
     */
    fun caveUpgradeByAd(): Boolean {
        val used = getCaveUpgradeAdUsedToday()
        if (used >= 2) return false
        val realm = playerRealm.value ?: RealmType.LIAN_QI
        val stones = when (realm.order) {
            in 0..1 -> 300L; in 2..3 -> 800L; in 4..5 -> 2000L
            in 6..7 -> 5000L; else -> 10000L
        }
        addSpiritStones(stones)
        message.value = "仙缘广告：获得${stones}灵石用于建筑升级"
        // Locale.US keeps the date digits ASCII, so the same day always maps to the same key.
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        adPrefs.edit().putInt("cave_upgrade_ad_$today", getCaveUpgradeAdUsedToday() + 1).apply()
        return true
    }

    /**
     * A new date string starts a new key, so the daily count resets at local midnight without any
     * cleanup.
     */
    fun getCaveUpgradeAdUsedToday(): Int {
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        return adPrefs.getInt("cave_upgrade_ad_$today", 0)
    }

    /**
     * Floored at 0, so a stored count above 2 still reports 0 remaining.
     */
    fun getCaveUpgradeAdRemaining(): Int = (2 - getCaveUpgradeAdUsedToday()).coerceAtLeast(0)
}

/** 产出类型的中文名称 */
internal fun productionTypeLabel(type: String): String = when (type) {
    "spirit_stones" -> "灵石"
    "spirit_stones_rare" -> "上品灵石"
    "herb" -> "灵草"
    "herb_rare" -> "稀有灵草"
    "ore" -> "矿石"
    "pill" -> "丹药"
    "comprehension", "comprehension_rare" -> "悟性"
    "artifact" -> "法器材料"
    "beast_exp" -> "灵兽经验"
    "cultivation_bonus" -> "修炼加成"
    "formation_exp" -> "阵法经验"
    "tribulation_resist" -> "渡劫抗性"
    "prophecy" -> "天机"
    else -> type
}
