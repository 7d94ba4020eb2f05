/*
 * Runs a once-a-day comprehension screen that turns inventory books into a random gongfa result.
 * loadState fills the LiveData with the active cultivator's stones, insight, technique count, last
 * comprehension date and the SKILL/TECHNIQUE inventory entries, and the UI picks up to five books
 * with selectBook and removeBook. comprehend checks the date and costs against those cached
 * values, then in a coroutine draws a gongfa from GongFaPool, deducts stones and insight, removes
 * one of each selected book and publishes comprehensionResult. learnGongfa stores that result as
 * an item in the inventory, and discardResult drops it. The cost checks read LiveData that starts
 * at zero, so loadState must run before comprehend.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemCategory
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemDefinition
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.data.model.Technique
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.preset.GongFaPool
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import java.time.LocalDate
import kotlinx.coroutines.launch

/**
 * 参悟功法 ViewModel
 *
 * 支持选择多本功法/武学残页（最多5个）进行参悟。每天限参悟1次。
 */
class EnlightenmentGongfaViewModel(application: Application) : AndroidViewModel(application) {

    private val database = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    /**
     * One repository over four DAOs serves definitions, techniques and the player inventory; it
     * backs the book list, the technique count and the learned-book storage.
     */
    private val itemRepository = ItemRepository(
        database.itemDefinitionDao(),
        database.playerSkillDao(),
        database.playerTechniqueDao(),
        database.playerInventoryDao()
    )

    /**
     * Holds only the last comprehension date, stored as an ISO LocalDate string under
     * "last_comprehend_date".
     */
    private val prefs = application.getSharedPreferences("enlightenment_gongfa", Application.MODE_PRIVATE)

    // ==================== LiveData ====================

    /** 可用的功法/武学材料列表（从背包读取） */
    val availableBooks = MutableLiveData<List<Item>>(emptyList())

    /** 已选中参悟的功法/武学列表 */
    val selectedBooks = MutableLiveData<List<Item>>(emptyList())

    /** 道心感悟输入（预留，无实际效果） */
    val insight = MutableLiveData("")

    /** 是否正在参悟 */
    val isComprehending = MutableLiveData(false)

    /** 参悟结果 */
    val comprehensionResult = MutableLiveData<GongfaComprehensionResult?>(null)

    /** 提示消息 */
    val message = MutableLiveData<String?>(null)

    /** 当前修仙者灵石 */
    val spiritStones = MutableLiveData(0L)

    /** 当前道心感悟 */
    val comprehensionInsight = MutableLiveData(0)

    /** 当前已学功法数量 */
    val techniqueCount = MutableLiveData(0)

    /** 功法是否已满 */
    val isFull = MutableLiveData(false)

    /** 今日是否已参悟（从SharedPreferences读取） */
    val hasComprehendedToday = MutableLiveData(false)

    /**
     * Costs scale per selected book, and MAX_TECHNIQUES only sets isFull; comprehend itself does
     * not check it.
     */
    companion object {
        /** 每本书消耗的灵石 */
        private const val SPIRIT_STONE_COST = 50

        /** 每本书消耗的道心感悟 */
        private const val INSIGHT_COST = 15

        /** 最多选择几本书 */
        private const val MAX_BOOKS = 5

        /** 最大功法数 */
        private const val MAX_TECHNIQUES = 6
    }

    // ==================== 公开方法 ====================

    /**
     * 加载状态
     */
    fun loadState() {
        // Every LiveData write below runs on the viewModelScope coroutine after a suspend call, so
        // values fill in asynchronously after loadState returns.
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) {
                message.value = "未找到活跃角色"
                return@launch
            }

            spiritStones.value = cultivator.spiritStones
            comprehensionInsight.value = cultivator.cultivationProgress.comprehensionInsight

            // 检查已学功法数量
            val techniques = itemRepository.getCombinedTechniqueModels(cultivator)
            techniqueCount.value = techniques.size
            // For example, with 6 techniques isFull becomes true, and with 5 it is false.
            isFull.value = techniques.size >= MAX_TECHNIQUES

            // 检查今日是否已参悟
            val today = LocalDate.now().toString()
            // A missing key reads as "", which never equals a real date, so a first run counts as
            // not yet comprehended.
            val lastDate = prefs.getString("last_comprehend_date", "") ?: ""
            hasComprehendedToday.value = lastDate == today

            // 加载背包中的功法/武学残页作为可参悟材料
            itemRepository.seedIfNeeded()
            val inventory = itemRepository.getPlayerInventoryDefs(cultivator.id)
            // Each entry pairs an inventory row with its definition; the Item keeps the inventory
            // row id, which comprehend later uses to remove one copy.
            val bookItems = inventory.filter { (_, def) ->
                def.category == ItemCategory.SKILL || def.category == ItemCategory.TECHNIQUE
            }.map { (inv, def) ->
                Item(
                    id = inv.id,
                    name = def.name,
                    type = ItemType.MATERIAL,
                    quantity = inv.quantity,
                    quality = def.quality,
                    description = def.description,
                    materialType = MaterialType.GONGFA_MANUAL
                )
            }
            availableBooks.value = bookItems
        }
    }

    /**
     * 选择一本功法/武学参悟
     */
    fun selectBook(item: Item) {
        val current = selectedBooks.value ?: emptyList()
        // The size limit is checked before the duplicate check, so at five selections even an
        // already-selected book produces the limit message.
        if (current.size >= MAX_BOOKS) {
            message.value = "最多选择${MAX_BOOKS}种典籍"
            return
        }
        // Matching is by inventory id, so selecting the same book twice leaves the list unchanged.
        if (current.any { it.id == item.id }) return // 已选中
        selectedBooks.value = current + item
    }

    /**
     * 取消选择一本功法
     */
    fun removeBook(item: Item) {
        val current = selectedBooks.value ?: emptyList()
        selectedBooks.value = current.filter { it.id != item.id }
    }

    /**
     * 估算当前参悟消耗的灵石数量
     *
     * @return 预计消耗的灵石数量
     */
    fun estimateCost(): Int {
        val books = selectedBooks.value ?: emptyList()
        // With no books selected the cost is still one book's worth: 0 books gives 50, 3 books
        // give 3 × 50 = 150.
        return books.size.coerceAtLeast(1) * SPIRIT_STONE_COST
    }

    /**
     * 估算当前参悟消耗的道心感悟数量
     *
     * @return 预计消耗的道心感悟数量
     */
    fun estimateInsightCost(): Int {
        val books = selectedBooks.value ?: emptyList()
        // Works like estimateCost: 0 books give 15 insight, 3 books give 3 × 15 = 45.
        return books.size.coerceAtLeast(1) * INSIGHT_COST
    }

    /**
     * 执行参悟（异步）
     */
    fun comprehend() {
        // This date check runs synchronously before any coroutine, so a second call on the same
        // day only sets the message.
        val today = LocalDate.now().toString()
        val lastDate = prefs.getString("last_comprehend_date", "") ?: ""
        if (lastDate == today) {
            message.value = "今日已参悟，明日再来"
            return
        }

        val totalCost = estimateCost()
        val totalInsightCost = estimateInsightCost()
        // These are the cached values from loadState, not a fresh database read.
        val stones = spiritStones.value ?: 0L
        val insight = comprehensionInsight.value ?: 0

        if (stones < totalCost) {
            message.value = "灵石不足，需要${totalCost}灵石"
            return
        }

        if (insight < totalInsightCost) {
            message.value = "道心感悟不足，需要${totalInsightCost}。"
            return
        }

        // isComprehending is set to true before launching and is cleared in the finally block,
        // whether the coroutine succeeds, returns early or throws.
        isComprehending.value = true
        comprehensionResult.value = null

        viewModelScope.launch {
            try {
                val cultivator = cultivatorRepository.getActiveCultivator()
                if (cultivator == null) {
                    message.value = "未找到活跃角色"
                    return@launch
                }

                // 根据境界生成功法
                val allowedGrades = getAllowedGrades(cultivator.realm)
                // A first draw outside the realm's allowed grades is replaced by a draw from one
                // randomly chosen allowed grade.
                val randomEntry = GongFaPool.randomGongFa().let { entry ->
                    if (entry.grade in allowedGrades) entry else {
                        GongFaPool.randomGongFa(allowedGrades.random())
                    }
                }

                // 将功法模板转为 Technique，所需境界最多高于当前境界一级
                val maxSafeLearnable = RealmType.values().getOrElse(cultivator.realm.order + 1) { RealmType.DU_JIE }
                // For example, at order 2 a required order of 3 is kept, while an order of 5 is
                // replaced by the entry at index 3.
                val learnedRealm = if (randomEntry.requiredRealm.order <= cultivator.realm.order + 1) {
                    randomEntry.requiredRealm
                } else {
                    maxSafeLearnable
                }
                val technique = Technique(
                    name = randomEntry.name,
                    grade = randomEntry.grade,
                    requiredRealm = learnedRealm,
                    description = randomEntry.description,
                    effects = randomEntry.effects
                )

                // 消耗灵石和道心感悟
                val updatedProgress = cultivator.cultivationProgress.copy(
                    comprehensionInsight = cultivator.cultivationProgress.comprehensionInsight - totalInsightCost
                )
                // Insight is deducted by saving a copied cultivator, while stones go through
                // addSpiritStones with a negative amount afterwards, so the save happens first.
                val updatedCultivator = cultivator.copy(
                    cultivationProgress = updatedProgress,
                    updatedAt = System.currentTimeMillis()
                )
                cultivatorRepository.saveCultivator(updatedCultivator)
                cultivatorRepository.addSpiritStones(cultivator.id, -totalCost.toLong())

                // 消耗参悟的所有书籍
                val books = selectedBooks.value ?: emptyList()
                // One copy of each selected book is removed by its inventory row id, whatever
                // quantity that row holds.
                books.forEach { book ->
                    itemRepository.removeItemFromInventory(book.id, 1)
                }

                // 生成效果描述和品质
                val effectDesc = technique.effects
                    .map { it.type.label }
                    .joinToString("。")

                // 根据功法品等转换为品质系统
                val quality = Quality.entries.firstOrNull {
                    // This compares a fixed quality label with the grade's label text; when no
                    // Quality matches, COMMON is used.
                    qualityToSkillGrade(it) == technique.grade.label
                } ?: Quality.COMMON

                // The result keeps the pool entry's effects so learnGongfa can rebuild the
                // technique from it.
                comprehensionResult.value = GongfaComprehensionResult(
                    gongfaName = technique.name,
                    quality = quality,
                    requiredRealm = technique.requiredRealm.label,
                    grade = technique.grade,
                    description = technique.description,
                    effectSummary = effectDesc,
                    effects = randomEntry.effects
                )

                // 更新 UI
                spiritStones.value = (spiritStones.value ?: 0L) - totalCost
                comprehensionInsight.value = (comprehensionInsight.value ?: 0) - totalInsightCost
                selectedBooks.value = emptyList()

                // 标记今日已参悟
                prefs.edit().putString("last_comprehend_date", LocalDate.now().toString()).apply()
                hasComprehendedToday.value = true

            } catch (e: Exception) {
                // Any exception thrown by the repository calls shows its own message, or a generic
                // one if it has none.
                message.value = e.message ?: "参悟失败"
            } finally {
                isComprehending.value = false
            }
        }
    }

    /**
     * 入库功法书，供玩家背包中使用，等待境界满足后消耗书籍学习。
     */
    fun learnGongfa() {
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) {
                message.value = "未找到活跃角色"
                return@launch
            }

            // Without a pending result nothing is stored, so a second call after success does
            // nothing, because the result is cleared below.
            val result = comprehensionResult.value ?: return@launch

            // The realm is matched back from its label; an unmatched label falls back to LIAN_QI.
            val technique = Technique(
                name = result.gongfaName,
                grade = result.grade,
                requiredRealm = RealmType.entries.find { it.label == result.requiredRealm } ?: RealmType.LIAN_QI,
                description = result.description,
                effects = result.effects
            )

            // An existing TECHNIQUE definition with the same name is reused; otherwise a new
            // stackable definition is built and saved before the inventory insert.
            val definition = itemRepository.getItemByNameAndCategory(
                name = technique.name,
                category = ItemCategory.TECHNIQUE
            ) ?: ItemDefinition(
                id = "generated_technique_${technique.id}",
                name = technique.name,
                category = ItemCategory.TECHNIQUE,
                subType = technique.grade.name,
                quality = skillGradeToQuality(technique.grade),
                realm = technique.requiredRealm,
                element = technique.element,
                description = technique.description,
                effectsJson = JsonHelper.toJson(technique.effects),
                basePrice = (technique.requiredRealm.order + 1) * 300L,
                isStackable = true
            ).also {
                // The definition is saved before addItemToInventory references its id.
                itemRepository.saveItemDefinition(it)
            }

            itemRepository.addItemToInventory(cultivator.id, definition.id, 1)
            comprehensionResult.value = null
            message.value = "已收入背包：${technique.name}秘籍。境界满足后可在背包中使用学习。"
            // loadState is called again so the book list, stones and technique count reflect the
            // new inventory item.
            loadState()
        }
    }

    /**
     * 放弃结果
     */
    fun discardResult() {
        // Dropping the result leaves the stones, insight and books already spent, and the daily
        // mark stays set.
        comprehensionResult.value = null
    }

    /**
     * 重置状态
     */
    fun reset() {
        // reset does not touch hasComprehendedToday or the stored date, so clearing the screen
        // does not allow another comprehension today.
        selectedBooks.value = emptyList()
        insight.value = ""
        comprehensionResult.value = null
        message.value = null
    }

    /**
     * 清除消息
     */
    fun clearMessage() {
        message.value = null
    }

    // ==================== 私有辅助方法 ====================

    /**
     * 将Quality转换为功法品等字符串
     */
    private fun qualityToSkillGrade(quality: Quality): String {
        // Only used to match a result's grade label back to a Quality; each Quality maps to
        // exactly one label.
        return when (quality) {
            Quality.COMMON -> "黄阶下品"
            Quality.SPIRIT -> "黄阶中品"
            Quality.MYSTIC -> "玄阶下品"
            Quality.TRUE -> "玄阶上品"
            Quality.EARTH -> "地阶中品"
            Quality.HEAVEN -> "地阶上品"
            Quality.IMMORTAL -> "天阶下品"
            Quality.DIVINE -> "天阶上品"
        }
    }

    /**
     * Three grades map to each Quality, so a generated definition's quality shows only the tier;
     * SPIRIT and TRUE are never produced.
     */
    private fun skillGradeToQuality(grade: SkillGrade): Quality {
        return when (grade) {
            SkillGrade.YELLOW_LOW, SkillGrade.YELLOW_MID, SkillGrade.YELLOW_HIGH -> Quality.COMMON
            SkillGrade.MYSTIC_LOW, SkillGrade.MYSTIC_MID, SkillGrade.MYSTIC_HIGH -> Quality.MYSTIC
            SkillGrade.EARTH_LOW, SkillGrade.EARTH_MID, SkillGrade.EARTH_HIGH -> Quality.EARTH
            SkillGrade.HEAVEN_LOW, SkillGrade.HEAVEN_MID, SkillGrade.HEAVEN_HIGH -> Quality.HEAVEN
            SkillGrade.IMMORTAL_LOW, SkillGrade.IMMORTAL_MID, SkillGrade.IMMORTAL_HIGH -> Quality.IMMORTAL
            SkillGrade.DIVINE_LOW, SkillGrade.DIVINE_MID, SkillGrade.DIVINE_HIGH -> Quality.DIVINE
        }
    }

    /**
     * 根据当前境界获取允许的功法品阶列表
     */
    private fun getAllowedGrades(realm: RealmType): List<SkillGrade> {
        // Each realm allows a short window of grades that overlaps the next realm's window, for
        // example JIN_DAN shares MYSTIC_MID with ZHU_JI; DU_JIE allows only DIVINE_HIGH.
        return when (realm) {
            RealmType.LIAN_QI -> listOf(SkillGrade.YELLOW_LOW, SkillGrade.YELLOW_MID, SkillGrade.YELLOW_HIGH)
            RealmType.ZHU_JI -> listOf(SkillGrade.YELLOW_MID, SkillGrade.YELLOW_HIGH, SkillGrade.MYSTIC_LOW, SkillGrade.MYSTIC_MID)
            RealmType.JIN_DAN -> listOf(SkillGrade.MYSTIC_MID, SkillGrade.MYSTIC_HIGH, SkillGrade.EARTH_LOW, SkillGrade.EARTH_MID)
            RealmType.YUAN_YING -> listOf(SkillGrade.EARTH_MID, SkillGrade.EARTH_HIGH, SkillGrade.HEAVEN_LOW, SkillGrade.HEAVEN_MID)
            RealmType.HUA_SHEN -> listOf(SkillGrade.HEAVEN_MID, SkillGrade.HEAVEN_HIGH, SkillGrade.IMMORTAL_LOW, SkillGrade.IMMORTAL_MID)
            RealmType.LIAN_XU -> listOf(SkillGrade.IMMORTAL_MID, SkillGrade.IMMORTAL_HIGH, SkillGrade.DIVINE_LOW)
            RealmType.HE_TI -> listOf(SkillGrade.IMMORTAL_HIGH, SkillGrade.DIVINE_LOW, SkillGrade.DIVINE_MID)
            RealmType.DA_CHENG -> listOf(SkillGrade.DIVINE_MID, SkillGrade.DIVINE_HIGH)
            RealmType.DU_JIE -> listOf(SkillGrade.DIVINE_HIGH)
        }
    }

}
