/*
 * Holds the state of the active cultivator's detail screen as LiveData, loaded from repositories
 * that share one database instance. loadCultivator fills the cultivator, learned skills, learned
 * techniques, equipped artifacts and computed attributes. The action methods (title change,
 * reincarnation, unequipping, forgetting a skill or technique) act only after the `cultivator`
 * LiveData holds a loaded player. Each action runs in viewModelScope, saves its change, refreshes
 * the affected LiveData and posts a status text to `message`.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Artifact
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.Technique
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.engine.attribute.AttributeCalculator
import com.bravalin.insaitjoyball.zhutian.engine.attribute.ComputedAttributes
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

class CultivatorDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val database = AppDatabase.getInstance(application)
    /**
     * Internal rather than private, so code elsewhere in the module can use this same repository
     * instance.
     */
    internal val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    private val inventoryRepository = InventoryRepository(
        database.inventoryDao(),
        database.cultivatorDao(),
        database
    )
    private val itemRepository = ItemRepository(
        database.itemDefinitionDao(),
        database.playerSkillDao(),
        database.playerTechniqueDao(),
        database.playerInventoryDao()
    )
    private val attributeCalculator = AttributeCalculator()

    val cultivator = MutableLiveData<Cultivator?>()
    val computedAttrs = MutableLiveData<ComputedAttributes?>()
    val learnedSkills = MutableLiveData<List<Skill>>(emptyList())
    val learnedTechniques = MutableLiveData<List<Technique>>(emptyList())
    val equippedArtifacts = MutableLiveData<List<Artifact>>(emptyList())
    val title = MutableLiveData<String?>()
    /**
     * Set to a status text after each completed action, and kept until clearMessage sets it back
     * to null.
     */
    val message = MutableLiveData<String?>()

    /**
     * When there is no active cultivator, every field is reset to null or an empty list. Otherwise
     * the skills, techniques and loadout are all derived from the same fetched player.
     */
    fun loadCultivator() {
        viewModelScope.launch {
            val player = cultivatorRepository.getActiveCultivator()
            // Observers get an empty string rather than null when there is no player or the player
            // has no title.
            title.value = player?.title ?: ""
            if (player == null) {
                cultivator.value = null
                computedAttrs.value = null
                learnedSkills.value = emptyList()
                learnedTechniques.value = emptyList()
                equippedArtifacts.value = emptyList()
                return@launch
            }
            val skills = itemRepository.getCombinedSkillModels(player)
            val techniques = itemRepository.getCombinedTechniqueModels(player)
            // The loadout returns its own cultivator. That object, not `player`, is published and
            // used for the attribute calculation, and the artifacts are passed to it as extra
            // artifacts.
            val (cultivator, artifacts) = itemRepository.getAttributeEquipmentLoadout(player)
            this@CultivatorDetailViewModel.cultivator.value = cultivator
            learnedSkills.value = skills
            learnedTechniques.value = techniques
            equippedArtifacts.value = artifacts
            computedAttrs.value = attributeCalculator.calculateFromCultivatorData(cultivator, skills, techniques, extraArtifacts = artifacts)
        }
    }

    fun updateTitle(newTitle: String) {
        // Returns silently when nothing is loaded, so loadCultivator must have published a
        // cultivator first.
        val player = cultivator.value ?: return
        viewModelScope.launch {
            // A blank title is stored as null, but the title LiveData below receives newTitle
            // unchanged.
            val updated = player.copy(title = newTitle.ifBlank { null })
            cultivatorRepository.saveCultivator(updated)
            cultivator.value = updated
            title.value = newTitle
            message.value = "称号已更。"
        }
    }

    fun clearMessage() { message.value = null }

    fun reincarnate() {
        val player = cultivator.value ?: return
        viewModelScope.launch {
            val preferences = getApplication<Application>().getSharedPreferences("offline_reincarnate", Context.MODE_PRIVATE)
            // A missing count reads as 0, so the first reincarnation is recorded as 1.
            val nextReincarnationCount = preferences.getInt("count", 0) + 1
            // Adds to the stored legacy power. For example, realm order 3, 2550 cultivation exp
            // and 400 spirit stones give 360 + 25 + 10 = 395.
            val nextLegacyPower = preferences.getInt("legacy_power", 0) +
                    player.realm.order * 120 +
                    (player.cultivationExp / 100).toInt() +
                    (player.spiritStones / 40).toInt()
            // Realm order 3 gives 600 + 840 = 1440 bonus stones.
            val bonusStones = 600 + player.realm.order * 280
            // The cultivation bonus grows by 0.02 per reincarnation, so the first one stores 0.07.
            // The preferences are written before any records are deleted.
            preferences.edit()
                .putInt("count", nextReincarnationCount)
                .putInt("legacy_power", nextLegacyPower)
                .putString("last_name", player.name)
                .putFloat("reincarnate_cultivation_bonus", 0.05f + nextReincarnationCount * 0.02f)
                .putInt("reincarnate_bonus_stones", bonusStones)
                .apply()

            // Removes the inventory for this id first, then the cultivator record itself.
            inventoryRepository.deleteInventory(player.id)
            cultivatorRepository.deleteCultivator(player)

            // Resets the state the same way as loading with no active cultivator.
            cultivator.value = null
            computedAttrs.value = null
            learnedSkills.value = emptyList()
            learnedTechniques.value = emptyList()
            equippedArtifacts.value = emptyList()
            title.value = ""
            message.value = "转世重修，再踏仙途。第 $nextReincarnationCount 世遗泽已记录。"
        }
    }

    fun unequipSlot(slot: EquipmentSlot) {
        val player = cultivator.value ?: return
        viewModelScope.launch {
            inventoryRepository.unequipItem(player.id, slot)
            // loadCultivator launches its own coroutine, so the reload finishes independently of
            // the message set next.
            loadCultivator()
            message.value = "已卸下${slot.label}"
        }
    }

    fun forgetTechnique(techniqueId: String) {
        val player = cultivator.value ?: return
        viewModelScope.launch {
            // Besides the repository removal, the technique is also dropped from the JSON list
            // stored on the cultivator. JSON that is null or fails to parse is treated as an empty
            // list.
            itemRepository.forgetTechnique(player.id, techniqueId)
            // Also remove from the cultivator's techniques JSON
            val technIds: List<Technique> = try {
                JsonHelper.gson.fromJson(player.techniquesJson,
                    object : TypeToken<List<Technique>>() {}.type) ?: emptyList()
            } catch (e: Exception) { emptyList() }
            // Removes every entry with a matching id. An unknown id leaves the list unchanged.
            val newNames = technIds.filter { it.id != techniqueId }
            val updated = player.copy(techniquesJson = JsonHelper.toJson(newNames), updatedAt = System.currentTimeMillis())
            cultivatorRepository.saveCultivator(updated)
            cultivator.value = updated
            // Refreshes from the saved copy instead of calling loadCultivator. The attribute
            // calculation reads the two lists just published.
            learnedSkills.value = itemRepository.getCombinedSkillModels(updated)
            learnedTechniques.value = itemRepository.getCombinedTechniqueModels(updated)
            val (cult, arts) = itemRepository.getAttributeEquipmentLoadout(updated)
            computedAttrs.value = attributeCalculator.calculateFromCultivatorData(cult, learnedSkills.value ?: emptyList(), learnedTechniques.value ?: emptyList(), extraArtifacts = arts)
            message.value = "已遗忘功法"
        }
    }

    fun forgetSkill(skillId: String) {
        val player = cultivator.value ?: return
        viewModelScope.launch {
            itemRepository.forgetSkill(player.id, skillId)
            // Same flow as forgetTechnique, applied to skillsJson. Unparsable or null JSON becomes
            // an empty list before filtering.
            val skillIds: List<Skill> = try {
                JsonHelper.gson.fromJson(player.skillsJson,
                    object : TypeToken<List<Skill>>() {}.type) ?: emptyList()
            } catch (e: Exception) { emptyList() }
            val newNames = skillIds.filter { it.id != skillId }
            val updated = player.copy(skillsJson = JsonHelper.toJson(newNames), updatedAt = System.currentTimeMillis())
            cultivatorRepository.saveCultivator(updated)
            cultivator.value = updated
            learnedSkills.value = itemRepository.getCombinedSkillModels(updated)
            learnedTechniques.value = itemRepository.getCombinedTechniqueModels(updated)
            val (cult, arts) = itemRepository.getAttributeEquipmentLoadout(updated)
            computedAttrs.value = attributeCalculator.calculateFromCultivatorData(cult, learnedSkills.value ?: emptyList(), learnedTechniques.value ?: emptyList(), extraArtifacts = arts)
            message.value = "已遗忘神通"
        }
    }
}
