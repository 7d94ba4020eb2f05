/*
 * Loads the active cultivator's techniques into display rows and lets one be forgotten, reporting
 * progress and results through three LiveData fields. Each public action sets isLoading, reads the
 * active cultivator on the IO dispatcher, and then either updates techniques or posts a text to
 * message; a finally block resets isLoading on every path. Forgetting removes the technique in two
 * places: through ItemRepository, and from the cultivator's techniquesJson, which is then saved. A
 * message stays set until clearMessage is called.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Technique
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 功法界面ViewModel。
 */
class TechniquesViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Both repositories below are built from this one database instance.
     */
    private val database = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    private val itemRepository = ItemRepository(
        database.itemDefinitionDao(),
        database.playerSkillDao(),
        database.playerTechniqueDao(),
        database.playerInventoryDao()
    )

    val techniques = MutableLiveData<List<TechniqueDisplay>>(emptyList())
    val isLoading = MutableLiveData(false)
    val message = MutableLiveData<String?>(null)

    fun loadTechniques() {
        // Set before launching so the loading state is visible at once; LiveData.value must be
        // written on the main thread, which is where viewModelScope resumes.
        isLoading.value = true
        viewModelScope.launch {
            try {
                val cultivator = withContext(Dispatchers.IO) {
                    cultivatorRepository.getActiveCultivator()
                }

                if (cultivator != null) {
                    val techniqueModels = itemRepository.getCombinedTechniqueModels(cultivator)
                    // Each model becomes one row, and requiredRealm is reduced to its label text.
                    techniques.value = techniqueModels.map { technique ->
                        TechniqueDisplay(
                            id = technique.id,
                            name = technique.name,
                            grade = technique.grade,
                            description = technique.description,
                            effects = technique.effects,
                            requiredRealmLabel = technique.requiredRealm.label
                        )
                    }
                } else {
                    message.value = "未找到活跃角色"
                }
            } catch (e: Exception) {
                // Shows the exception's own text and falls back to the fixed text only when that
                // is null.
                message.value = e.message ?: "加载功法失败"
            } finally {
                isLoading.value = false
            }
        }
    }

    fun forgetTechnique(techniqueId: String) {
        isLoading.value = true
        viewModelScope.launch {
            try {
                val cultivator = withContext(Dispatchers.IO) {
                    cultivatorRepository.getActiveCultivator()
                }

                if (cultivator != null) {
                    // 获取功法信息
                    val currentTechniques = try {
                        JsonHelper.gson.fromJson<List<Technique>>(
                            cultivator.techniquesJson,
                            object : TypeToken<List<Technique>>() {}.type
                        ) ?: emptyList()
                    } catch (e: Exception) {
                        emptyList()
                    }

                    // Looked up before filtering so its name can go in the result message; an
                    // unknown id leaves the list unchanged and the message shows the fallback
                    // name.
                    val technique = currentTechniques.find { it.id == techniqueId }
                    val updatedTechniques = currentTechniques.filter { it.id != techniqueId }

                    withContext(Dispatchers.IO) {
                        // Runs before the cultivator is saved, so an exception here skips that
                        // save.
                        itemRepository.forgetTechnique(cultivator.id, techniqueId)
                        
                        // 同时更新Cultivator.techniquesJson
                        val newTechniquesJson = JsonHelper.gson.toJson(updatedTechniques)
                        // copy keeps every other field and refreshes only the JSON and updatedAt.
                        val updatedCultivator = cultivator.copy(
                            techniquesJson = newTechniquesJson,
                            updatedAt = System.currentTimeMillis()
                        )
                        cultivatorRepository.saveCultivator(updatedCultivator)
                    }

                    // 通知UI更新
                    techniques.value = techniques.value?.filter { it.id != techniqueId }
                    message.value = "已遗忘功法：${technique?.name ?: "未知"}"
                } else {
                    message.value = "未找到活跃角色"
                }
            } catch (e: Exception) {
                message.value = e.message ?: "遗忘功法失败"
            } finally {
                isLoading.value = false
            }
        }
    }

    fun clearMessage() {
        // Nothing else in this class resets message to null.
        message.value = null
    }
}
