/*
 * Loads the active cultivator's skills and techniques into LiveData, and removes a single skill or
 * technique on request. Each operation runs in a viewModelScope coroutine. It first fetches the
 * active cultivator and, if there is none, posts a message and stops. Forgetting removes the entry
 * through ItemRepository and also from the cultivator's stored JSON list. It then saves the
 * cultivator with a fresh updatedAt, reloads both lists through loadSkills, and posts a
 * confirmation. The message stays set until clearMessage resets it.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.Technique
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

/**
 * 技能ViewModel
 * 管理技能列表加载、遗忘等操作
 */
class SkillsViewModel(application: Application) : AndroidViewModel(application) {

    private val database = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    /**
     * ItemRepository is built from four DAOs of the same database instance.
     */
    private val itemRepository = ItemRepository(
        database.itemDefinitionDao(), database.playerSkillDao(),
        database.playerTechniqueDao(), database.playerInventoryDao()
    )

    // UI状态
    val skills = MutableLiveData<List<Skill>>(emptyList())
    val techniques = MutableLiveData<List<Technique>>(emptyList())
    val message = MutableLiveData<String?>(null)

    /**
     * 加载技能列表
     */
    fun loadSkills() {
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) {
                message.value = "未找到活跃角色"
                return@launch
            }

            // Both lists are assigned one after the other, so observers receive two separate
            // updates rather than one combined change.
            skills.value = itemRepository.getCombinedSkillModels(cultivator)
            techniques.value = itemRepository.getCombinedTechniqueModels(cultivator)
        }
    }

    /**
     * 遗忘技能
     */
    fun forgetSkill(skillId: String) {
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) {
                message.value = "未找到活跃角色"
                return@launch
            }

            // A null or blank string, a null parse result, or a parse exception each yields an
            // empty list. Forgetting still goes ahead in that case, and the saved JSON then holds
            // only what the filter leaves, which is nothing.
            val currentSkills: List<Skill> = try {
                val skillsJson = cultivator.skillsJson
                if (skillsJson.isNullOrBlank()) {
                    emptyList()
                } else {
                    JsonHelper.gson.fromJson(
                        skillsJson,
                        object : TypeToken<List<Skill>>() {}.type
                    ) ?: emptyList<Skill>()
                }
            } catch (e: Exception) {
                emptyList<Skill>()
            }

            // The matching skill is looked up before filtering and is used only for its name in
            // the message. An unknown id leaves the list unchanged, and the message shows 未知.
            val skillToForget = currentSkills.find { it.id == skillId }
            val updatedSkills = currentSkills.filter { it.id != skillId }
            // Repository removal runs whether or not the id was present in the JSON list.
            itemRepository.forgetSkill(cultivator.id, skillId)
            val updatedJson = JsonHelper.gson.toJson(updatedSkills)
            val updatedCultivator = cultivator.copy(
                skillsJson = updatedJson,
                updatedAt = System.currentTimeMillis()
            )
            cultivatorRepository.saveCultivator(updatedCultivator)
            // loadSkills launches its own coroutine, so the reload may finish after the message
            // below has been set.
            loadSkills()
            message.value = "已遗忘技能：${skillToForget?.name ?: "未知"}"
        }
    }

    /**
     * 遗忘功法
     */
    fun forgetTechnique(techniqueId: String) {
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) {
                message.value = "未找到活跃角色"
                return@launch
            }

            // There is no blank check here, unlike forgetSkill. A null from Gson or any parse
            // exception still falls back to an empty list.
            val currentTechniques: List<Technique> = try {
                JsonHelper.gson.fromJson(
                    cultivator.techniquesJson,
                    object : TypeToken<List<Technique>>() {}.type
                ) ?: emptyList<Technique>()
            } catch (e: Exception) {
                emptyList<Technique>()
            }

            val techniqueToForget = currentTechniques.find { it.id == techniqueId }
            val updatedTechniques = currentTechniques.filter { it.id != techniqueId }
            itemRepository.forgetTechnique(cultivator.id, techniqueId)
            val updatedJson = JsonHelper.gson.toJson(updatedTechniques)
            val updatedCultivator = cultivator.copy(
                techniquesJson = updatedJson,
                updatedAt = System.currentTimeMillis()
            )
            cultivatorRepository.saveCultivator(updatedCultivator)
            loadSkills()
            message.value = "已遗忘功法：${techniqueToForget?.name ?: "未知"}"
        }
    }

    /**
     * 清除消息提示
     */
    fun clearMessage() {
        // Resetting to null lets observers tell that the current message has already been handled.
        message.value = null
    }
}
