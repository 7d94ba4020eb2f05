/*
 * Backs an enlightenment screen where the active cultivator spends spirit stones and insight to
 * roll a random skill or technique preview, then stores it as a manual in the inventory. Each
 * action reads the active cultivator from CultivatorRepository, checks costs and caps, writes the
 * updated cultivator back, and publishes a new copy of the shared EnlightenmentState through the
 * state LiveData. Previews exist only in that state, so loadState should run first, deduceSkill or
 * deduceGongfa create a preview, and learnPreview or discardPreview consume it. A daily ad counter
 * in SharedPreferences lets up to three ads per day fill a spirit-stone shortfall.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemCategory
import com.bravalin.insaitjoyball.zhutian.data.entity.ItemDefinition
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade
import com.bravalin.insaitjoyball.zhutian.data.model.Technique
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.preset.GongFaPool
import com.bravalin.insaitjoyball.zhutian.preset.SkillPool
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Coroutines run on viewModelScope, so pending work is cancelled when the ViewModel is cleared.
 */
class EnlightenmentViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Costs are charged on each deduction, whether or not the preview is later learned; the caps
     * count skills or techniques returned by the combined-model queries.
     */
    companion object {
        const val SKILL_SPIRIT_STONE_COST = 200
        const val SKILL_INSIGHT_COST = 30
        const val GONGFA_SPIRIT_STONE_COST = 300
        const val GONGFA_INSIGHT_COST = 50
        const val MAX_SKILLS = 6
        const val MAX_GONGFA = 6
    }

    /**
     * Both repositories share this one database instance.
     */
    private val database = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    private val itemRepository = ItemRepository(
        database.itemDefinitionDao(), database.playerSkillDao(),
        database.playerTechniqueDao(), database.playerInventoryDao(),
    )

    /**
     * Starts from a default EnlightenmentState, so the ?.copy calls below always have a value to
     * copy; each update replaces the whole state object.
     */
    val state: MutableLiveData<EnlightenmentState> = MutableLiveData(EnlightenmentState())

    // ==================== 加载 ====================

    fun loadState() {
        viewModelScope.launch {
            // When no cultivator is active, only the message changes and the counters keep their
            // previous values.
            val cultivator = cultivatorRepository.getActiveCultivator() ?: run {
                state.value = state.value?.copy(message = "未找到活跃角色")
                return@launch
            }
            // Seeding runs before the combined models are read so the counts include any seeded
            // data.
            itemRepository.seedIfNeeded()
            val skills = itemRepository.getCombinedSkillModels(cultivator)
            val techniques = itemRepository.getCombinedTechniqueModels(cultivator)
            state.value = state.value?.copy(
                spiritStones = cultivator.spiritStones,
                insight = cultivator.cultivationProgress.comprehensionInsight,
                skillCount = skills.size,
                techniqueCount = techniques.size,
                message = null,
            )
        }
    }

    // ==================== 切换标签 ====================

    fun switchTab(type: EnlightenmentType) {
        // Switching tabs drops any preview, and the stones and insight already spent on it are not
        // returned.
        state.value = state.value?.copy(type = type, previewSkill = null, previewTechnique = null, message = null)
    }

    // ==================== 推演（生成预览） ====================

    fun deduceSkill() {
        viewModelScope.launch {
            val c = cultivatorRepository.getActiveCultivator() ?: run {
                state.value = state.value?.copy(message = "未找到活跃角色")
                return@launch
            }
            // The checks run in a fixed order (stones, insight, then cap), and nothing is deducted
            // until all of them pass, so a failed attempt costs nothing.
            if (c.spiritStones < SKILL_SPIRIT_STONE_COST) {
                state.value = state.value?.copy(message = "灵石不足，需要${SKILL_SPIRIT_STONE_COST}灵石")
                return@launch
            }
            if (c.cultivationProgress.comprehensionInsight < SKILL_INSIGHT_COST) {
                state.value = state.value?.copy(message = "感悟值不足，需要${SKILL_INSIGHT_COST}感悟。")
                return@launch
            }
            val skills = itemRepository.getCombinedSkillModels(c)
            if (skills.size >= MAX_SKILLS) {
                state.value = state.value?.copy(message = "技能已满，最多学习${MAX_SKILLS}个技能。")
                return@launch
            }
            // One draw from the whole pool is kept if its grade fits the realm; otherwise a second
            // draw is made from a random allowed grade. Example: a LIAN_QI cultivator drawing
            // EARTH_LOW gets a redraw from one of the three YELLOW grades.
            val allowedGrades = getAllowedGrades(c.realm)
            var template = SkillPool.randomSkill()
            if (template.grade !in allowedGrades) {
                template = SkillPool.randomSkill(allowedGrades.random())
            }
            val preview = Skill(
                name = template.name, element = template.element, grade = template.grade,
                manaCost = template.cost, cooldown = template.cooldown, description = template.description,
                effects = template.effects,
            )
            val cost = SKILL_INSIGHT_COST
            // Example: with 250 stones and 40 insight, the saved cultivator has 50 stones and 10
            // insight.
            val newProgress = c.cultivationProgress.copy(comprehensionInsight = c.cultivationProgress.comprehensionInsight - cost)
            val updated = c.copy(spiritStones = c.spiritStones - SKILL_SPIRIT_STONE_COST, cultivationProgress = newProgress, updatedAt = System.currentTimeMillis())
            // The cultivator is saved before the preview is shown, so the payment persists even if
            // the preview is later discarded or lost.
            cultivatorRepository.saveCultivator(updated)
            state.value = state.value?.copy(previewSkill = preview, previewTechnique = null, spiritStones = updated.spiritStones, insight = newProgress.comprehensionInsight, message = "推演成功，请查看预览")
        }
    }

    fun deduceGongfa() {
        viewModelScope.launch {
            val c = cultivatorRepository.getActiveCultivator() ?: run {
                state.value = state.value?.copy(message = "未找到活跃角色")
                return@launch
            }
            if (c.spiritStones < GONGFA_SPIRIT_STONE_COST) {
                state.value = state.value?.copy(message = "灵石不足，需要${GONGFA_SPIRIT_STONE_COST}灵石")
                return@launch
            }
            if (c.cultivationProgress.comprehensionInsight < GONGFA_INSIGHT_COST) {
                state.value = state.value?.copy(message = "感悟值不足，需要${GONGFA_INSIGHT_COST}感悟。")
                return@launch
            }
            val gongFas = itemRepository.getCombinedTechniqueModels(c)
            if (gongFas.size >= MAX_GONGFA) {
                state.value = state.value?.copy(message = "功法已满，最多学习${MAX_GONGFA}部功法。")
                return@launch
            }
            val allowedGrades = getAllowedGrades(c.realm)
            var template = GongFaPool.randomGongFa()
            if (template.grade !in allowedGrades) {
                template = GongFaPool.randomGongFa(allowedGrades.random())
            }
            // If the current realm is the last entry, the next index is past the end and DU_JIE is
            // used.
            val nextOrder = c.realm.order + 1
            val nextRealm = if (nextOrder >= 0 && nextOrder < RealmType.entries.size) RealmType.entries[nextOrder] else RealmType.DU_JIE
            // A template's required realm is kept when it is at most one step above the
            // cultivator; otherwise it is lowered to the next realm. Example: a cultivator at
            // order 2 drawing a template that requires order 5 gets a preview requiring the realm
            // at index 3.
            val realm = if (template.requiredRealm.order <= c.realm.order + 1) template.requiredRealm else nextRealm
            val preview = Technique(name = template.name, grade = template.grade, requiredRealm = realm, description = template.description, effects = template.effects)
            val cost = GONGFA_INSIGHT_COST
            val newProgress = c.cultivationProgress.copy(comprehensionInsight = c.cultivationProgress.comprehensionInsight - cost)
            val updated = c.copy(spiritStones = c.spiritStones - GONGFA_SPIRIT_STONE_COST, cultivationProgress = newProgress, updatedAt = System.currentTimeMillis())
            cultivatorRepository.saveCultivator(updated)
            state.value = state.value?.copy(previewSkill = null, previewTechnique = preview, spiritStones = updated.spiritStones, insight = newProgress.comprehensionInsight, message = "参悟成功，请查看预览")
        }
    }

    // ==================== 学习（放入背包） ====================

    fun learnPreview() {
        viewModelScope.launch {
            // The snapshot keeps both previews for use after the suspending calls below.
            val s = state.value ?: return@launch
            // The preview is taken out of the state before any suspension, so it is used once.
            state.value = s.copy(previewSkill = null, previewTechnique = null)
            val c = cultivatorRepository.getActiveCultivator() ?: run {
                // Without an active cultivator, the preview is put back so the player can try
                // again.
                state.value = state.value?.copy(previewSkill = s.previewSkill, previewTechnique = s.previewTechnique, message = "未找到活跃角色")
                return@launch
            }

            // A skill preview takes precedence; if neither preview is set, the method only clears
            // the state.
            if (s.previewSkill != null) {
                val skill = s.previewSkill
                // Definitions are matched by name and category, so a later preview with the same
                // name reuses the stored definition and its stats instead of saving new ones.
                var def = itemRepository.getItemByNameAndCategory(skill.name, ItemCategory.SKILL)
                if (def == null) {
                    def = ItemDefinition(
                        id = "generated_skill_${skill.id}", name = skill.name,
                        category = ItemCategory.SKILL, subType = skill.grade.name,
                        quality = skillGradeToQuality(skill.grade), realm = c.realm,
                        element = skill.element, description = skill.description,
                        effectsJson = JsonHelper.toJson(skill.effects),
                        manaCost = skill.manaCost, cooldown = skill.cooldown,
                        targetSelf = skill.targetSelf, basePrice = (c.realm.order + 1) * 200L,
                    )
                    itemRepository.saveItemDefinition(def)
                }
                // One manual is added per learn.
                itemRepository.addItemToInventory(c.id, def.id, 1)
                // The state is rebuilt from the snapshot, so any state changes made during the
                // suspensions are replaced.
                state.value = s.copy(previewSkill = null, message = "技能秘籍已放入背包，可在背包中学习")
            } else if (s.previewTechnique != null) {
                val gongFa = s.previewTechnique
                var def = itemRepository.getItemByNameAndCategory(gongFa.name, ItemCategory.TECHNIQUE)
                if (def == null) {
                    def = ItemDefinition(
                        id = "generated_technique_${gongFa.id}", name = gongFa.name,
                        category = ItemCategory.TECHNIQUE, subType = gongFa.grade.name,
                        quality = skillGradeToQuality(gongFa.grade), realm = gongFa.requiredRealm,
                        element = gongFa.element, description = gongFa.description,
                        effectsJson = JsonHelper.toJson(gongFa.effects),
                        basePrice = (gongFa.requiredRealm.order + 1) * 300L,
                    )
                    itemRepository.saveItemDefinition(def)
                }
                itemRepository.addItemToInventory(c.id, def.id, 1)
                // The message names the required realm, since the manual can only be learned
                // there.
                state.value = s.copy(previewTechnique = null, message = "功法秘籍已放入背包，需${gongFa.requiredRealm.label}境界才能学习")
            }
        }
    }

    fun discardPreview() {
        // Discarding refunds nothing; the cost was charged when the preview was rolled.
        state.value = state.value?.copy(previewSkill = null, previewTechnique = null, message = "已放。")
    }

    fun clearMessage() { state.value = state.value?.copy(message = null) }

    // ==================== 广告 ====================

    private val adPrefs: SharedPreferences = application.getSharedPreferences("ad_progress", Context.MODE_PRIVATE)
    /**
     * The key holds the date in the default time zone, so the count starts again at local
     * midnight; a missing key reads as 0.
     */
    fun getEnlightAdUsedToday(): Int { val t = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date()); return adPrefs.getInt("enlight_ad_$t", 0) }
    /**
     * Three ad uses per day; coerceAtLeast keeps the result from going negative if the stored
     * count is higher.
     */
    fun getEnlightAdRemaining(): Int = (3 - getEnlightAdUsedToday()).coerceAtLeast(0)

    /**
     * Uses the balance held in state, not the database, so it is only as current as the last
     * loadState or action. Example: on the SKILL tab with 120 stones the result is (80, skill
     * label); with 200 or more it is null.
     */
    fun getEnlightenmentStoneShortfall(): Pair<Int, String>? {
        val s = state.value ?: return null
        return when (s.type) {
            EnlightenmentType.SKILL -> { val sh = SKILL_SPIRIT_STONE_COST.toLong() - s.spiritStones; if (sh > 0) Pair(sh.toInt(), "技能参悟") else null }
            EnlightenmentType.GONGFA -> { val sh = GONGFA_SPIRIT_STONE_COST.toLong() - s.spiritStones; if (sh > 0) Pair(sh.toInt(), "功法领悟") else null }
        }
    }

    /**
     * Returns true as soon as the coroutine is launched, before the stones are granted or the
     * count is stored; false when there is no shortfall or three ads were used today.
     */
    fun coverEnlightenmentByAd(): Boolean {
        val sh = getEnlightenmentStoneShortfall()
        if (sh == null) return false
        if (getEnlightAdUsedToday() >= 3) return false
        viewModelScope.launch {
            val c = cultivatorRepository.getActiveCultivator()
            if (c != null) {
                // The gain is the shortfall captured when the call was made, even if the balance
                // changes before the coroutine runs.
                val gain = sh.first.toLong()
                // Adds the shortfall, but never more than the current tab's cost above the stored
                // balance. Example: with a balance of 50 on the GONGFA tab, the shortfall is 250
                // and the new balance is 300.
                val tabCost = if (state.value?.type == EnlightenmentType.GONGFA) GONGFA_SPIRIT_STONE_COST else SKILL_SPIRIT_STONE_COST
                val updated = c.copy(spiritStones = (c.spiritStones + gain).coerceAtMost(c.spiritStones + tabCost))
                cultivatorRepository.saveCultivator(updated)
                state.value = state.value?.copy(spiritStones = updated.spiritStones, message = "仙缘降临！灵石+$gain")
            }
            // The ad use is counted even when no active cultivator was found
            val t = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
            // The day's count is read again here and incremented; apply() writes the change
            // asynchronously.
            adPrefs.edit().putInt("enlight_ad_$t", getEnlightAdUsedToday() + 1).apply()
        }
        return true
    }

    // ==================== 工具 ====================

    private fun skillGradeToQuality(grade: SkillGrade): Quality = when (grade) {
        // Each grade tier maps its three sub-grades to one Quality; the when is exhaustive, so a
        // new SkillGrade needs an arm here.
        SkillGrade.YELLOW_LOW, SkillGrade.YELLOW_MID, SkillGrade.YELLOW_HIGH -> Quality.COMMON
        SkillGrade.MYSTIC_LOW, SkillGrade.MYSTIC_MID, SkillGrade.MYSTIC_HIGH -> Quality.MYSTIC
        SkillGrade.EARTH_LOW, SkillGrade.EARTH_MID, SkillGrade.EARTH_HIGH -> Quality.EARTH
        SkillGrade.HEAVEN_LOW, SkillGrade.HEAVEN_MID, SkillGrade.HEAVEN_HIGH -> Quality.HEAVEN
        SkillGrade.IMMORTAL_LOW, SkillGrade.IMMORTAL_MID, SkillGrade.IMMORTAL_HIGH -> Quality.IMMORTAL
        SkillGrade.DIVINE_LOW, SkillGrade.DIVINE_MID, SkillGrade.DIVINE_HIGH -> Quality.DIVINE
    }

    /**
     * Each realm allows a window of two to four grades that overlaps the next realm's window,
     * rising from only YELLOW grades at LIAN_QI to only DIVINE_HIGH at DU_JIE. No list is empty,
     * so the random() calls in the deduce methods always have a grade to pick.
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
