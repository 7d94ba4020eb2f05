/*
 * Runs the artifact-crafting screen. It has two paths: crafting from a fixed recipe and free-form
 * refining from up to five chosen materials. Both check the selection and spirit stones up front,
 * play a 3-second progress animation, then remove materials, deduct stones and add the new
 * artifact inside one Room transaction. After that they publish a RefineResult and call
 * loadMaterials again. A failed recipe craft is remembered so that an ad view can later return the
 * lost materials and stones, at most twice per calendar day. loadMaterials should run first,
 * because the checks read the stage, stones and materials it caches.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectTrigger
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.RecipeDiscoveryRepository
import com.bravalin.insaitjoyball.zhutian.engine.creation.ArtifactItem
import com.bravalin.insaitjoyball.zhutian.engine.creation.CreationEngine
import com.bravalin.insaitjoyball.zhutian.engine.creation.CreationResult
import com.bravalin.insaitjoyball.zhutian.engine.creation.MaterialInput
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.AttributesData
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivationProgressData
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.CultivatorData
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog
import com.bravalin.insaitjoyball.zhutian.progress.UnlockRules
import androidx.room.withTransaction
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every public method writes LiveData through value, and the coroutines run on viewModelScope, so
 * callers are expected to stay on the main thread.
 */
class CraftRefineViewModel(application: Application) : AndroidViewModel(application) {

    private val db = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(db.cultivatorDao())
    private val inventoryRepository = InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db)
    private val creationEngine = CreationEngine()

    private val unlockRules = UnlockRules(application)
    /**
     * Holds START until loadMaterials replaces it with the active cultivator's stage;
     * craftRecipeWithSelected checks recipes against this cached value.
     */
    private var unlockedStage: SinglePlayerContentCatalog.UnlockStage = SinglePlayerContentCatalog.UnlockStage.START

    // ad_progress 存储（炼器补救广告观看次数）
    private val adPrefs = application.getSharedPreferences("ad_progress", Context.MODE_PRIVATE)
    // 上次炼器失败时消耗的材料及费用，用于广告补救
    private var lastFailedRefineData: Pair<List<String>, String>? = null
    // 上次炼器失败时损失的材料条目（保留品质与种类）
    private var lastFailedWastedItems: List<Item> = emptyList()

    /**
     * The active cultivator's materials with herbs removed, refreshed by loadMaterials; recipe
     * crafting both checks and consumes from this list.
     */
    val availableMaterials = MutableLiveData<List<Item>>(emptyList())

    /**
     * Materials for free refining: at most MAX_MATERIALS entries, each with a distinct item id.
     */
    val selectedMaterials = MutableLiveData<List<Item>>(emptyList())

    /**
     * Text passed to the creation engine; it is cleared after a successful refine and by reset.
     */
    val insight = MutableLiveData("")

    val isRefining = MutableLiveData(false)

    /**
     * Progress from 0 to 1, advanced in 30 steps of 100 ms by both crafting paths.
     */
    val craftProgress = MutableLiveData(0f)

    /**
     * Set to null when crafting starts, so the UI can tell a new run from the previous result.
     */
    val refineResult = MutableLiveData<RefineResult?>(null)

    /**
     * One-shot user message; clearMessage and reset set it back to null.
     */
    val message = MutableLiveData<String?>(null)

    /**
     * Cached stone balance used for cost checks; it is lowered locally after a craft and re-read
     * by loadMaterials.
     */
    val spiritStones = MutableLiveData(0L)

    val recipes = MutableLiveData<List<SinglePlayerContentCatalog.ArtifactSpec>>(emptyList())
    /**
     * Keyed by recipe id, then by material name, giving how many units the player picked for that
     * recipe.
     */
    val recipeSelectedMaterials = MutableLiveData<Map<String, Map<String, Int>>>(emptyMap())

    val discoveredRecipeIds = MutableLiveData<Set<String>>(emptySet())

    val recipeDiscoveryMessage = MutableLiveData<String?>(null)

    private val recipeDiscovery = RecipeDiscoveryRepository(application)

    companion object {
        // Limit on the number of distinct items selectMaterial accepts.
        private const val MAX_MATERIALS = 5
        // Per-coefficient stone price used by estimateCost.
        private const val BASE_COST = 30

        // Weight each material's quality adds to the free-refine cost; qualities missing from the
        // map count as 1.
        private val QUALITY_COEFFICIENT = mapOf(
            Quality.COMMON to 1, Quality.SPIRIT to 2, Quality.MYSTIC to 4,
            Quality.TRUE to 7, Quality.EARTH to 11, Quality.HEAVEN to 16,
            Quality.IMMORTAL to 22, Quality.DIVINE to 30
        )
    }

    /**
     * Without an active cultivator it only sets a message and leaves every cached value unchanged.
     */
    fun loadMaterials() {
        viewModelScope.launch {
            val c = cultivatorRepository.getActiveCultivator()
            if (c == null) {
                message.value = "未找到活跃角色"
                return@launch
            }
            spiritStones.value = c.spiritStones
            // Must run before the recipe filter below, which depends on the stage computed here.
            unlockedStage = unlockRules.currentStage(c)
            availableMaterials.value = inventoryRepository.getCombinedMaterials(c.id)
                .filter { it.materialType != MaterialType.HERB }
            // 加载当前阶段可用且已发现的配方
            discoveredRecipeIds.value = recipeDiscovery.getDiscoveredArtifactRecipeIds()
            // A recipe is listed only when it is both allowed at the current stage and already
            // discovered.
            recipes.value = SinglePlayerContentCatalog.artifacts.filter {
                unlockRules.canUse(unlockedStage, it.stage) && recipeDiscovery.isArtifactRecipeDiscovered(it.id)
            }
        }
    }

    /**
     * Checks only that every required name is present and that stones suffice, not how many units
     * are owned; for example, one unit of a name is enough even if the player selected more.
     */
    fun canCraftRecipe(recipe: SinglePlayerContentCatalog.ArtifactSpec): Boolean {
        val names = availableMaterials.value.orEmpty().map { it.name }.toSet()
        return recipe.materials.all { it in names } && (spiritStones.value ?: 0L) >= recipeCost(recipe.quality)
    }

    /**
     * The count allowed per name follows the largest single stack, because any stack whose
     * quantity exceeds the current count passes; with stacks of 2 and 5, a third unit is accepted
     * through the 5-stack.
     */
    fun addRecipeMaterial(recipeId: String, materialName: String, available: List<Item>) {
        val map = recipeSelectedMaterials.value.orEmpty().toMutableMap()
        val selected = map[recipeId]?.toMutableMap() ?: mutableMapOf()
        val available = available.find { it.name == materialName && (selected[it.name] ?: 0) < it.quantity }
        if (available != null) {
            selected[materialName] = (selected[materialName] ?: 0) + 1
            map[recipeId] = selected
            recipeSelectedMaterials.value = map.toMap()
        } else {
            message.value = "背包中无可用材料：$materialName"
        }
    }

    /**
     * Does nothing when the recipe or material has no entry; an entry that reaches zero is removed
     * so the crafting check sees it as missing.
     */
    fun removeRecipeMaterial(recipeId: String, materialName: String) {
        val map = recipeSelectedMaterials.value.orEmpty().toMutableMap()
        val selected = map[recipeId]?.toMutableMap() ?: return
        val count = selected[materialName] ?: return
        if (count > 0) {
            selected[materialName] = count - 1
            if (selected[materialName] == 0) selected.remove(materialName)
            map[recipeId] = selected
            recipeSelectedMaterials.value = map.toMap()
        }
    }

    /**
     * Every check before launch returns without touching isRefining, so a rejected request leaves
     * the UI idle.
     */
    fun craftRecipeWithSelected(recipe: SinglePlayerContentCatalog.ArtifactSpec) {
        val selected = recipeSelectedMaterials.value?.get(recipe.id).orEmpty()
        // Each required name needs at least one unit; extra selected names not in the recipe are
        // still consumed below.
        if (recipe.materials.any { (selected[it] ?: 0) <= 0 }) {
            message.value = "请先选入所有所需材料"
            return
        }
        val activeStones = spiritStones.value ?: 0L
        val cost = recipeCost(recipe.quality)
        if (activeStones < cost) {
            message.value = "灵石不足，需要${cost}灵石"
            return
        }
        // Uses the stage cached by the last loadMaterials call.
        if (!unlockRules.canUse(unlockedStage, recipe.stage)) {
            message.value = unlockRules.lockedReason(recipe.stage)
            return
        }
        val available = availableMaterials.value.orEmpty()
        val consumed = mutableListOf<Item>()
        // Works on copies so availableMaterials is untouched; stacks are drained in list order,
        // and emptied ones are dropped from the pool.
        val pool = available.map { it.copy() }.toMutableList()
        selected.forEach { (name, count) ->
            var need = count
            while (need > 0) {
                // Example: needing 3 with stacks A(2) and B(4) takes 2 from A, then 1 from B,
                // leaving B at 3.
                val idx = pool.indexOfFirst { it.name == name && it.quantity > 0 }
                if (idx < 0) break
                val item = pool[idx]
                val take = minOf(need, item.quantity)
                // Adds one list entry per unit, so the removals later run once per unit with
                // quantity 1 against that stack's id.
                repeat(take) { consumed.add(item) }
                val left = item.quantity - take
                if (left > 0) pool[idx] = item.copy(quantity = left) else pool.removeAt(idx)
                need -= take
            }
            // Because forEach is inline, this return leaves craftRecipeWithSelected entirely
            // before any refining state changes.
            if (need > 0) {
                message.value = "材料不足：$name"
                return
            }
        }
        isRefining.value = true
        refineResult.value = null
        craftProgress.value = 0f
        viewModelScope.launch {
            try {
                // About 3 seconds of animation run before any database work.
                for (step in 1..30) { delay(100); craftProgress.value = step / 30f }
                val cultivator = cultivatorRepository.getActiveCultivator() ?: run {
                    message.value = "未找到活跃角色"; return@launch
                }
                // 失败概率随配方品质提高
                val fail = Random.nextDouble() < when (recipe.quality) {
                    Quality.COMMON, Quality.SPIRIT -> 0.0
                    Quality.MYSTIC -> 0.08
                    Quality.TRUE -> 0.15
                    Quality.EARTH -> 0.22
                    Quality.HEAVEN -> 0.30
                    else -> 0.35
                }
                if (fail) {
                    // Splits the consumed units so the first half, rounded up, is lost and the
                    // rest is returned; with 5 units, 3 are lost and 2 come back.
                    val recovered = consumed.drop((consumed.size + 1) / 2)
                    val wasted = consumed.take((consumed.size + 1) / 2)
                    // All units are removed and half the cost charged before the recovered units
                    // are re-added as fresh single-unit items with new ids, all as one
                    // transaction.
                    db.withTransaction {
                    consumed.forEach { inventoryRepository.removeItem(cultivator.id, it.id, 1) }
                    // Cost is always even (180 plus a multiple of 120), so halving is exact; a
                    // cost of 660 charges 330.
                    cultivatorRepository.addSpiritStones(cultivator.id, -cost / 2L)
                    recovered.forEach {
                        inventoryRepository.addItem(cultivator.id, it.copy(
                            id = "${it.id}-ret-${System.currentTimeMillis()}", quantity = 1))
                    }
                    }
                    // 记录失败数据，广告可补救
                    lastFailedWastedItems = wasted
                    // Stores the lost names and the half-cost as text; recoverCraftMaterialsByAd
                    // parses the text back into an Int.
                    lastFailedRefineData = Pair(
                        wasted.map { it.name },
                        (cost / 2).toString()
                    )
                    refineResult.value = RefineResult(
                        success = false, artifactName = recipe.name, quality = recipe.quality,
                        affixNames = emptyList(), affixDescriptions = emptyList(),
                        cost = cost / 2, totalScore = 0, isCrit = false,
                        isFailed = true, returnedMaterials = recovered.map { it.name }
                    )
                    message.value = "炼器失败！损失部分材料，返还${recovered.map { it.name }.joinToString("、")}"
                    // 失败后刷新灵石与材料并清空本次配方输入
                    spiritStones.value = activeStones - cost / 2
                    val resetMap = recipeSelectedMaterials.value.orEmpty().toMutableMap()
                    resetMap.remove(recipe.id)
                    recipeSelectedMaterials.value = resetMap.toMap()
                    loadMaterials()
                    return@launch
                }
                // 12% at wisdom 10, plus or minus 1% per point; wisdom 20 gives 22%, and wisdom -2
                // or lower can never crit.
                val critChance = 0.12 + (cultivator.attributes.wisdom - 10) * 0.01
                val isCrit = Random.nextDouble() < critChance
                // A crit takes the entry at position order+1 in Quality.entries, and keeps the
                // recipe quality when no such entry exists.
                val resultQuality = if (isCrit) (Quality.entries.getOrNull(recipe.quality.order + 1) ?: recipe.quality) else recipe.quality
                val resultName = if (isCrit) "${recipe.name}·精良" else recipe.name
                // Any slot text other than the three listed becomes an accessory.
                val resultSlot = when (recipe.slot) {
                    "护身法器" -> EquipmentSlot.ARMOR
                    "攻伐法器", "本命法宝" -> EquipmentSlot.WEAPON
                    else -> EquipmentSlot.ACCESSORY
                }
                val effects = buildArtifactEffects(recipe, isCrit)
                // Unlike the failure branch, the full cost is charged and the crafted artifact is
                // added in the same transaction.
                db.withTransaction {
                consumed.forEach { inventoryRepository.removeItem(cultivator.id, it.id, 1) }
                cultivatorRepository.addSpiritStones(cultivator.id, -cost.toLong())
                val item = Item(
                    name = resultName,
                    type = ItemType.ARTIFACT,
                    quality = resultQuality,
                    description = "${recipe.effect}；材料：${recipe.materials.joinToString("、")}${if (isCrit) "；暴击精炼" else ""}",
                    slot = resultSlot,
                    effects = effects
                )
                inventoryRepository.addItem(cultivator.id, item)
                }
                // Score is order*80+100, plus 50 on a crit; order 3 with a crit gives 390.
                refineResult.value = RefineResult(
                    success = true,
                    artifactName = resultName,
                    quality = resultQuality,
                    affixNames = listOf(recipe.slot),
                    affixDescriptions = listOf(listOf(recipe.effect)),
                    cost = cost,
                    totalScore = resultQuality.order * 80 + 100 + if (isCrit) 50 else 0,
                    isCrit = isCrit
                )
                // A null message on a normal success clears any earlier notice.
                message.value = if (isCrit) {
                    "暴击精炼：${recipe.name}品质提升为${resultQuality.label}"
                } else {
                    null
                }
                spiritStones.value = activeStones - cost
                // 完成本次配方炼制后清空选材
                val resetMap = recipeSelectedMaterials.value.orEmpty().toMutableMap()
                resetMap.remove(recipe.id)
                recipeSelectedMaterials.value = resetMap.toMap()
                loadMaterials()
            } catch (e: Exception) {
                // A thrown exception leaves the progress and result as they were; finally also
                // runs after the early return for a missing cultivator.
                message.value = e.message ?: "炼器失败"
            } finally {
                isRefining.value = false
            }
        }
    }

    /**
     * Grows with the square of the quality order: order 0 costs 180, and order 3 costs
     * 180+9*120=1260.
     */
    fun recipeCost(quality: Quality): Int = 180 + quality.order * quality.order * 120

    fun selectMaterial(item: Item) {
        val current = selectedMaterials.value.orEmpty()
        // The size cap is checked before the duplicate check, so a full list reports the limit
        // even for an item already chosen.
        if (current.size >= MAX_MATERIALS) { message.value = "最多选择${MAX_MATERIALS}种灵材"; return }
        if (current.any { it.id == item.id }) return
        selectedMaterials.value = current + item
    }

    fun removeMaterial(item: Item) {
        val current = selectedMaterials.value.orEmpty()
        selectedMaterials.value = current.filter { it.id != item.id }
    }

    /**
     * Sums the quality weights and multiplies by BASE_COST; COMMON, MYSTIC and HEAVEN give
     * (1+4+16)*30=630.
     */
    fun estimateCost(): Int {
        return (selectedMaterials.value.orEmpty().sumOf { QUALITY_COEFFICIENT[it.quality] ?: 1 }) * BASE_COST
    }

    /**
     * Having any discovered recipe unlocks refining; which recipes were found does not affect the
     * result.
     */
    fun refine() {
        // 尚未发现任何器方时不允许炼器，提示玩家先去探索
        if (recipeDiscovery.getDiscoveredArtifactRecipeIds().isEmpty()) {
            message.value = "尚未获得任何器方，请先通过探索获取器方"
            return
        }
        val materials = selectedMaterials.value.orEmpty()
        if (materials.isEmpty()) { message.value = "请至少选择一种灵材"; return }
        val cost = estimateCost()
        // Compared against the cached balance, which may lag behind the database until
        // loadMaterials runs.
        if ((spiritStones.value ?: 0L) < cost) { message.value = "灵石不足，需要${cost}灵石"; return }

        isRefining.value = true
        refineResult.value = null
        craftProgress.value = 0f
        viewModelScope.launch {
            try {
                for (step in 1..30) { delay(100); craftProgress.value = step / 30f }
                val cultivator = cultivatorRepository.getActiveCultivator() ?: run {
                    message.value = "未找到活跃角色"
                    return@launch
                }
                // The engine receives one unit per selected entry, matching the one unit removed
                // below.
                val inputs = materials.map {
                    MaterialInput(
                        name = it.name,
                        rank = it.quality,
                        element = it.element?.label,
                        quantity = 1
                    )
                }
                // 炼器
                val result = withContext(Dispatchers.Default) { refineResult(cultivator, inputs) }
                // 将 ArtifactItem 转为 Item 存入数据库
                val artifact = result.item as ArtifactItem
                // Maps the engine's quality label back to the enum, falling back to COMMON when no
                // label matches.
                val quality = Quality.entries.firstOrNull { it.label == artifact.quality } ?: Quality.COMMON
                // Matches the WEAPON slot that refineResult asks the engine for.
                val slot = EquipmentSlot.WEAPON
                // One unit of each selected item is removed, matching the one-unit inputs given to
                // the engine.
                db.withTransaction {
                // 先从DB消耗材料和灵石
                materials.forEach { inventoryRepository.removeItem(cultivator.id, it.id, 1) }
                cultivatorRepository.addSpiritStones(cultivator.id, -cost.toLong())
                // The engine's element text is turned into an ElementType through safeElementType.
                val dbItem = Item(
                    name = artifact.name,
                    type = ItemType.ARTIFACT,
                    quality = quality,
                    description = artifact.description,
                    slot = slot,
                    element = safeElementType(artifact.element),
                    effects = result.affixes.flatMap { it.effects }
                )
                inventoryRepository.addItem(cultivator.id, dbItem)
                }
                // 构建UI结果
                refineResult.value = RefineResult(
                    success = true,
                    artifactName = artifact.name,
                    quality = quality,
                    affixNames = result.affixes.map { it.name },
                    affixDescriptions = result.affixes.map { affix -> affix.effects.map { e -> describeEffect(e) } },
                    cost = cost,
                    totalScore = result.totalScore
                )
                // Reads the current cached balance, unlike the recipe path, which uses a value
                // captured before launch.
                spiritStones.value = (spiritStones.value ?: 0L) - cost
                selectedMaterials.value = emptyList()
                insight.value = ""
                loadMaterials()
            } catch (e: Exception) {
                message.value = e.message ?: "炼器失败"
            } finally {
                isRefining.value = false
            }
        }
    }

    // Refining always produces a weapon; the current insight text is passed on, empty when unset.
    private fun refineResult(
        active: Cultivator, materialInputs: List<MaterialInput>,
    ): CreationResult = creationEngine.createArtifact(
        toCultivatorData(active),
        materialInputs,
        EquipmentSlot.WEAPON,
        insight.value ?: "",
    )

    /**
     * Leaves per-recipe selections, isRefining and any failed-craft recovery data untouched.
     */
    fun reset() {
        selectedMaterials.value = emptyList()
        insight.value = ""
        refineResult.value = null
        message.value = null
    }

    fun clearMessage() { message.value = null }

    /**
     * Formats one effect for display; missing or non-numeric params show as 0, and unmatched types
     * fall back to the type's label.
     */
    private fun describeEffect(effect: EffectConfig): String {
        val p = effect.params
        // Turns a fraction into a whole percent by shifting the decimal and truncating: 0.155
        // becomes 15.
        fun pct(key: String): Int = (p?.get(key) as? Number)?.toDouble()?.let { it.toBigDecimal().movePointRight(2).toInt() } ?: 0
        return when (effect.type) {
            EffectType.STAT_MODIFIER -> {
                val stat = p?.get("stat") as? String ?: ""
                val v = (p?.get("value") as? Number)?.toDouble() ?: 0.0
                val mod = p?.get("modType") as? String ?: "flat"
                val label = statLabel(stat)
                // Flat values print as the Double read from params, so a stored 12 shows as
                // "+12.0".
                if (mod == "percent") "$label+${v.toBigDecimal().movePointRight(2).toInt()}%" else "$label+$v"
            }
            EffectType.CRITICAL -> "暴击+${pct("critBonus")}%"
            EffectType.DAMAGE_REDUCTION -> "减伤+${pct("reductionRate")}%"
            EffectType.LIFE_STEAL -> "吸血${pct("stealRate")}%"
            EffectType.SHIELD -> "护盾"
            EffectType.HEAL -> "治疗"
            EffectType.REFLECT_DAMAGE -> "反伤"
            EffectType.BONUS_DAMAGE -> "增伤+${pct("bonusRate")}%"
            EffectType.ELEMENT_DAMAGE_BONUS -> "${elementLabel(p?.get("element"))}系伤害+${pct("bonus")}%"
            else -> effect.type.label
        }
    }

    /**
     * Matching ignores case through lowercase; unknown values show their raw text, and null shows
     * as empty.
     */
    private fun elementLabel(element: Any?): String = when (element?.toString()?.lowercase()) {
        "fire" -> "火"
        "ice" -> "冰"
        "thunder" -> "雷"
        "wind" -> "风"
        "metal" -> "金"
        "wood" -> "木"
        "water" -> "水"
        "earth" -> "土"
        "yin" -> "阴"
        "demon" -> "魔"
        "all" -> "全"
        else -> element?.toString().orEmpty()
    }

    /**
     * Tries the exact enum constant name first, then the single-character labels, and maps
     * anything else to NONE.
     */
    private fun safeElementType(value: String): ElementType {
        return try {
            ElementType.valueOf(value)
        } catch (e: Exception) {
            when (value) {
                "火" -> ElementType.FIRE
                "金" -> ElementType.METAL
                "木" -> ElementType.WOOD
                "水" -> ElementType.WATER
                "土" -> ElementType.EARTH
                "雷" -> ElementType.THUNDER
                "风" -> ElementType.WIND
                "冰" -> ElementType.ICE
                "阴" -> ElementType.YIN
                "魔" -> ElementType.DEMON
                else -> ElementType.NONE
            }
        }
    }

    /**
     * Unknown stat keys are shown unchanged.
     */
    private fun statLabel(stat: String): String = when (stat) {
        "willpower" -> "意志"
        "vitality" -> "体魄"
        "spirit" -> "灵力"
        "wisdom" -> "悟性"
        "speed" -> "速度"
        else -> stat
    }

    /**
     * Each positive bonus becomes one effect. On a crit, stat bonuses are multiplied by 1.15 and
     * truncated (10 becomes 11), while the crit and reduction rates stay unrounded doubles. Extra
     * effects are appended without scaling.
     */
    private fun buildArtifactEffects(recipe: SinglePlayerContentCatalog.ArtifactSpec, isCrit: Boolean = false): List<EffectConfig> {
        val effects = mutableListOf<EffectConfig>()
        val mul = if (isCrit) 1.15 else 1.0
        if (recipe.spiritBonus > 0) effects += EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC,
            mapOf("stat" to "spirit", "attribute" to "spirit", "value" to (recipe.spiritBonus * mul).toInt(), "modType" to "flat"))
        if (recipe.vitalityBonus > 0) effects += EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC,
            mapOf("stat" to "vitality", "attribute" to "vitality", "value" to (recipe.vitalityBonus * mul).toInt(), "modType" to "flat"))
        if (recipe.wisdomBonus > 0) effects += EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC,
            mapOf("stat" to "wisdom", "attribute" to "wisdom", "value" to (recipe.wisdomBonus * mul).toInt(), "modType" to "flat"))
        if (recipe.speedBonus > 0) effects += EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC,
            mapOf("stat" to "speed", "attribute" to "speed", "value" to (recipe.speedBonus * mul).toInt(), "modType" to "flat"))
        if (recipe.willpowerBonus > 0) effects += EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC,
            mapOf("stat" to "willpower", "attribute" to "willpower", "value" to (recipe.willpowerBonus * mul).toInt(), "modType" to "flat"))
        if (recipe.critRateBonus > 0) effects += EffectConfig(EffectType.CRITICAL, EffectTrigger.ON_STAT_CALC, mapOf("critBonus" to recipe.critRateBonus * mul))
        if (recipe.damageReductionBonus > 0) effects += EffectConfig(EffectType.DAMAGE_REDUCTION, EffectTrigger.ON_STAT_CALC, mapOf("reductionRate" to recipe.damageReductionBonus * mul))
        effects += recipe.extraEffects
        // The fallback applies only when the recipe has no bonuses and no extra effects; its value
        // is 12+order*8 (order 2 gives 28), with no crit scaling.
        if (effects.isEmpty()) {
            val fallbackAttr = when {
                "攻伐" in recipe.slot || "本命" in recipe.slot -> "spirit"
                "护身" in recipe.slot -> "vitality"
                "遁行" in recipe.slot -> "speed"
                else -> "wisdom"
            }
            effects += EffectConfig(EffectType.STAT_MODIFIER, EffectTrigger.ON_STAT_CALC,
                mapOf("stat" to fallbackAttr, "attribute" to fallbackAttr, "value" to (12 + recipe.quality.order * 8), "modType" to "flat"))
        }
        return effects
    }

    /**
     * Copies field by field into the engine's data types.
     */
    private fun toCultivatorData(cultivator: Cultivator): CultivatorData {
        return CultivatorData(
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
                willpower = cultivator.attributes.willpower
            ),
            cultivationProgress = CultivationProgressData(
                cultivationExp = cultivator.cultivationProgress.cultivationExp,
                expCap = cultivator.cultivationProgress.expCap,
                comprehensionInsight = cultivator.cultivationProgress.comprehensionInsight,
                breakthroughFailures = cultivator.cultivationProgress.breakthroughFailures,
                bottleneckState = cultivator.cultivationProgress.bottleneckState,
                innerDemon = cultivator.cultivationProgress.innerDemon,
                deviationRisk = cultivator.cultivationProgress.deviationRisk
            ),
            spiritStones = cultivator.spiritStones,
            closedDoorYearsTotal = cultivator.closedDoorYearsTotal
        )
    }

    /** 发现器方并解锁，同时刷新配方列表 */
    fun discoverArtifactRecipe(recipeId: String) {
        // Refreshes the ids and message first, then reloads, so the visible recipe list picks up
        // the new recipe.
        recipeDiscovery.discoverArtifactRecipe(recipeId)
        discoveredRecipeIds.value = recipeDiscovery.getDiscoveredArtifactRecipeIds()
        val name = SinglePlayerContentCatalog.artifacts.find { it.id == recipeId }?.name ?: recipeId
        recipeDiscoveryMessage.value = "发现器方：${name}！"
        loadMaterials()
    }

    /** 随机发现一个器方并解锁 */
    fun discoverRandomArtifactRecipe(stageOrder: Int): String? {
        // A null id means nothing was discovered; in that case no LiveData changes and null is
        // passed back to the caller.
        val id = recipeDiscovery.discoverRandomArtifactRecipe(stageOrder)
        if (id != null) {
            discoveredRecipeIds.value = recipeDiscovery.getDiscoveredArtifactRecipeIds()
            val name = SinglePlayerContentCatalog.artifacts.find { it.id == id }?.name ?: id
            recipeDiscoveryMessage.value = "发现器方：${name}！"
            loadMaterials()
        }
        return id
    }

    // ==================== 炼器补救广告 ====================

    /**
     * 获取今日已使用的炼器广告补救次数
     */
    fun getCraftAdUsedToday(): Int {
        // The key uses the device's local calendar date, so the count starts over each local day;
        // keys from earlier days stay in the preferences.
        val dateKey = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        return adPrefs.getInt("craft_ad_$dateKey", 0)
    }

    /**
     * 获取今日剩余的炼器广告补救次数
     */
    fun getCraftAdRemaining(): Int = (2 - getCraftAdUsedToday()).coerceAtLeast(0)

    /**
     * 观看广告后：返还材料和灵石
     * @return true表示成功补救，false表示无可补救操作
     */
    fun recoverCraftMaterialsByAd(): Boolean {
        // Returns false without launching anything when there is no pending failure or when both
        // of today's uses are spent.
        val data = lastFailedRefineData ?: return false
        val remaining = getCraftAdRemaining()
        if (remaining <= 0) return false

        val (materialNames, costStr) = data
        val wastedItems = lastFailedWastedItems
        val costRecover = costStr.toIntOrNull() ?: 0
        // Cleared before the coroutine starts, so a second call returns false even while the first
        // is still running.
        lastFailedRefineData = null // 只能补救一次

        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator != null) {
                // 返还材料
                wastedItems.forEach { lost ->
                    inventoryRepository.addItem(cultivator.id, Item(
                        name = lost.name, type = ItemType.MATERIAL, quality = lost.quality,
                        description = "仙缘挽回，失而复得。", materialType = lost.materialType,
                        element = lost.element,
                    ))
                }
                // 返还灵石
                if (costRecover > 0) {
                    // Adds back only the half-cost that the failed craft charged.
                    cultivatorRepository.addSpiritStones(cultivator.id, costRecover.toLong())
                }
                // The cultivator was read before the stones were added, so adding costRecover here
                // gives the new balance.
                spiritStones.value = cultivator.spiritStones + costRecover
            }
            // 增加今日广告使用次数
            val dateKey = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
            // The daily count goes up even when no active cultivator was found.
            adPrefs.edit().putInt("craft_ad_$dateKey", getCraftAdUsedToday() + 1).apply()
            message.value = "仙缘降临！挽回材料：${materialNames.joinToString("、")}，灵石+${costRecover}"
            // Reloads so the returned materials appear in availableMaterials.
            loadMaterials()
        }
        return true
    }

    /**
     * 炼器失败是否可以广告补救
     */
    fun hasCraftToRecover(): Boolean = lastFailedRefineData != null
}
