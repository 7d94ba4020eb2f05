/*
 * Backs the settings screen with one action, deleting the active save. It looks up the active
 * cultivator, removes its inventory and then the cultivator, and reports the result through two
 * LiveData fields.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import kotlinx.coroutines.launch

/**
 * 设置页 VM
 */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val database = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    private val inventoryRepository = InventoryRepository(
        database.inventoryDao(),
        database.cultivatorDao(),
        database
    )

    /**
     * Starts as null, and each delete attempt sets the text to show.
     */
    val message = MutableLiveData<String?>(null)
    /**
     * Only ever set to true here, never reset.
     */
    val saveDeleted = MutableLiveData(false)

    fun deleteActiveSave() {
        viewModelScope.launch {
            val activeCultivator = cultivatorRepository.getActiveCultivator()
            if (activeCultivator != null) {
                // The inventory is removed by the cultivator's id before the cultivator itself is
                // deleted.
                inventoryRepository.deleteInventory(activeCultivator.id)
                cultivatorRepository.deleteCultivator(activeCultivator)
                message.value = "存档已删。"
                saveDeleted.value = true
            } else {
                // With no active save, only the message changes and saveDeleted keeps its value.
                message.value = "未找到存。"
            }
        }
    }
}
