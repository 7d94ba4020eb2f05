/*
 * Runs the reincarnation screen: loadContext reads the active cultivator and a reincarnation
 * counter from the "offline_reincarnate" preferences, then publishes whether reincarnation is
 * allowed and which bonuses it grants. reincarnate uses that published context as its gate. A
 * successful run banks legacy values in preferences and lowers progress kept in several other
 * preference files. It then deletes the cultivator and its inventory and posts a result.
 * loadContext must post a context first; otherwise reincarnate reports the conditions as unmet.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.launch

class ReincarnateViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds "count", "legacy_power" and the bonus values that reincarnate writes, so they outlive
     * the deleted cultivator.
     */
    private val prefs = application.getSharedPreferences("offline_reincarnate", Context.MODE_PRIVATE)
    private val cultivatorRepository = CultivatorRepository(
        AppDatabase.getInstance(application).cultivatorDao()
    )

    private val inventoryRepository = InventoryRepository(
        AppDatabase.getInstance(application).inventoryDao(),
        AppDatabase.getInstance(application).cultivatorDao(),
        AppDatabase.getInstance(application)
    )

    /**
     * Keeps the last context from loadContext, which reincarnate reads directly instead of
     * recomputing it.
     */
    private val _reincarnateContext = MutableLiveData<ReincarnateContext>()
    val reincarnateContext: LiveData<ReincarnateContext> = _reincarnateContext

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _reincarnateResult = MutableLiveData<ReincarnateResult>()
    val reincarnateResult: LiveData<ReincarnateResult> = _reincarnateResult

    fun loadContext() {
        viewModelScope.launch {
            val current = cultivatorRepository.getActiveCultivator()
            val count = prefs.getInt("count", 0)
            if (current == null) {
                // With no active cultivator, every other field keeps its default, so
                // canReincarnate stays false and only the legacy count is shown.
                _reincarnateContext.value = ReincarnateContext(
                    bonusFates = listOf("前世遗泽 x$count")
                )
                return@launch
            }
            // Example: a lifespan of 500 at age 420 leaves 80, which meets the 100-year limit at
            // any realm; a realm order of 2 or more qualifies regardless of age.
            val ageRemaining = current.lifespan - current.age
            // True once at least one earlier reincarnation is recorded.
            val retainItems = count >= 1
            // With count 1 and realm order 2, the fates read +7%, +3 and +1160.
            _reincarnateContext.value = ReincarnateContext(
                currentAge = current.age,
                maxLifespan = current.lifespan,
                canReincarnate = ageRemaining <= 100 || current.realm.order >= 2,
                bonusFates = listOf(
                    "前世记忆 +${5 + count * 2}%",
                    "道心遗泽 +${current.realm.order + 1}",
                    "新生灵石 +${600 + current.realm.order * 280}"
                ),
                retainItems = retainItems
            )
        }
    }

    fun reincarnate() {
        // The flag is set on the main thread before the coroutine starts, so a second call during
        // a run returns at once.
        if (_isLoading.value == true) return
        _isLoading.value = true
        viewModelScope.launch {
            val current = cultivatorRepository.getActiveCultivator()
            val ctx = _reincarnateContext.value
            if (current == null || ctx == null || !ctx.canReincarnate) {
                _reincarnateResult.value = ReincarnateResult(message = "当前还未满足转世条件。")
                _isLoading.value = false
                return@launch
            }
            val nextCount = prefs.getInt("count", 0) + 1
            // Legacy power accumulates across lives. Example: previous 0, realm order 2, exp 2500,
            // stones 800 gives 0+240+25+20 = 285.
            val legacyPower = prefs.getInt("legacy_power", 0) +
                current.realm.order * 120 +
                (current.cultivationExp / 100).toInt() +
                (current.spiritStones / 40).toInt()
            // The third life (nextCount 3) gets 0.05 + 0.06 = 0.11.
            val cultivationBonus = 0.05f + nextCount * 0.02f
            // With realm order 2 and legacy 285: 600 + 560 + 5 = 1165.
            val spiritStoneBonus = 600 + current.realm.order * 280 + legacyPower / 50
            val retainedItems = mutableListOf<String>()

            // count>=2 时迁移部分高品质物品
            if (nextCount >= 2) {
                // Any failure while reading or saving the inventory is swallowed, and
                // reincarnation continues with whatever names were gathered.
                try {
                    val artifacts = inventoryRepository.getArtifacts(current.id)
                    val consumables = inventoryRepository.getConsumables(current.id)
                    val materials = inventoryRepository.getMaterials(current.id)
                    val allItems = artifacts + consumables + materials
                    // Items without a quality sort as order 0; the names of the top three are
                    // stored as a JSON list under "retained_items".
                    val topItems = allItems.sortedByDescending { it.quality?.order ?: 0 }.take(3)
                    topItems.forEach { item -> retainedItems.add(item.name) }
                    prefs.edit().putString("retained_items", JsonHelper.gson.toJson(retainedItems)).apply()
                } catch (_: Exception) { }
            }

            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so later reads in this process see the new count.
            prefs.edit()
                .putInt("count", nextCount)
                .putInt("legacy_power", legacyPower)
                .putString("last_name", current.name)
                .putFloat("reincarnate_cultivation_bonus", cultivationBonus)
                .putInt("reincarnate_bonus_stones", spiritStoneBonus)
                .putInt("reincarnate_legacy_stone_bonus", legacyPower / 50)
                .apply()

            // Runs before the deletions and touches only other preference files, not the database.
            cleanAssociatedData()

            // The inventory rows are removed by cultivator id before the cultivator itself is
            // deleted.
            inventoryRepository.deleteInventory(current.id)
            cultivatorRepository.deleteCultivator(current)

            val retainMsg = if (retainedItems.isNotEmpty()) "保留物品：${retainedItems.joinToString("、")}" else ""
            // newId is a label built from the counter, not a database key; bonusFates reuses the
            // preview strings from the context, plus a retention line when items were kept.
            _reincarnateResult.value = ReincarnateResult(
                newId = "local_reincarnation_$nextCount",
                bonusFates = ctx.bonusFates + if (retainMsg.isNotEmpty()) listOf(retainMsg) else emptyList(),
                message = "转世成功：已记录第$nextCount 世前世遗泽。遗泽力量$legacyPower，灵石加成+${legacyPower / 50}。新角色可围绕灵根、命格和长期资源重新规划。"
            )
            _isLoading.value = false
        }
    }

    private fun cleanAssociatedData() {
        val appCtx = getApplication<Application>()

        // The keys SectViewModel reads: the new life stays in the sect one level lower, no longer as 宗主.
        val sectPrefs = appCtx.getSharedPreferences("offline_sect", Context.MODE_PRIVATE)
        // Level 1 stays 1; higher levels drop by one.
        val sectLevel = sectPrefs.getInt("level", 1)
        sectPrefs.edit()
            .putInt("level", (sectLevel - 1).coerceAtLeast(1))
            .putBoolean("is_master", false)
            .apply()

        val beastPrefs = appCtx.getSharedPreferences("spirit_beast", Context.MODE_PRIVATE)
        // Beasts are saved as one JSON list under "captured_beasts" (SpiritBeastViewModel); each
        // loses 20 loyalty, down to a floor of 10.
        val beasts: List<SpiritBeast> = try {
            // A missing key yields a null string, which Gson turns into null, so the elvis gives
            // an empty list; parse errors also give an empty list, and an empty list leaves the
            // stored JSON untouched.
            JsonHelper.gson.fromJson(beastPrefs.getString("captured_beasts", null), object : TypeToken<List<SpiritBeast>>() {}.type) ?: emptyList()
        } catch (_: Exception) { emptyList() }
        if (beasts.isNotEmpty()) {
            beastPrefs.edit().putString("captured_beasts", JsonHelper.gson.toJson(beasts.map { it.copy(loyalty = (it.loyalty - 20).coerceAtLeast(10)) })).apply()
        }

        val cavePrefs = appCtx.getSharedPreferences("cave_data", Context.MODE_PRIVATE)
        val caveEditor = cavePrefs.edit()
        // Each "_level" key drops by one, and levels at 1 or below are left as they are.
        for (k in cavePrefs.all.keys) {
            if (k.endsWith("_level")) {
                val level = cavePrefs.getInt(k, 1)
                if (level > 1) caveEditor.putInt(k, level - 1)
            }
        }
        caveEditor.apply()

        val spirit = appCtx.getSharedPreferences("artifact_spirit", Context.MODE_PRIVATE)
        val bondLevel = spirit.getInt("bond_level", 0)
        // The bond level drops by one and stops at 0.
        spirit.edit().putInt("bond_level", (bondLevel - 1).coerceAtLeast(0)).apply()

        val battleOffline = appCtx.getSharedPreferences("offline_progress", Context.MODE_PRIVATE)
        // Clears the seven fate bonus entries left by the old life from the offline progress
        // preferences.
        battleOffline.edit()
            .remove("fate_cultivation_bonus")
            .remove("fate_boss_damage_bonus")
            .remove("fate_stone_bonus")
            .remove("fate_breakthrough_bonus")
            .remove("fate_hp_bonus")
            .remove("fate_enlightenment_bonus")
            .remove("fate_activity_bonus")
            .apply()
    }

    /**
     * The defaults match the no-cultivator case published by loadContext.
     */
    data class ReincarnateContext(
        val currentAge: Int = 0,
        val maxLifespan: Int = 0,
        val canReincarnate: Boolean = false,
        val bonusFates: List<String> = emptyList(),
        val retainItems: Boolean = false,
        val cost: Int = 0
    )

    /**
     * Used for both outcomes: a failure sets only message, while a success also sets newId and
     * bonusFates.
     */
    data class ReincarnateResult(
        val newId: String? = null,
        val bonusFates: List<String> = emptyList(),
        val message: String = ""
    )
}
