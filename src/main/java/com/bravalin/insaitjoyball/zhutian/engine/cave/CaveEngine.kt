/*
 * Keeps a square grid of buildings and derives all cave values from it: where a building may be
 * placed, a feng-shui bonus, combo bonuses, hourly and stored production, upgrade costs and
 * timers, demolition refunds, and random cave events. Every operation takes a CaveGrid or Building
 * and returns a value or a copy made with copy, so callers must store the returned grid. Building
 * stats come from BuildingPool by templateId; when no template is found, functions return 0, null
 * or the input unchanged. Production flows from calculateFengShui and detectBuildingCombos into
 * calculateProduction, then into calculateStoredProduction, and collectAllProductions resets each
 * building's stored amount and collection time.
 */
package com.bravalin.insaitjoyball.zhutian.engine.cave

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import kotlin.random.Random

/**
 * 洞府引擎 - 形位五行版
 */
object CaveEngine {

    // ── 形位相生组合 ──
    private val shengPairs = listOf(
        ElementType.METAL to ElementType.WATER,   // 金生水
        ElementType.WATER to ElementType.WOOD,    // 水生木
        ElementType.WOOD to ElementType.FIRE,     // 木生火
        ElementType.FIRE to ElementType.EARTH,     // 火生土
        ElementType.EARTH to ElementType.METAL,    // 土生金
    )
    // 对角线也算相生(加成4%)
    private const val DIAGONAL_SHENG_BONUS = 0.04

    // ── 形位相克组合 ──
    private val kePairs = listOf(
        ElementType.METAL to ElementType.WOOD,    // 金克木
        ElementType.WOOD to ElementType.EARTH,     // 木克土
        ElementType.EARTH to ElementType.WATER,     // 土克水
        ElementType.WATER to ElementType.FIRE,     // 水克火
        ElementType.FIRE to ElementType.METAL,     // 火克金
    )
    // 对角线也算克(减成2%)
    private const val DIAGONAL_KE_PENALTY = 0.02

    // ── 8方向邻居 ──
    private val directions8 = listOf(
        -1 to 0, 1 to 0, 0 to -1, 0 to 1,
        -1 to -1, -1 to 1, 1 to -1, 1 to 1,
    )
    /**
     * Side length comes from the realm; the new grid starts with no buildings and is stamped with
     * the current wall-clock time.
     */
    fun getInitialGrid(playerRealm: RealmType): CaveGrid {
        val gridSize = getGridSizeForRealm(playerRealm)
        return CaveGrid(
            size = gridSize,
            buildings = emptyList(),
            lastSaveTime = System.currentTimeMillis()
        )
    }
    /**
     * A placement is rejected if the cell lies outside the size×size square, the cell is taken, or
     * any building already uses the same templateId, so each template appears at most once in a
     * grid built through this check.
     */
    fun canPlaceBuilding(grid: CaveGrid, building: Building, row: Int, col: Int): Boolean {
        if (row < 0 || row >= grid.size || col < 0 || col >= grid.size) return false
        if (grid.buildings.any { it.position.row == row && it.position.col == col }) return false
        if (grid.buildings.any { it.templateId == building.templateId }) return false
        return true
    }

    fun placeBuilding(grid: CaveGrid, building: Building, row: Int, col: Int): CaveGrid {
        // A rejected placement returns the same grid instance with lastSaveTime untouched.
        if (!canPlaceBuilding(grid, building, row, col)) return grid
        // The incoming building's position is replaced by the target cell, so the position it
        // carries beforehand is ignored.
        val placedBuilding = building.copy(position = BuildingPosition(row, col))
        return grid.copy(
            buildings = grid.buildings + placedBuilding,
            lastSaveTime = System.currentTimeMillis()
        )
    }

    /**
     * An unknown id removes nothing but still returns a copy with a fresh lastSaveTime.
     */
    fun removeBuilding(grid: CaveGrid, buildingId: String): CaveGrid {
        return grid.copy(
            buildings = grid.buildings.filter { it.id != buildingId },
            lastSaveTime = System.currentTimeMillis()
        )
    }

    /**
     * 计算洞府阵法总风水加成
     */
    fun calculateFengShui(grid: CaveGrid): Double {
        // An empty grid short-circuits to a bonus of exactly 0.0.
        if (grid.buildings.isEmpty()) return 0.0
        var bonus = 0.0
        for (building in grid.buildings) {
            val template = BuildingPool.getById(building.templateId)
            // The template bonus scales linearly with level; a building without a template adds
            // nothing here but still takes part in neighbor pairs.
            bonus += (template?.fengShuiBonus ?: 0.0) * building.level
            // 正交相邻建筑的相生/相克加成
            val cardinalNeighbors = getCardinalNeighbors(grid, building.position.row, building.position.col)
            for (neighbor in cardinalNeighbors) {
                // Pairs are ordered and checked from each building's side, so a METAL at (0,0)
                // beside a WATER at (0,1) adds +0.08 once: METAL→WATER is a generating pair, while
                // WATER→METAL appears in neither table.
                val pair = building.element to neighbor.element
                // Cardinal neighbors give +0.08 for a generating pair and −0.04 for an overcoming
                // pair, double the diagonal values.
                if (pair in shengPairs) bonus += 0.08
                if (pair in kePairs) bonus -= 0.04
            }
            // 对角线相邻建筑的相生/相克（折算）
            val diagonalNeighbors = getDiagonalNeighbors(grid, building.position.row, building.position.col)
            for (neighbor in diagonalNeighbors) {
                val pair = building.element to neighbor.element
                if (pair in shengPairs) bonus += DIAGONAL_SHENG_BONUS
                if (pair in kePairs) bonus -= DIAGONAL_KE_PENALTY
            }
        }
        // The sum has no bounds and can be negative when overcoming pairs outweigh template
        // bonuses.
        return bonus
    }

    /**
     * 获取风水加成明细
     */
    fun calculateFengShuiDetail(grid: CaveGrid): FengShuiDetail {
        // These local lists shadow the object's pair tables, which is why the lookups below go
        // through this.shengPairs and this.kePairs.
        val shengPairs = mutableListOf<String>()
        val kePairs = mutableListOf<String>()
        var baseBonus = 0.0
        var shengBonus = 0.0
        // keBonus accumulates as a positive amount and is subtracted only when the total is
        // formed, so kePenalty is reported as a positive number.
        var keBonus = 0.0

        for (building in grid.buildings) {
            val template = BuildingPool.getById(building.templateId)
            baseBonus += (template?.fengShuiBonus ?: 0.0) * building.level
            // 正交相邻
            val cardinalNeighbors = getCardinalNeighbors(grid, building.position.row, building.position.col)
            for (neighbor in cardinalNeighbors) {
                val pair = building.element to neighbor.element
                if (pair in this.shengPairs) {
                    shengBonus += 0.08
                    // The arrow marks a cardinal generating pair; ↗ marks a diagonal one, ✕ a
                    // cardinal overcoming pair, and ✕↗ a diagonal overcoming pair.
                    shengPairs.add("${building.name}(${building.element.label})→${neighbor.name}(${neighbor.element.label})")
                }
                if (pair in this.kePairs) {
                    keBonus += 0.04
                    kePairs.add("${building.name}(${building.element.label})✕${neighbor.name}(${neighbor.element.label})")
                }
            }
            // 对角线相邻（折算）
            val diagonalNeighbors = getDiagonalNeighbors(grid, building.position.row, building.position.col)
            for (neighbor in diagonalNeighbors) {
                val pair = building.element to neighbor.element
                if (pair in this.shengPairs) {
                    shengBonus += DIAGONAL_SHENG_BONUS
                    shengPairs.add("${building.name}(${building.element.label})↗${neighbor.name}(${neighbor.element.label})")
                }
                if (pair in this.kePairs) {
                    keBonus += DIAGONAL_KE_PENALTY
                    kePairs.add("${building.name}(${building.element.label})✕↗${neighbor.name}(${neighbor.element.label})")
                }
            }
        }

        // The total uses the same per-pair amounts as calculateFengShui, so both give the same
        // figure for the same grid.
        return FengShuiDetail(
            total = baseBonus + shengBonus - keBonus,
            templateBonus = baseBonus,
            shengBonus = shengBonus,
            kePenalty = keBonus,
            shengPairs = shengPairs,
            kePairs = kePairs,
        )
    }

    /**
     * 获取正交（上下左右）相邻建筑
     */
    private fun getCardinalNeighbors(grid: CaveGrid, row: Int, col: Int): List<Building> {
        val directions = listOf(-1 to 0, 1 to 0, 0 to -1, 0 to 1)
        // The scan looks up each of the four cells above, below, left and right; find returns the
        // first building at a cell, and canPlaceBuilding keeps cells from holding more than one
        // building.
        return directions.mapNotNull { (dr, dc) ->
            grid.buildings.find { it.position.row == row + dr && it.position.col == col + dc }
        }
    }

    /**
     * 获取对角线相邻建筑
     */
    private fun getDiagonalNeighbors(grid: CaveGrid, row: Int, col: Int): List<Building> {
        val directions = listOf(-1 to -1, -1 to 1, 1 to -1, 1 to 1)
        // Only the four corner cells are checked here; cells off the grid simply match nothing.
        return directions.mapNotNull { (dr, dc) ->
            grid.buildings.find { it.position.row == row + dr && it.position.col == col + dc }
        }
    }

    /**
     * 获取正交相邻建筑
     */
    private fun getAdjacentBuildings(grid: CaveGrid, row: Int, col: Int): List<Building> {
        return getCardinalNeighbors(grid, row, col)
    }

    /**
     * 检测 8 方向建筑组合
     * 扫描所有具有 comboWith 的建筑，检查 8 方向是否有对应的组合建筑
     */
    fun detectBuildingCombos(grid: CaveGrid): List<BuildingComboResult> {
        // Each building whose template names a combo partner yields at most one result, because of
        // the break below.
        val result = mutableListOf<BuildingComboResult>()
        // 预构建 (building, template) 对，避免重复 BuildingPool 查找
        val buildingTemplates = grid.buildings.mapNotNull { building ->
            BuildingPool.getById(building.templateId)?.let { template -> building to template }
        }
        for ((building, template) in buildingTemplates) {
            if (template.comboWith.isEmpty()) continue
            // 找到 comboWith 建筑
            val comboBuilding = grid.buildings.find { it.templateId == template.comboWith } ?: continue
            val comboTemplate = BuildingPool.getById(comboBuilding.templateId) ?: continue
            // 检查是否在 8 方向相邻
            for ((dr, dc) in directions8) {
                if (building.position.row + dr == comboBuilding.position.row &&
                    building.position.col + dc == comboBuilding.position.col
                ) {
                    result.add(
                        BuildingComboResult(
                            building1Name = template.name,
                            building2Name = comboTemplate.name,
                            comboName = template.comboBonus,
                            multiplier = template.comboMultiplier,
                            productionType = template.productionType,
                        )
                    )
                    break
                }
            }
        }
        return result
    }

    /**
     * 计算建筑每小时产出（含风水加成 + 建筑组合加成）
     * @param building 建筑实例
     * @param fengShuiBonus 总风水加成
     * @param comboMultiplier 建筑组合加成的 multiplier 值 (默认 1.0 表示无组合 bonus)
     */
    @JvmOverloads
    fun calculateProduction(building: Building, fengShuiBonus: Double, comboMultiplier: Double = 1.0): Int {
        val template = BuildingPool.getById(building.templateId) ?: return 0
        // Production grows linearly with level: a base of 10 and 5 per level give 10 + 2×5 = 20 at
        // level 3.
        val baseProduction = template.baseProduction + (building.level - 1) * template.productionPerLevel
        val fengShuiMultiplier = 1.0 + fengShuiBonus
        // With 20 base, a bonus of 0.12 and a combo of 1.5, the result is 20×1.12×1.5 = 33.6,
        // truncated to 33; a bonus below −1 would give a negative product, which is raised to 0.
        return (baseProduction * fengShuiMultiplier * comboMultiplier).toInt().coerceAtLeast(0)
    }

    /**
     * 计算实时累积产出（从 lastCollectTime 到 currentTime）
     */
    fun calculateStoredProduction(building: Building, fengShuiBonus: Double, currentTime: Long): Int {
        // Without a template, the stored amount is returned as is, with no new accrual and no cap.
        val template = BuildingPool.getById(building.templateId) ?: return building.storedProduction
        // If the clock reads earlier than lastCollectTime, elapsed time counts as zero instead of
        // reducing the stored amount.
        val elapsedMs = (currentTime - building.lastCollectTime).coerceAtLeast(0)
        val elapsedHours = elapsedMs / (1000.0 * 60 * 60)
        // The combo multiplier is not applied here; at 20 per hour, 90 minutes gives 20×1.5 = 30,
        // with the fraction truncated.
        val producedThisPeriod = (calculateProduction(building, fengShuiBonus) * elapsedHours).toInt()
        val cap = getProductionCap(building)
        // The sum of earlier and new production is capped, so stored output stops growing once it
        // reaches getProductionCap.
        return (building.storedProduction + producedThisPeriod).coerceAtMost(cap)
    }

    /**
     * 获取建筑产出上限（基础产出 × 24 × 等级）
     */
    fun getProductionCap(building: Building): Int {
        val template = BuildingPool.getById(building.templateId) ?: return 0
        val baseProduction = template.baseProduction + (building.level - 1) * template.productionPerLevel
        // The cap grows with both the per-level rate and the level: 20 base at level 3 gives
        // 20×24×3 = 1440.
        return baseProduction * 24 * building.level
    }

    /**
     * 收集所有建筑的产出
     * @return Pair<资源类型到数量的映射, 更新后的 CaveGrid>
     */
    fun collectAllProductions(grid: CaveGrid, currentTime: Long): Pair<Map<String, Int>, CaveGrid> {
        val fengShuiBonus = calculateFengShui(grid)
        val combos = detectBuildingCombos(grid)
        // associateBy keeps one combo per production type, the last one detected, so a building
        // with no combo of its own still gets the multiplier of any combo sharing its production
        // type.
        val comboMap = combos.associateBy { it.productionType }
        val products = mutableMapOf<String, Int>()
        val updatedBuildings = grid.buildings.map { building ->
            val template = BuildingPool.getById(building.templateId)
            if (template == null) return@map building
            // 获取该建筑的组合加成倍率
            val comboResult = comboMap[template.productionType]
            val comboMultiplier = comboResult?.multiplier ?: 1.0
            val accumulated = calculateStoredProduction(building, fengShuiBonus, currentTime)
            if (accumulated > 0) {
                // 应用倍率
                val finalProduction = (accumulated * comboMultiplier).toInt()
                products[template.productionType] = (products[template.productionType] ?: 0) + finalProduction
                // Only buildings that yielded output are reset; a building with 0 keeps its old
                // lastCollectTime, so short intervals keep accruing until they add up to a whole
                // unit.
                building.copy(storedProduction = 0, lastCollectTime = currentTime)
            } else {
                building
            }
        }
        return Pair(
            products,
            grid.copy(buildings = updatedBuildings, lastSaveTime = System.currentTimeMillis())
        )
    }

    fun getBuildCost(template: BuildingTemplate): Int = template.baseCost

    fun getUpgradeCost(building: Building): Int {
        val template = BuildingPool.getById(building.templateId) ?: return 0
        // Cost rises with the square of the current level: a base of 100 and 10 per level at level
        // 3 give 100 + 9×10 = 190.
        return template.baseCost + (building.level * building.level) * template.costPerLevel
    }

    fun getUpgradeTimeMinutes(building: Building): Int {
        val template = BuildingPool.getById(building.templateId) ?: return 0
        // 基础时间 + 每级额外增加1分钟
        val base = template.upgradeTimeMinutes.coerceAtLeast(1)
        val levelPenalty = building.level - 1
        return base + levelPenalty
    }

    fun upgradeBuilding(building: Building, currentTime: Long): Building {
        val template = BuildingPool.getById(building.templateId) ?: return building
        // A building already at maxLevel or already upgrading comes back unchanged, so calling
        // this twice does not push the finish time further out.
        if (building.level >= template.maxLevel) return building
        if (building.isUpgrading) return building
        return building.copy(
            isUpgrading = true,
            upgradeFinishTime = currentTime + getUpgradeTimeMinutes(building) * 60_000L
        )
    }

    /**
     * null means nothing changed (not upgrading, not yet due, no template, or at max level);
     * callers keep the original building in that case.
     */
    fun checkUpgradeComplete(building: Building, currentTime: Long): Building? {
        if (!building.isUpgrading) return null
        if (currentTime < building.upgradeFinishTime) return null
        val template = BuildingPool.getById(building.templateId) ?: return null
        if (building.level >= template.maxLevel) return null
        return building.copy(
            level = building.level + 1,
            isUpgrading = false,
            upgradeFinishTime = 0
        )
    }

    /**
     * The returned value is the side length of the square grid used for bounds checks in
     * canPlaceBuilding.
     */
    fun getGridSizeForRealm(realm: RealmType): Int = when (realm) {
        RealmType.LIAN_QI -> 3
        RealmType.ZHU_JI -> 4
        RealmType.JIN_DAN -> 5
        RealmType.YUAN_YING -> 6
        RealmType.HUA_SHEN -> 7
        RealmType.HE_TI -> 8
        RealmType.LIAN_XU -> 7
        RealmType.DA_CHENG -> 8
        RealmType.DU_JIE -> 9
    }

    /**
     * 拆除建筑，返回50%建造成本的灵石
     */
    fun getDemolishRefund(building: Building): Int {
        val template = BuildingPool.getById(building.templateId) ?: return 0
        // The fold adds the build cost plus the upgrade cost paid at each earlier level: with base
        // 100, 10 per level and level 3, it gives 100 + 110 + 140 = 350, and the refund is 175.
        val totalCost = (1 until building.level).fold(template.baseCost) { acc, lvl ->
            acc + template.baseCost + (lvl * lvl) * template.costPerLevel
        }
        return (totalCost * 0.5).toInt()
    }

    /**
     * Rates include feng shui but no combo multiplier, and types whose production is 0 are left
     * out of the map.
     */
    fun getTotalProductionPerHour(grid: CaveGrid): Map<String, Int> {
        val fengShuiBonus = calculateFengShui(grid)
        val totals = mutableMapOf<String, Int>()
        for (building in grid.buildings) {
            val template = BuildingPool.getById(building.templateId) ?: continue
            val production = calculateProduction(building, fengShuiBonus)
            if (production > 0) totals[template.productionType] = (totals[template.productionType] ?: 0) + production
        }
        return totals
    }

    /**
     * This preview leaves out the combo multiplier that collectAllProductions applies, so it can
     * show less than a collection would yield.
     */
    fun getPendingProductions(grid: CaveGrid, currentTime: Long): Map<String, Int> {
        val fengShuiBonus = calculateFengShui(grid)
        val products = mutableMapOf<String, Int>()
        for (building in grid.buildings) {
            val template = BuildingPool.getById(building.templateId) ?: continue
            val accumulated = calculateStoredProduction(building, fengShuiBonus, currentTime)
            if (accumulated > 0) products[template.productionType] = (products[template.productionType] ?: 0) + accumulated
        }
        return products
    }

    // ── 洞府事件 ──
    private val CAVE_EVENTS = listOf(
        CaveEvent("beast_invasion_1", "妖兽入侵", "一只灵兽闯入洞府，破坏建筑！", CaveEventType.BEAST_INVASION, 1, defenseRequired = 2),
        CaveEvent("beast_invasion_2", "妖王袭击", "强大妖王袭击洞府，产出大幅下降！", CaveEventType.BEAST_INVASION, 2, defenseRequired = 4),
        CaveEvent("vein_collapse_1", "地脉断裂", "地脉不稳，灵石产出暂时降低", CaveEventType.VEIN_COLLAPSE, 1, productionLoss = 0.3),
        CaveEvent("vein_collapse_2", "地脉崩塌", "地脉严重崩塌，所有产出减半！", CaveEventType.VEIN_COLLAPSE, 2, productionLoss = 0.5),
        CaveEvent("spirit_storm_1", "灵气风暴", "灵气暴动，风水暂时紊乱", CaveEventType.SPIRIT_STORM, 1, productionLoss = 0.2),
        CaveEvent("spirit_storm_2", "灵气海啸", "灵气海啸席卷洞府，建筑受损", CaveEventType.SPIRIT_STORM, 2, productionLoss = 0.4),
        CaveEvent("treasure_found_1", "天降灵宝", "灵气汇聚，洞府产出暴增！", CaveEventType.TREASURE_FOUND, 1),
        CaveEvent("treasure_found_2", "仙人遗府", "发现仙人遗府，大量资源涌现！", CaveEventType.TREASURE_FOUND, 2),
    )

    /**
     * 随机洞府事件触发（5%概率触发）
     * 风水加成越高，有益事件概率越高
     */
    fun rollCaveEvent(grid: CaveGrid): CaveEvent? {
        // The first draw passes about 5% of calls; grids with fewer than two buildings never
        // trigger an event.
        if (Random.nextDouble() > 0.05) return null // 5%基础概率
        if (grid.buildings.size < 2) return null // 至少2个建筑才能触发

        // 风水高有概率触发有益事件
        val fengShuiBonus = calculateFengShui(grid)
        // The favorable chance is 0.3 + half the feng-shui bonus, held between 0.2 and 0.6: a
        // bonus of 0.2 gives 0.4, and any bonus of 0.6 or more gives 0.6.
        val favorableChance = (0.3 + fengShuiBonus * 0.5).coerceIn(0.2, 0.6)
        val eventPool = if (Random.nextDouble() < favorableChance) {
            CAVE_EVENTS.filter { it.eventType == CaveEventType.TREASURE_FOUND }
        } else {
            CAVE_EVENTS.filter { it.eventType != CaveEventType.TREASURE_FOUND }
        }
        // One event is picked uniformly from the chosen half of the table.
        return eventPool.randomOrNull()
    }

    /**
     * 应用洞府事件效果，返回 Pair<更新后的grid, 事件描述>
     */
    fun applyCaveEvent(grid: CaveGrid, event: CaveEvent): Pair<CaveGrid, String> {
        return when (event.eventType) {
            CaveEventType.BEAST_INVASION -> {
                // 检测防御建筑的最高等级
                val defense = grid.buildings.filter { it.templateId in listOf("fengxian_ta", "zhenfa_dian") }
                val defenseLevel = defense.maxOfOrNull { it.level } ?: 0
                if (defenseLevel >= event.defenseRequired) {
                    Pair(grid, "防御建筑抵御了${event.name}！")
                } else {
                    // 随机损坏一个建筑
                    val target = grid.buildings.filter { it.level > 1 }.randomOrNull()
                    if (target != null) {
                        val updated = grid.buildings.map {
                            if (it.id == target.id) it.copy(level = it.level - 1) else it
                        }
                        // The grid comes back with one building a level lower, and lastSaveTime is
                        // left as it was.
                        Pair(
                            grid.copy(buildings = updated),
                            "${event.name}！${target.name}受损降级！"
                        )
                    } else {
                        Pair(grid, "${event.name}！但无建筑可损坏。")
                    }
                }
            }
            // Production-loss events only produce a message with the loss as a whole percent, for
            // example 0.3 becomes 30; the grid is returned unchanged.
            CaveEventType.VEIN_COLLAPSE -> Pair(
                grid,
                "地脉断裂！产出暂时降低${(event.productionLoss * 100).toInt()}%"
            )
            CaveEventType.SPIRIT_STORM -> Pair(
                grid,
                "灵气风暴！产出暂时降低${(event.productionLoss * 100).toInt()}%"
            )
            CaveEventType.TREASURE_FOUND -> {
                // 只返回描述，grid 不变
                Pair(grid, "天降灵宝！获得${if (event.severity >= 2) 500 else 200}灵石")
            }
        }
    }
}
