/*
 * Lets the active cultivator pick up to five manual materials and spend spirit stones and
 * comprehension insight, once per local calendar day, to draw a random skill whose grade fits
 * their realm. The skill can then be learned or discarded. loadState fills the LiveData fields
 * from the repositories. deduce checks those cached values, so loadState should run first. deduce
 * then charges the costs, consumes one unit of each selected book and publishes a
 * SkillDeductionResult. learnSkill reads that result and appends it to the cultivator's skills
 * JSON. The daily limit is kept in SharedPreferences as the ISO date of the last successful
 * deduction.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.preset.SkillPool
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import java.time.LocalDate
import kotlinx.coroutines.launch

/** 神通推演/感悟 ViewModel */
class EnlightenmentSkillViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * All three repositories are built on this one database instance.
     */
    private val database = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    private val inventoryRepository = InventoryRepository(database.inventoryDao(), database.cultivatorDao(), database)
    private val itemRepository = ItemRepository(
        database.itemDefinitionDao(),
        database.playerSkillDao(),
        database.playerTechniqueDao(),
        database.playerInventoryDao()
    )
    /**
     * The only key used in this store is "last_deduce_date".
     */
    private val prefs: SharedPreferences = application.getSharedPreferences("enlightenment_skill", Application.MODE_PRIVATE)

    val availableBooks = MutableLiveData<List<Item>>(emptyList())
    val selectedBooks = MutableLiveData<List<Item>>(emptyList())
    val insight = MutableLiveData("")
    val isDeducing = MutableLiveData(false)
    /**
     * Holds the drawn skill until learnSkill consumes it, or until discardResult or reset clears
     * it.
     */
    val deductionResult = MutableLiveData<SkillDeductionResult?>(null)
    val message = MutableLiveData<String?>(null)
    /**
     * Copied from the cultivator in loadState and then decremented locally after a deduction
     * rather than reread.
     */
    val spiritStones = MutableLiveData(0L)
    val comprehensionInsight = MutableLiveData(0)
    val skillCount = MutableLiveData(0)
    val isFull = MutableLiveData(false)
    val hasDeducedToday = MutableLiveData(false)

    /**
     * Both costs are charged per selected book, with a minimum of one book, and MAX_SKILLS caps
     * the combined skill list.
     */
    companion object {
        private const val MAX_BOOKS = 5
        private const val MAX_SKILLS = 6
        private const val SPIRIT_STONE_COST = 40
        private const val INSIGHT_COST = 10
    }

    fun loadState() {
        viewModelScope.launch {
            val c = cultivatorRepository.getActiveCultivator() ?: run {
                message.value = "未找到活跃角色"; return@launch
            }
            spiritStones.value = c.spiritStones
            comprehensionInsight.value = c.cultivationProgress.comprehensionInsight
            val skills = itemRepository.getCombinedSkillModels(c)
            skillCount.value = skills.size
            isFull.value = skills.size >= MAX_SKILLS
            val today = LocalDate.now().toString()
            // LocalDate.toString yields yyyy-MM-dd, so equality means the same local day, and the
            // empty default never matches a date.
            hasDeducedToday.value = prefs.getString("last_deduce_date", "") == today
            val materials = inventoryRepository.getMaterials(c.id)
            // Only the three manual material types count as books for deduction.
            availableBooks.value = materials.filter { it.materialType == MaterialType.SKILL_MANUAL || it.materialType == MaterialType.GONGFA_MANUAL || it.materialType == MaterialType.MANUAL }
        }
    }

    fun selectBook(item: Item) {
        val current = selectedBooks.value ?: emptyList()
        // The limit is checked before the duplicate test, so re-selecting a chosen book when five
        // are selected still shows the limit message.
        if (current.size >= MAX_BOOKS) { message.value = "最多选择${MAX_BOOKS}种典籍"; return }
        // Books are matched by id, and a repeat selection is silently ignored.
        if (current.any { it.id == item.id }) return
        selectedBooks.value = current + item
    }

    fun removeBook(item: Item) {
        val current = selectedBooks.value ?: emptyList()
        selectedBooks.value = current.filter { it.id != item.id }
    }

    fun estimateCost(): Int {
        // With zero books selected the cost is still 40, and with three books it is 3 × 40 = 120
        // stones.
        val bookCount = (selectedBooks.value?.size ?: 0).coerceAtLeast(1)
        return bookCount * SPIRIT_STONE_COST
    }

    fun estimateInsightCost(): Int {
        // With three books selected this is 3 × 10 = 30 insight.
        val bookCount = (selectedBooks.value?.size ?: 0).coerceAtLeast(1)
        return bookCount * INSIGHT_COST
    }

    fun deduce() {
        if (isFull.value == true) { message.value = "神通已满（6/6），需要替换后方可继续推演"; return }
        val today = LocalDate.now().toString()
        // Reads the preference directly instead of hasDeducedToday, so the limit holds even if
        // loadState has not run.
        if (prefs.getString("last_deduce_date", "") == today) { message.value = "今日已推演，明日再来"; return }

        val currentSpirit = spiritStones.value ?: 0L
        val currentInsight = comprehensionInsight.value ?: 0
        val cost = estimateCost()
        val insightCost = estimateInsightCost()
        // Both checks compare against the cached LiveData values, not fresh database values.
        if (currentSpirit < cost) { message.value = "灵石不足，需要${cost}灵石"; return }
        if (currentInsight < insightCost) { message.value = "道心感悟不足，需要${insightCost}。"; return }

        // Set before the coroutine starts and cleared in finally, so the UI flag is reset whether
        // the work succeeds, returns early or throws.
        isDeducing.value = true
        deductionResult.value = null

        viewModelScope.launch {
            try {
                val cultivator = cultivatorRepository.getActiveCultivator() ?: run {
                    message.value = "未找到活跃角色"; return@launch
                }
                val allowedGrades = getAllowedGrades(cultivator.realm)
                // A draw outside the realm's grades is replaced by a draw from one randomly chosen
                // allowed grade. For example, a LIAN_QI cultivator drawing a mystic skill gets a
                // redraw from one of the three yellow grades.
                var template = SkillPool.randomSkill()
                if (template.grade !in allowedGrades) {
                    val grade = allowedGrades.random()
                    template = SkillPool.randomSkill(grade)
                }
                // Healing and shielding skills target the caster
                val skill = Skill(
                    name = template.name, element = template.element, grade = template.grade,
                    manaCost = template.cost, cooldown = template.cooldown,
                    targetSelf = template.effects.any { it.type == EffectType.HEAL || it.type == EffectType.SHIELD },
                    description = template.description, effects = template.effects
                )
                // Insight is subtracted from the database copy of the cultivator, while the
                // earlier check used the cached value.
                val updatedProgress = cultivator.cultivationProgress.copy(
                    comprehensionInsight = cultivator.cultivationProgress.comprehensionInsight - insightCost)
                cultivatorRepository.saveCultivator(cultivator.copy(cultivationProgress = updatedProgress, updatedAt = System.currentTimeMillis()))
                // Spent stones are removed by passing a negative amount to addSpiritStones.
                cultivatorRepository.addSpiritStones(cultivator.id, -cost.toLong())
                val books = selectedBooks.value ?: emptyList()
                // Each selected book loses exactly one unit, whatever the cost multiplier.
                for (b in books) inventoryRepository.removeItem(cultivator.id, b.id, 1)
                var deduceScore = 0
                // Each effect adds its "multiplier" parameter times 100, or 10 when it has none.
                // Effects with multipliers 1.5 and 0.8 plus one bare effect score 150 + 80 + 10 =
                // 240.
                for (e in skill.effects) deduceScore += ((e.params?.get("multiplier") as? Number)?.let { (it.toDouble() * 100).toInt() } ?: 10)
                // Finds the Quality whose label string equals the skill grade's label, falling
                // back to COMMON when no entry matches.
                val q = Quality.entries.firstOrNull { qualityToSkillGrade(it) == skill.grade.label } ?: Quality.COMMON
                deductionResult.value = SkillDeductionResult(skill.name, q, skill.element.label, skill.targetSelf, deduceScore, skill.manaCost, skill.cooldown, skill.grade, skill.description, skill.effects)
                spiritStones.value = (spiritStones.value ?: 0L) - cost
                comprehensionInsight.value = (comprehensionInsight.value ?: 0) - insightCost
                selectedBooks.value = emptyList()
                // The date is written only after every charge and the result have been applied.
                prefs.edit().putString("last_deduce_date", LocalDate.now().toString()).apply()
                hasDeducedToday.value = true
            } catch (e: Exception) {
                message.value = e.message ?: "推演失败"
            } finally {
                isDeducing.value = false
            }
        }
    }

    fun learnSkill() {
        viewModelScope.launch {
            // Skill capacity is rechecked from the repository, so this does not rely on the cached
            // isFull flag.
            val c = cultivatorRepository.getActiveCultivator() ?: run { message.value = "未找到活跃角色"; return@launch }
            val r = deductionResult.value ?: return@launch
            val currentSkills = itemRepository.getCombinedSkillModels(c)
            if (currentSkills.size >= MAX_SKILLS) { message.value = "神通已满，无法学习"; return@launch }
            val newSkill = Skill(
                name = r.skillName, element = ElementType.entries.firstOrNull { it.label == r.element } ?: ElementType.FIRE,
                grade = r.grade, manaCost = r.manaCost, cooldown = r.cooldown,
                targetSelf = r.targetSelf, description = r.description, effects = r.effects
            )
            val updatedSkills = currentSkills + newSkill
            // The whole combined list, old skills plus the new one, is serialized and replaces
            // skillsJson.
            val skillsJson = com.bravalin.insaitjoyball.zhutian.util.JsonHelper.gson.toJson(updatedSkills)
            val updated = c.copy(skillsJson = skillsJson, updatedAt = System.currentTimeMillis())
            cultivatorRepository.saveCultivator(updated)
            skillCount.value = updatedSkills.size
            isFull.value = updatedSkills.size >= MAX_SKILLS
            deductionResult.value = null
            message.value = "学习成功！${r.skillName}"
        }
    }

    fun discardResult() { deductionResult.value = null }
    /**
     * Clears selection and results but leaves the daily date, counts and cost values untouched.
     */
    fun reset() { selectedBooks.value = emptyList(); insight.value = ""; deductionResult.value = null; message.value = null }
    fun clearMessage() { message.value = null }

    /**
     * Fixed table used by deduce to turn a skill grade back into a Quality through the label
     * string.
     */
    private fun qualityToSkillGrade(quality: Quality): String {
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
     * Each realm allows a window of grades that overlaps its neighbours'. DU_JIE allows only
     * DIVINE_HIGH, so every draw outside that grade is redrawn at DIVINE_HIGH.
     */
    private fun getAllowedGrades(realm: RealmType): List<SkillGrade> = when (realm) {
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
