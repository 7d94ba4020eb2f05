/*
 * Runs two pill-crafting flows for the active cultivator and exposes their state as LiveData for a
 * screen to observe. loadMaterials reads the database and recipe repository to fill the material
 * list without ores, the spirit-stone balance, the unlock stage and the recipes that are both
 * unlocked and discovered. The crafting, recovery and discovery actions call it again when they
 * finish. The recipe flow collects per-recipe slot counts, checks materials, stones and stage,
 * then plays a progress animation and rolls a quality-based failure chance before writing
 * inventory and stone changes in one Room transaction. The free-form flow sends the selected items
 * to CreationEngine and stores the pill it returns. A failed recipe craft leaves data that a
 * daily-capped recovery call can refund, and a second daily counter tops up a stone shortfall.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.RecipeDiscoveryRepository
import com.bravalin.insaitjoyball.zhutian.engine.creation.ConsumableItem
import com.bravalin.insaitjoyball.zhutian.engine.creation.CreationEngine
import com.bravalin.insaitjoyball.zhutian.engine.creation.MaterialInput
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.AttributesData
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationProgressData
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivatorData
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import com.bravalin.insaitjoyball.zhutian.progress.UnlockRules
import com.bravalin.insaitjoyball.zhutian.ui.screen.QuestViewModel
import androidx.room.withTransaction
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.random.Random

/**
 * Extends AndroidViewModel so the Application can reach the database, repositories,
 * SharedPreferences and progress helpers. Every coroutine runs in viewModelScope and is cancelled
 * with the ViewModel.
 */
class CraftAlchemyViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Held directly as well as through the repositories, so that several repository writes can be
     * grouped with withTransaction and commit or roll back together.
     */
    private val database = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    private val inventoryRepository = InventoryRepository(database.inventoryDao(), database.cultivatorDao(), database)
    private val creationEngine = CreationEngine()
    private val unlockRules = UnlockRules(application)
    private val recipeDiscovery = RecipeDiscoveryRepository(application)
    /**
     * Holds START until loadMaterials computes the real stage, so a craft started before that load
     * finishes is checked against START.
     */
    private var unlockedStage: SinglePlayerContentCatalog.UnlockStage = SinglePlayerContentCatalog.UnlockStage.START

    // 炼金状态
    val availableMaterials = MutableLiveData<List<Item>>(emptyList())
    /**
     * Free-form selection for refine. Entries are unique by item id and each one counts as one
     * unit, whatever the stack's quantity.
     */
    val selectedMaterials = MutableLiveData<List<Item>>(emptyList())
    /**
     * Never filled here; refine and reset clear it.
     */
    val insight = MutableLiveData("")
    val isRefining = MutableLiveData(false)
    /**
     * Runs from 0 to 1 during the progress animation of either flow.
     */
    val craftProgress = MutableLiveData(0f)

    /**
     * Null while no craft has finished, and reset to null when a new craft starts.
     */
    val alchemyResult = MutableLiveData<AlchemyResult?>(null)
    val message = MutableLiveData<String?>(null)
    /**
     * Local copy of the balance. The cost checks read this value rather than the database, so
     * after each write it is adjusted by hand and then reloaded by loadMaterials.
     */
    val spiritStones = MutableLiveData(0L)

    // 丹方状态
    val recipes = MutableLiveData<List<SinglePlayerContentCatalog.PillSpec>>(emptyList())
    /**
     * Slot counts only reserve materials. Nothing leaves the inventory until
     * craftRecipeWithSelected succeeds or fails, and that recipe's entry is cleared after either
     * outcome.
     */
    val recipeSelectedMaterials = MutableLiveData<Map<String, Map<String, Int>>>(emptyMap()) // recipeId -> {material -> slotCount}
    val discoveredRecipeIds = MutableLiveData<Set<String>>(emptySet()) // 已发现的丹方ID
    val recipeDiscoveryMessage = MutableLiveData<String?>(null)

    /**
     * Fire-and-forget reload. If there is no active cultivator it sets a message and leaves every
     * list as it was. Otherwise it refreshes the balance first, then the stage, because the recipe
     * filter below reads unlockedStage.
     */
    fun loadMaterials() {
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator() ?: run {
                message.value = "未找到活跃角色"
                return@launch
            }
            spiritStones.value = cultivator.spiritStones
            unlockedStage = unlockRules.currentStage(cultivator)
            val combinedMaterials = inventoryRepository.getCombinedMaterials(cultivator.id)
            // Ore-type materials are never offered to either crafting flow.
            availableMaterials.value = combinedMaterials.filter { it.materialType != MaterialType.ORE }
            discoveredRecipeIds.value = recipeDiscovery.getDiscoveredPillRecipeIds()
            // A recipe is listed only if canUse allows its stage for the current stage and the
            // repository reports it discovered. Both conditions must hold.
            recipes.value = SinglePlayerContentCatalog.pills
                .filter { unlockRules.canUse(unlockedStage, it.stage) && recipeDiscovery.isPillRecipeDiscovered(it.id) }
        }
    }

    /**
     * Checks only that each required material name appears at least once in availableMaterials,
     * not how many units there are, and that the balance covers recipeCost.
     */
    fun canCraftRecipe(recipe: SinglePlayerContentCatalog.PillSpec): Boolean {
        val names = availableMaterials.value.orEmpty().map { it.name }.toSet()
        val hasAllMaterials = recipe.materials.all { it in names }
        if (!hasAllMaterials) return false
        val stones = spiritStones.value ?: 0L
        val cost = recipeCost(recipe.quality)
        return stones >= cost
    }

    /**
     * Finds the first stack with the requested name whose quantity is larger than the count
     * already slotted for this recipe. Because the count is compared with one stack's quantity,
     * the limit is the largest single stack and not the total across stacks. Example: a stack of 3
     * allows slots 1, 2 and 3, and the fourth call sets the "missing material" message.
     */
    fun addRecipeMaterial(recipeId: String, materialName: String, available: List<Item>) {
        val currentMap = recipeSelectedMaterials.value.orEmpty().toMutableMap()
        val recipeSlots = currentMap[recipeId]?.toMutableMap() ?: mutableMapOf()
        val match = available.firstOrNull { it.name == materialName && (recipeSlots[it.name] ?: 0) < it.quantity }
        if (match == null) {
            message.value = "背包中无可用材料：$materialName"
            return
        }
        recipeSlots[materialName] = (recipeSlots[materialName] ?: 0) + 1
        currentMap[recipeId] = recipeSlots
        // A fresh immutable map is assigned each time so the LiveData emits a new value rather
        // than a mutated old one.
        recipeSelectedMaterials.value = currentMap.toMap()
    }

    /**
     * Does nothing when the recipe has no entry or the material's count is already zero.
     */
    fun removeRecipeMaterial(recipeId: String, materialName: String) {
        val currentMap = recipeSelectedMaterials.value.orEmpty().toMutableMap()
        val recipeSlots = currentMap[recipeId]?.toMutableMap() ?: return
        val count = recipeSlots[materialName] ?: 0
        if (count > 0) {
            recipeSlots[materialName] = count - 1
            // Keys at zero are removed so that the check in craftRecipeWithSelected sees a missing
            // key and never a stored 0.
            if (recipeSlots[materialName] == 0) recipeSlots.remove(materialName)
            currentMap[recipeId] = recipeSlots
            recipeSelectedMaterials.value = currentMap.toMap()
        }
    }

    /**
     * Validation runs in this order: every recipe material slotted, balance at least recipeCost,
     * stage unlocked, enough units. The first failing check sets message and returns before any
     * state changes. After that, the coroutine does the animation, the random roll and the
     * database writes.
     */
    fun craftRecipeWithSelected(recipe: SinglePlayerContentCatalog.PillSpec) {
        val selected = recipeSelectedMaterials.value?.get(recipe.id).orEmpty()
        // Each recipe material needs at least one slot. The deduction loop below walks the
        // selection rather than recipe.materials, so every slotted unit is consumed.
        for (material in recipe.materials) {
            if ((selected[material] ?: 0) <= 0) {
                message.value = "请先选入所有所需灵草"
                return
            }
        }
        val stones = spiritStones.value ?: 0L
        val cost = recipeCost(recipe.quality)
        if (stones < cost) {
            message.value = "灵石不足，需要${cost}灵石"
            return
        }
        if (!unlockRules.canUse(unlockedStage, recipe.stage)) {
            message.value = unlockRules.lockedReason(recipe.stage)
            return
        }

        // Deduction is simulated on copies so the observed list is not touched. used receives one
        // entry per unit, and each entry later removes exactly one unit from the database.
        val currentAvailable = availableMaterials.value.orEmpty()
        val used = mutableListOf<Item>()
        val availableCopy = currentAvailable.map { it.copy() }.toMutableList()
        for ((matName, need) in selected) {
            var count = need
            while (count > 0) {
                val index = availableCopy.indexOfFirst { it.name == matName && it.quantity > 0 }
                if (index < 0) break
                val item = availableCopy[index]
                val deduct = minOf(count, item.quantity)
                // Example: a need of 3 against a first stack of 2 adds two references to that
                // stack. That stack is then removed from the copy, and the loop takes the last
                // unit from the next stack with the same name.
                used.addAll(List(deduct) { item })
                val remaining = item.quantity - deduct
                if (remaining > 0) availableCopy[index] = item.copy(quantity = remaining) else availableCopy.removeAt(index)
                count -= deduct
            }
            // Runs only after every matching stack in the copy is used up, so count stays above 0
            // only when the total really falls short.
            if (count > 0) {
                message.value = "灵草不足：$matName"
                return
            }
        }

        // Set synchronously before launch, so the screen sees the busy state at once. The finally
        // block clears it on every exit path, including return@launch and exceptions.
        isRefining.value = true
        alchemyResult.value = null
        craftProgress.value = 0f

        viewModelScope.launch {
            try {
                // 30 steps of 100 ms each, about three seconds, report 1/30 up to exactly 1.
                for (i in 1..30) {
                    delay(100)
                    craftProgress.value = i / 30f
                }

                // The cultivator is fetched after the animation. If it is missing, nothing is
                // written and the finally block still clears isRefining.
                val cultivator = cultivatorRepository.getActiveCultivator() ?: run {
                    message.value = "未找到活跃角色"
                    return@launch
                }

                // 品质决定失败率：丹方品质越高，失败率越高
                val failRates = mapOf(
                    Quality.COMMON to 0.0,
                    Quality.SPIRIT to 0.0,
                    Quality.MYSTIC to 0.1,
                    Quality.TRUE to 0.18,
                    Quality.EARTH to 0.25,
                    Quality.HEAVEN to 0.32,
                    Quality.IMMORTAL to 0.38,
                    Quality.DIVINE to 0.38,
                )
                // Qualities not in the map fall back to 0.38. Random.nextDouble is in [0, 1) and
                // success needs a roll at or above the rate, so a rate of 0.0 always succeeds and
                // 0.1 succeeds about 90% of the time.
                val failRate = failRates[recipe.quality] ?: 0.38
                val isSuccess = Random.nextDouble() >= failRate

                if (!isSuccess) {
                    // 失败：消耗材料和灵石，返还部分材料
                    // 前一半材料损失，其余返还
                    val lostCount = (used.size + 1) / 2
                    val returned = used.drop(lostCount)
                    val lost = used.take(lostCount)
                    // All used units are removed before the returned ones are added back as
                    // single-unit items. The returned items get ids built from the original id
                    // plus the current time. Half the cost is charged inside the same transaction.
                    database.withTransaction {
                    for (item in used) {
                        inventoryRepository.removeItem(cultivator.id, item.id, 1)
                    }
                    // 扣除部分灵石（炼制失败仍消耗一半灵石）
                    cultivatorRepository.addSpiritStones(cultivator.id, (-cost / 2).toLong())
                    for (item in returned) {
                        inventoryRepository.addItem(cultivator.id,
                            item.copy(id = item.id + "-ret-" + System.currentTimeMillis(), quantity = 1))
                    }
                    }
                    // Overwrites any earlier failure. Only the latest failure can be recovered.
                    lastFailedAlchemyItems = lost
                    // The stone refund is kept as a string, and recoverAlchemyMaterialsByAd
                    // converts it back with toLong.
                    lastFailedAlchemyData = Pair(lost.map { it.name }, (cost / 2).toString())
                    alchemyResult.value = AlchemyResult(
                        success = false,
                        pillName = recipe.name,
                        quality = recipe.quality,
                        affixNames = emptyList(),
                        affixDescriptions = emptyList(),
                        cost = cost / 2,
                        totalScore = 0,
                    )
                    message.value = "炼丹失败！损失部分灵草，返还${returned.map { it.name }.joinToString("、")}"
                    // Uses the balance captured before launch, not the current LiveData value.
                    // loadMaterials then replaces it with the stored balance.
                    spiritStones.value = stones - cost / 2
                    // 清空该丹方的已选材料
                    val current = recipeSelectedMaterials.value.orEmpty().toMutableMap()
                    current.remove(recipe.id)
                    recipeSelectedMaterials.value = current.toMap()
                    loadMaterials()
                    return@launch
                }

                // 成功
                val pillName = recipe.name
                val pillEffect = recipe.effect
                // Success removes every used unit, charges the full cost and adds one pill whose
                // effects are parsed from the recipe's effect text, all in one transaction.
                database.withTransaction {
                for (item in used) {
                    inventoryRepository.removeItem(cultivator.id, item.id, 1)
                }
                cultivatorRepository.addSpiritStones(cultivator.id, -cost.toLong())

                val item = Item(
                    name = pillName,
                    type = ItemType.CONSUMABLE,
                    quality = recipe.quality,
                    description = pillEffect,
                    consumableType = ConsumableType.PILL,
                    effects = buildPillEffects(recipe),
                )
                inventoryRepository.addItem(cultivator.id, item)
                }

                // The score comes only from the quality order. Example: order 2 gives 2*70+80 =
                // 220.
                alchemyResult.value = AlchemyResult(
                    success = true,
                    pillName = pillName,
                    quality = recipe.quality,
                    affixNames = listOf("定方成丹"),
                    affixDescriptions = listOf(listOf(pillEffect)),
                    cost = cost,
                    totalScore = recipe.quality.order * 70 + 80,
                )
                // The daily counter and quest progress are reported only on success. The failure
                // path returned before reaching this point.
                OfflineProgress(getApplication()).incrementDaily("alchemy_sessions")
                QuestViewModel.reportProgress(getApplication(), "alchemy", 1)

                spiritStones.value = stones - cost
                val current = recipeSelectedMaterials.value.orEmpty().toMutableMap()
                current.remove(recipe.id)
                recipeSelectedMaterials.value = current.toMap()
                loadMaterials()
            } catch (e: Exception) {
                message.value = e.message ?: "炼丹失败"
            } finally {
                isRefining.value = false
            }
        }
    }

    /**
     * The cost grows with the square of the quality order. Example: order 0 costs 90, order 1
     * costs 170 and order 3 costs 810.
     */
    fun recipeCost(quality: Quality): Int {
        return 90 + quality.order * 80 * quality.order

    }

    /**
     * Copies the stored cultivator field by field into the engine's data types. Only refine uses
     * it, to pass the crafter to createPill.
     */
    private fun toCultivatorData(cultivator: Cultivator): CultivatorData = CultivatorData(
        id = cultivator.id,
        name = cultivator.name,
        realm = cultivator.realm,
        realmStage = cultivator.realmStage,
        age = cultivator.age,
        lifespan = cultivator.lifespan,
        attributes = AttributesData(
            vitality = cultivator.attributes.vitality,
            spirit = cultivator.attributes.spirit,
            wisdom = cultivator.attributes.wisdom,
            speed = cultivator.attributes.speed,
            willpower = cultivator.attributes.willpower,
        ),
        cultivationProgress = CultivationProgressData(
            cultivationExp = cultivator.cultivationProgress.cultivationExp,
            expCap = cultivator.cultivationProgress.expCap,
            comprehensionInsight = cultivator.cultivationProgress.comprehensionInsight,
            breakthroughFailures = cultivator.cultivationProgress.breakthroughFailures,
            bottleneckState = cultivator.cultivationProgress.bottleneckState,
            innerDemon = cultivator.cultivationProgress.innerDemon,
            deviationRisk = cultivator.cultivationProgress.deviationRisk,
        ),
        spiritStones = cultivator.spiritStones,
        closedDoorYearsTotal = cultivator.closedDoorYearsTotal,
    )

    /**
     * The size limit is checked before the duplicate check, so at five entries even a repeat
     * selection shows the limit message.
     */
    fun selectMaterial(item: Item) {
        val current = selectedMaterials.value ?: emptyList()
        if (current.size >= MAX_MATERIALS) {
            message.value = "最多选择${MAX_MATERIALS}种灵材"
            return
        }
        // Re-selecting the same item id is ignored without a message.
        if (current.any { it.id == item.id }) return
        selectedMaterials.value = current + item
    }

    fun removeMaterial(item: Item) {
        val current = selectedMaterials.value ?: emptyList()
        selectedMaterials.value = current.filter { it.id != item.id }
    }

    /**
     * BASE_COST times the sum of each selected item's quality coefficient, with 1 for qualities
     * not in the table. Example: one COMMON and one MYSTIC item give 15*(1+4) = 75.
     */
    fun estimateCost(): Int {
        val current = selectedMaterials.value ?: emptyList()
        val qualityCost = current.sumOf { QUALITY_COEFFICIENT[it.quality] ?: 1 }
        return BASE_COST * qualityCost
    }

    /**
     * Requires at least one discovered recipe even though the free-form craft itself never reads
     * recipes. It then checks the selection and the balance before any state changes.
     */
    fun refine() {
        if (recipeDiscovery.getDiscoveredPillRecipeIds().isEmpty()) {
            message.value = "尚未获得任何丹方，请先通过探索获取丹方"
            return
        }
        val current = selectedMaterials.value ?: emptyList()
        if (current.isEmpty()) {
            message.value = "请至少选择一种灵材"
            return
        }

        // The cost is computed once and captured, so changing the selection during the animation
        // does not change what is charged.
        val cost = estimateCost()
        val stones = spiritStones.value ?: 0L
        if (stones < cost) {
            message.value = "灵石不足，需要${cost}灵石"
            return
        }

        isRefining.value = true
        alchemyResult.value = null
        craftProgress.value = 0f

        viewModelScope.launch {
            try {
                // 动画进度
                for (i in 1..30) {
                    delay(100)
                    craftProgress.value = i / 30f
                }

                val cultivator = cultivatorRepository.getActiveCultivator() ?: run {
                    message.value = "未找到活跃角色"
                    return@launch
                }

                // Each selected item goes to the engine as one unit, with its element label or
                // null when it has no element.
                val materialInputs = current.map { item ->
                    MaterialInput(
                        name = item.name,
                        rank = item.quality,
                        element = item.element?.label,
                        quantity = 1,
                    )
                }

                // The engine runs on the Default dispatcher, away from the main thread. The
                // LiveData writes after it return to the main dispatcher of viewModelScope.
                val result = withContext(Dispatchers.Default) {
                    creationEngine.createPill(
                        materials = materialInputs,
                        cultivator = toCultivatorData(cultivator),
                        prompt = "",
                    )
                }

                // 保存丹药到背包
                val pill = result.item as ConsumableItem
                // The engine reports quality as a label. A label that matches no Quality falls
                // back to COMMON.
                val quality = Quality.entries.firstOrNull { it.label == pill.quality } ?: Quality.COMMON
                // The element is read only from the first effect map, and only when its value is a
                // String.
                val element = pill.effects.firstOrNull()?.let { it["element"] } as? String
                val elementType = safeElementType(element ?: "")
                // The affixes' effects are flattened into one list and become the stored pill's
                // effects.
                val allEffects = result.affixes.flatMap { it.effects }
                // Removes one unit of each selected item, charges the estimated cost and adds the
                // pill in a single transaction.
                database.withTransaction {
                // 消耗灵材
                for (item in current) {
                    inventoryRepository.removeItem(cultivator.id, item.id, 1)
                }
                // 扣除灵石
                cultivatorRepository.addSpiritStones(cultivator.id, -cost.toLong())
                val item = Item(
                    name = pill.name,
                    type = ItemType.CONSUMABLE,
                    quality = quality,
                    description = pill.description,
                    element = elementType,
                    consumableType = ConsumableType.PILL,
                    effects = allEffects,
                )
                inventoryRepository.addItem(cultivator.id, item)
                }

                alchemyResult.value = AlchemyResult(
                    success = true,
                    pillName = pill.name,
                    quality = quality,
                    affixNames = result.affixes.map { it.name },
                    affixDescriptions = result.affixes.map { affix ->
                        affix.effects.map { describeEffect(it) }
                    },
                    cost = cost,
                    totalScore = result.totalScore,
                )
                OfflineProgress(getApplication()).incrementDaily("alchemy_sessions")
                QuestViewModel.reportProgress(getApplication(), "alchemy", 1)

                // 刷新灵石
                spiritStones.value = (spiritStones.value ?: 0L) - cost
                selectedMaterials.value = emptyList()
                insight.value = ""
                loadMaterials()
            } catch (e: Exception) {
                message.value = e.message ?: "炼丹失败"
            } finally {
                isRefining.value = false
            }
        }
    }

    /**
     * Clears only the free-form state and the shared result and message. Recipe slot selections
     * are kept.
     */
    fun reset() {
        selectedMaterials.value = emptyList()
        insight.value = ""
        alchemyResult.value = null
        message.value = null
    }

    fun clearMessage() { message.value = null }

    // 炼丹失败后可通过广告挽回损失的材料和灵石
    private var lastFailedAlchemyData: Pair<List<String>, String>? = null // names, cost
    // 上次炼丹失败时损失的材料条目（保留品质与种类）
    private var lastFailedAlchemyItems: List<Item> = emptyList()

    /**
     * Stays true until recoverAlchemyMaterialsByAd accepts a recovery. A later failure sets it
     * again.
     */
    fun hasFailedAlchemy(): Boolean = lastFailedAlchemyData != null

    /**
     * Returns false when there is no failure to recover or when the counter for today, keyed by a
     * yyyyMMdd date string, has reached 2. Otherwise it returns true at once, and the refund and
     * counter update run in a coroutine.
     */
    fun recoverAlchemyMaterialsByAd(): Boolean {
        val (names, cost) = lastFailedAlchemyData ?: return false
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        val usedKey = "alchemy_recover_ad_" + today
        val used = adPrefs.getInt(usedKey, 0)
        if (used >= 2) return false
        val lostItems = lastFailedAlchemyItems
        // Cleared before the coroutine starts, so a second call made right away returns false
        // instead of refunding twice.
        lastFailedAlchemyData = null

        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator != null) {
                // 返还材料
                for (lost in lostItems) {
                    // Materials come back with the lost units' name, quality, kind and element.
                    inventoryRepository.addItem(cultivator.id, Item(
                        name = lost.name,
                        type = ItemType.MATERIAL,
                        quality = lost.quality,
                        description = "仙缘挽回的材料",
                        materialType = lost.materialType,
                        element = lost.element,
                    ))
                }
                // 返还灵石
                cultivatorRepository.addSpiritStones(cultivator.id, cost.toLong())
                // Each lost unit was added above as a separate single-entry item. Here the stone
                // half-cost string is added back to the stored balance and to the local balance.
                spiritStones.value = (spiritStones.value ?: 0L) + cost.toLong()
                message.value = "仙缘降临！挽回材料：${names.joinToString("、")}，灵石+${cost}"
            }
            // The counter is re-read and incremented even when no cultivator was found, so that
            // attempt still counts toward the daily cap.
            adPrefs.edit().putInt(usedKey, adPrefs.getInt(usedKey, 0) + 1).apply()
            loadMaterials()
        }
        return true
    }

    /**
     * Two recoveries per day minus those already used today, floored at 0.
     */
    fun getAlchemyRecoverAdRemaining(): Int {
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        val used = adPrefs.getInt("alchemy_recover_ad_" + today, 0)
        return (2 - used).coerceAtLeast(0)
    }

    // ---- 广告补足灵石 ----
    private val adPrefs: SharedPreferences = getApplication<Application>().getSharedPreferences("ad_progress", android.content.Context.MODE_PRIVATE)

    /**
     * A separate key per day, so the count starts at 0 each new date without any reset.
     */
    fun getAlchemyAdUsedToday(): Int {
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        return adPrefs.getInt("alchemy_ad_$today", 0)
    }

    /**
     * Three top-ups per day, floored at 0.
     */
    fun getAlchemyAdRemaining(): Int = (3 - getAlchemyAdUsedToday()).coerceAtLeast(0)

    /**
     * The stones still missing for the current free-form selection, capped at 200, or null when
     * the balance already covers it. Example: a cost of 300 with 50 stones gives 250, which is
     * capped to 200.
     */
    fun getAlchemyStoneShortfall(): Int? {
        val cost = estimateCost()
        val currentStones = spiritStones.value ?: 0L
        val shortfall = cost - currentStones.toInt()
        return if (shortfall > 0) shortfall.coerceAtMost(200) else null
    }

    /**
     * Returns true as soon as the checks pass. The grant and the increment of today's counter
     * happen later in the coroutine, and the counter is incremented even if no cultivator is
     * found.
     */
    fun coverAlchemyByAd(): Boolean {
        val shortfall = getAlchemyStoneShortfall() ?: return false
        if (getAlchemyAdUsedToday() >= 3) return false
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator != null) {
                cultivatorRepository.addSpiritStones(cultivator.id, shortfall.toLong())
                spiritStones.value = (spiritStones.value ?: 0L) + shortfall
                message.value = "仙缘降临！灵石+${shortfall}"
            }
            val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
            adPrefs.edit()
                .putInt("alchemy_ad_$today", getAlchemyAdUsedToday() + 1)
                .apply()
        }
        return true
    }

    /**
     * Turns an effect config into a short display text, with defaults for missing or wrongly typed
     * params. Fraction values are shown as percentages by moving the decimal point two places and
     * truncating to Int.
     */
    private fun describeEffect(effect: EffectConfig): String {
        val params = effect.params
        return when (effect.type) {
            EffectType.STAT_MODIFIER -> {
                val stat = params?.get("stat") as? String ?: ""
                val value = (params?.get("value") as? Number)?.toDouble() ?: 0.0
                val modType = params?.get("modType") as? String ?: "flat"
                val statLabel = statLabel(stat)
                // Example: a percent value of 0.15 becomes 15 and is shown with a % sign. A flat
                // value is shown as its Double, such as 3.0.
                if (modType == "percent") "$statLabel+${value.toBigDecimal().movePointRight(2).toInt()}%" else "$statLabel+$value"
            }
            EffectType.HEAL -> "治疗"
            // Example: an expRate of 0.08 is shown as 8%. A flatExp param is not read here and
            // shows as 0%.
            EffectType.CONSUME_GAIN_CULTIVATION_EXP -> "修为+${(params?.get("expRate") as? Number)?.let { it.toDouble().toBigDecimal().movePointRight(2).toInt() } ?: 0}%"
            EffectType.CONSUME_GAIN_COMPREHENSION -> "悟性+${(params?.get("insight") as? Number)?.toInt() ?: 0}"
            EffectType.CONSUME_GAIN_LIFESPAN -> "寿元+${(params?.get("years") as? Number)?.toInt() ?: 0}"
            EffectType.CONSUME_ADD_BUFF -> "临时增益"
            EffectType.CONSUME_STAT_MODIFIER -> "属性加。"
            EffectType.ELEMENT_DAMAGE_BONUS -> "${elementLabel(params?.get("element"))}系伤害+${(params?.get("bonus") as? Number)?.let { it.toDouble().toBigDecimal().movePointRight(2).toInt() } ?: 0}%"
            else -> effect.type.label
        }
    }

    /**
     * Matching ignores case. Any other value is shown as its own toString.
     */
    private fun elementLabel(element: Any?): String {
        val key = element?.toString()?.lowercase()
        return when (key) {
            "metal" -> "金"
            "wood" -> "木"
            "water" -> "水"
            "fire" -> "火"
            "earth" -> "土"
            "yin" -> "阴"
            "ice" -> "冰"
            "thunder" -> "雷"
            "wind" -> "风"
            "demon" -> "魔"
            "all" -> "全"
            else -> element?.toString().orEmpty()
        }
    }

    /**
     * Tries an exact, case-sensitive enum constant name first. If that throws, it maps
     * single-character element labels, and anything else becomes NONE.
     */
    private fun safeElementType(value: String): ElementType {
        return try {
            ElementType.valueOf(value)
        } catch (_: Exception) {
            when (value) {
                "金" -> ElementType.METAL
                "木" -> ElementType.WOOD
                "水" -> ElementType.WATER
                "火" -> ElementType.FIRE
                "土" -> ElementType.EARTH
                "阴" -> ElementType.YIN
                "冰" -> ElementType.ICE
                "雷" -> ElementType.THUNDER
                "风" -> ElementType.WIND
                "魔" -> ElementType.DEMON
                else -> ElementType.NONE
            }
        }
    }

    /**
     * Unknown stat keys pass through unchanged.
     */
    private fun statLabel(stat: String): String = when (stat) {
        "vitality" -> "体魄"
        "spirit" -> "灵力"
        "wisdom" -> "悟性"
        "speed" -> "速度"
        "willpower" -> "意志"
        else -> stat
    }

    /**
     * Records the discovery, refreshes the discovered ids, shows the recipe's name (or the id when
     * it is not in the catalog) and reloads so the new recipe can appear in the recipes list.
     */
    fun discoverPillRecipe(recipeId: String) {
        recipeDiscovery.discoverPillRecipe(recipeId)
        discoveredRecipeIds.value = recipeDiscovery.getDiscoveredPillRecipeIds()
        val name = SinglePlayerContentCatalog.pills.firstOrNull { it.id == recipeId }?.name ?: recipeId
        recipeDiscoveryMessage.value = "发现丹方：$name！"
        loadMaterials()
    }

    /**
     * Returns the discovered id, or null when the repository finds none. In that case no message
     * is set and nothing is reloaded.
     */
    fun discoverRandomPillRecipe(stageOrder: Int): String? {
        val recipeId = recipeDiscovery.discoverRandomPillRecipe(stageOrder)
        if (recipeId != null) {
            discoveredRecipeIds.value = recipeDiscovery.getDiscoveredPillRecipeIds()
            val name = SinglePlayerContentCatalog.pills.firstOrNull { it.id == recipeId }?.name ?: recipeId
            recipeDiscoveryMessage.value = "发现丹方：$name！"
            loadMaterials()
        }
        return recipeId
    }

    /**
     * Scans the recipe's effect text for keyword groups. Each block is independent, so one text
     * can produce several effects. The numbers come from extractNumberFromText, with quality-based
     * defaults when no number is found.
     */
    private fun buildPillEffects(recipe: SinglePlayerContentCatalog.PillSpec): List<EffectConfig> {
        val effects = mutableListOf<EffectConfig>()
        val effectText = recipe.effect

        // 寿元增加
        if (effectText.contains("延寿") || effectText.contains("寿元") || effectText.contains("增寿")) {
            // The default is order*10+10 years. Example: order 2 gives 30.
            val years = extractNumberFromText(effectText, "寿") ?: (recipe.quality.order * 10 + 10)
            effects.add(EffectConfig(type = EffectType.CONSUME_GAIN_LIFESPAN, params = mapOf("years" to years)))
        }
        // 修为加成（文中无数值时按丹方品质给出比例加成）
        if (effectText.contains("修为") || effectText.contains("凝气") || effectText.contains("聚灵") || effectText.contains("培元") || effectText.contains("晨露")) {
            val flatExp = extractNumberFromText(effectText, "修为") ?: 0
            // A positive number found in the text becomes a flat exp gain. Otherwise a rate of
            // order*0.03+0.05 is used. Example: order 2 gives 0.11, which describeEffect shows as
            // 11%.
            val expParam = if (flatExp > 0) "flatExp" to flatExp else "expRate" to (recipe.quality.order * 0.03 + 0.05)
            effects.add(EffectConfig(type = EffectType.CONSUME_GAIN_CULTIVATION_EXP, params = mapOf(expParam)))
        }
        // 血气恢复
        if (effectText.contains("气血") || effectText.contains("回春") || effectText.contains("续脉") || effectText.contains("护脉") || effectText.contains("恢复")) {
            // Tries the two keywords in turn, then falls back to order*120+80. Example: order 1
            // gives 200.
            val healAmount = extractNumberFromText(effectText, "恢复") ?: extractNumberFromText(effectText, "气血") ?: (recipe.quality.order * 120 + 80)
            effects.add(EffectConfig(type = EffectType.HEAL, params = mapOf("amount" to healAmount)))
        }
        // 灵力恢复
        if (effectText.contains("灵力") || effectText.contains("灵气") || effectText.contains("回灵")) {
            // The default mana amount is order*60+40.
            val manaAmount = extractNumberFromText(effectText, "灵力") ?: (recipe.quality.order * 60 + 40)
            effects.add(EffectConfig(type = EffectType.MANA_REGEN, params = mapOf("amount" to manaAmount)))
        }
        // 突破准备
        if (effectText.contains("突破") || effectText.contains("破障") || effectText.contains("筑基") || effectText.contains("金丹") || effectText.contains("元婴") || effectText.contains("渡劫") || effectText.contains("开脉")) {
            // The default comprehension gain is order*3+5.
            val insightGain = extractNumberFromText(effectText, "突破准备") ?: (recipe.quality.order * 3 + 5)
            effects.add(EffectConfig(type = EffectType.CONSUME_GAIN_COMPREHENSION, params = mapOf("insight" to insightGain)))
        }
        // 属性提升
        if (effectText.contains("体质") || effectText.contains("炼体")) {
            // The default flat vitality gain is order+2. The wisdom and spirit blocks below use
            // the same default.
            val vitalityGain = extractNumberFromText(effectText, "体质") ?: (recipe.quality.order + 2)
            effects.add(EffectConfig(type = EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "vitality", "value" to vitalityGain, "modType" to "flat")))
        }
        if (effectText.contains("悟性") || effectText.contains("明心")) {
            val wisdomGain = extractNumberFromText(effectText, "悟性") ?: (recipe.quality.order + 2)
            effects.add(EffectConfig(type = EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "wisdom", "value" to wisdomGain, "modType" to "flat")))
        }
        if (effectText.contains("灵识") || effectText.contains("神识")) {
            val spiritGain = extractNumberFromText(effectText, "灵识") ?: (recipe.quality.order + 2)
            effects.add(EffectConfig(type = EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "spirit", "value" to spiritGain, "modType" to "flat")))
        }
        if (effectText.contains("全属性")) {
            val allGain = extractNumberFromText(effectText, "全属性") ?: 5
            // Stored as a percent fraction on vitality. Example: the default 5 becomes 0.05.
            effects.add(EffectConfig(type = EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "vitality", "value" to allGain / 100.0, "modType" to "percent")))
        }
        // Buff
        if (effectText.contains("妖王伤害") || effectText.contains("斩妖") || effectText.contains("破妖")) {
            val bossBonus = extractNumberFromText(effectText, "妖王伤害") ?: (recipe.quality.order * 2 + 5)
            // The default bonus is order*2+5. It is stored as a fraction and lasts for a duration
            // of 3.
            effects.add(EffectConfig(type = EffectType.CONSUME_ADD_BUFF, params = mapOf("buffName" to "斩妖药力", "duration" to 3, "damageBonus" to bossBonus / 100.0)))
        }
        // Skipped when the text contains the first two characters of the first keyword checked in
        // the block above.
        if (effectText.contains("攻击") && !effectText.contains("妖王")) {
            effects.add(EffectConfig(type = EffectType.CONSUME_ADD_BUFF, params = mapOf("buffName" to "攻击强化", "duration" to 3)))
        }
        if (effectText.contains("防御") || effectText.contains("铁壁")) {
            effects.add(EffectConfig(type = EffectType.CONSUME_ADD_BUFF, params = mapOf("buffName" to "防御强化", "duration" to 3)))
        }
        if (effectText.contains("速度") || effectText.contains("风神")) {
            effects.add(EffectConfig(type = EffectType.CONSUME_ADD_BUFF, params = mapOf("buffName" to "速度强化", "duration" to 3)))
        }
        if (effectText.contains("暴击")) {
            // The default crit bonus is 3, stored as 0.03.
            val critBonus = extractNumberFromText(effectText, "暴击") ?: 3
            effects.add(EffectConfig(type = EffectType.CONSUME_ADD_BUFF, params = mapOf("buffName" to "锐利之眼", "duration" to 3, "critBonus" to critBonus / 100.0)))
        }
        if (effectText.contains("秘境评级") || effectText.contains("天眼") || effectText.contains("寻宝")) {
            // The default is order*2+5, stored as a fraction.
            val ratingBonus = extractNumberFromText(effectText, "评级") ?: (recipe.quality.order * 2 + 5)
            effects.add(EffectConfig(type = EffectType.CONSUME_ADD_BUFF, params = mapOf("buffName" to "探索增益", "duration" to 3, "ratingBonus" to ratingBonus / 100.0)))
        }
        if (effectText.contains("掉落")) {
            val dropBonus = extractNumberFromText(effectText, "掉落") ?: 10
            effects.add(EffectConfig(type = EffectType.CONSUME_ADD_BUFF, params = mapOf("buffName" to "寻宝灵光", "duration" to 3, "dropBonus" to dropBonus / 100.0)))
        }
        if (effectText.contains("宗门贡献") || effectText.contains("贡献")) {
            val contribution = extractNumberFromText(effectText, "贡献") ?: (recipe.quality.order * 30 + 30)
            effects.add(EffectConfig(type = EffectType.CONSUME_ADD_BUFF, params = mapOf("buffName" to "宗门贡献增益", "duration" to 3, "sectContribution" to contribution)))
        }
        if (effectText.contains("声望")) {
            val reputationGain = extractNumberFromText(effectText, "声望") ?: (recipe.quality.order * 10 + 10)
            effects.add(EffectConfig(type = EffectType.CONSUME_ADD_BUFF, params = mapOf("buffName" to "名望提升", "duration" to 3, "reputation" to reputationGain)))
        }
        // 火系伤害加成(特定配方)
        if (effectText.contains("火系伤害")) {
            // The default bonus is 5, stored as 0.05 for the fire element.
            val fireBonus = extractNumberFromText(effectText, "火系伤害") ?: 5
            effects.add(EffectConfig(type = EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "fire", "bonus" to fireBonus / 100.0)))
        }
        // 如果没有生成任何效果，至少添加一个基本效果
        if (effects.isEmpty()) {
            // Guarantees at least one effect. A text that matches no keyword gets a flat vitality
            // gain of order+2.
            effects.add(EffectConfig(type = EffectType.CONSUME_STAT_MODIFIER, params = mapOf("stat" to "vitality", "value" to (recipe.quality.order + 2), "modType" to "flat")))
        }
        return effects
    }

    /**
     * Tries the patterns in order and returns the first match. The first two need the keyword
     * followed by a plus sign or a colon (ASCII or full-width) and then digits. The last two
     * ignore the keyword, so a text matching either one returns that same number for every
     * keyword, including keywords that are absent from the text. A digit run too large for Int
     * gives null, and later patterns are not tried.
     */
    private fun extractNumberFromText(text: String, keyword: String): Int? {
        val pattern = listOf(
            Regex(Regex.escape(keyword) + "[+＋](\\d+)"),
            Regex(Regex.escape(keyword) + "[：:](\\d+)"),
            Regex("恢复(\\d+)"),
            Regex("(\\d+)年"),
        )
        for (p in pattern) {
            val match = p.find(text)
            if (match != null) return match.groupValues[1].toIntOrNull()
        }
        return null
    }

    /**
     * Constants for the free-form flow: the selection limit used by selectMaterial, and the base
     * and per-quality multipliers that estimateCost combines.
     */
    companion object {
        private const val MAX_MATERIALS = 5
        private const val BASE_COST = 15
        /**
         * Per-quality multipliers that estimateCost adds up over the selected items.
         */
        private val QUALITY_COEFFICIENT = mapOf(
            Quality.COMMON to 1,
            Quality.SPIRIT to 2,
            Quality.MYSTIC to 4,
            Quality.TRUE to 7,
            Quality.EARTH to 11,
            Quality.HEAVEN to 16,
            Quality.IMMORTAL to 22,
            Quality.DIVINE to 30,
        )
    }
}
