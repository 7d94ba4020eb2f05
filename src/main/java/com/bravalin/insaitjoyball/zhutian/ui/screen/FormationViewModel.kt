/*
 * Backs a formation screen by keeping learned formations, the active formation, fragments, levels
 * and slot contents in SharedPreferences and exposing each as LiveData. Spirit stones and realm
 * are mirrored in a separate cultivator preference file and in Room: load() prefers the Room
 * values once its coroutine answers, and every spend commits the new total to preferences before
 * pushing the difference to Room. The action methods read the LiveData values rather than storage,
 * so load() must run first, and initFormationSlots must run before slots are placed or cleared.
 * The message field carries the feedback text after each action.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation
import com.bravalin.insaitjoyball.zhutian.engine.formation.FormationEngine
import com.bravalin.insaitjoyball.zhutian.engine.formation.FormationPool
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class FormationViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Formation state lives here, while stones and realm are in the cultivator file, which other
     * code may also read.
     */
    private val prefs = application.getSharedPreferences("formation_data", Context.MODE_PRIVATE)
    private val cultivatorPrefs = application.getSharedPreferences("cultivator", Context.MODE_PRIVATE)
    /**
     * Serialises the read-then-add steps in syncSpiritStonesToDb so that two overlapping spends
     * cannot both compute a difference from the same Room balance.
     */
    private val syncMutex = Mutex()

    val learnedIds = MutableLiveData<List<String>>(emptyList())
    val activeFormationId = MutableLiveData<String?>(null)
    val activeFormationTurns = MutableLiveData<Int>(0)
    val spiritStones = MutableLiveData<Long>(0L)
    val playerRealm = MutableLiveData<RealmType>(RealmType.LIAN_QI)
    val message = MutableLiveData<String?>(null)
    val fragments = MutableLiveData<List<FormationFragment>>(emptyList())
    val formationLevels = MutableLiveData<Map<String, FormationLevelData>>(emptyMap())
    val formationSlots = MutableLiveData<List<FormationSlot>>(emptyList())

    fun load() {
        // A missing key yields an empty list, so a first run shows no learned formations.
        val learned = prefs.getStringSet("learned_formations", emptySet())?.toList() ?: emptyList()
        learnedIds.value = learned
        activeFormationId.value = prefs.getString("active_formation_id", null)
        activeFormationTurns.value = prefs.getInt("active_formation_turns", 0)
        // 先从 Room 同步最新灵石和境界到 cultivator SP（异步）
        syncSpiritStonesFromDb()
        // These are the values already in preferences, which may be stale; the coroutine launched
        // just above overwrites both LiveData values once Room answers.
        spiritStones.value = cultivatorPrefs.getLong("spirit_stones", 0L)
        val realmName = cultivatorPrefs.getString("realm", "LIAN_QI") ?: "LIAN_QI"
        // An unknown or corrupted realm name falls back to LIAN_QI instead of throwing.
        playerRealm.value = try { RealmType.valueOf(realmName) } catch (_: Exception) { RealmType.LIAN_QI }
        fragments.value = loadFragments()
        // Only learned ids get level entries, so upgradeFormation and addFormationExp return
        // silently for any other id.
        formationLevels.value = loadFormationLevels(learned)
    }

    // ── 从 Room DB 同步灵石和境界到 SharedPreferences ──

    private fun syncSpiritStonesFromDb() {
        // This try covers getting the database and launching the coroutine.
        try {
            val db = AppDatabase.getInstance(getApplication<Application>())
            val dao = db.cultivatorDao()
            // The Room read runs in a coroutine; when it answers, the screen's values follow it.
            viewModelScope.launch {
                val c = dao.getActive()
                if (c != null) {
                    // Both values are written with commit so they are on disk before the LiveData
                    // values change.
                    cultivatorPrefs.edit().putLong("spirit_stones", c.spiritStones).commit()
                    cultivatorPrefs.edit().putString("realm", c.realm.name).commit()
                    spiritStones.value = c.spiritStones
                    playerRealm.value = c.realm
                }
            }
        } catch (_: Exception) { }
    }

    /** 强制同步灵石到 Room DB */
    private fun syncSpiritStonesToDb(stoneValue: Long) {
        // The Room write happens later on viewModelScope, so the caller's synchronous preference
        // commit and LiveData update come first.
        viewModelScope.launch {
            try {
                val db = AppDatabase.getInstance(getApplication<Application>())
                val dao = db.cultivatorDao()
                syncMutex.withLock {
                    // If there is no active cultivator, the coroutine ends and Room keeps its old
                    // balance; the lock is still released because withLock is inline and unlocks
                    // in a finally block.
                    val c = dao.getActive() ?: return@launch
                    // The target total becomes a relative change. For example, if Room holds 500
                    // and the target is 380, then diff is -120 and addSpiritStones is called with
                    // -120.
                    val diff = stoneValue - c.spiritStones
                    if (diff != 0L) {
                        dao.addSpiritStones(c.id, diff)
                    }
                }
            } catch (_: Exception) { }
        }
    }

    // ── 私有：残卷与阵法等级的读写 ──

    private fun loadFragments(): List<FormationFragment> {
        val json = prefs.getString("formation_fragments", null) ?: return emptyList()
        // Corrupted JSON or a null parse both yield an empty list rather than an exception.
        return try { JsonHelper.gson.fromJson(json, object : TypeToken<List<FormationFragment>>() {}.type) ?: emptyList() }
        catch (_: Exception) { emptyList() }
    }

    private fun saveFragments(frags: List<FormationFragment>) {
        // apply writes asynchronously, but the LiveData value updates immediately, so observers
        // see the change at once.
        prefs.edit().putString("formation_fragments", JsonHelper.gson.toJson(frags)).apply()
        fragments.value = frags
    }

    private fun loadFormationLevels(learnedIds: List<String>): Map<String, FormationLevelData> {
        val map = mutableMapOf<String, FormationLevelData>()
        for (id in learnedIds) {
            // Formations that have no stored keys default to level 1 with 0 experience.
            val level = prefs.getInt("formation_level_$id", 1)
            val exp = prefs.getInt("formation_exp_$id", 0)
            // The last argument is level * 100, which is the same experience threshold that
            // upgradeFormation checks.
            map[id] = FormationLevelData(id, level, exp, level * 100)
        }
        return map
    }

    private fun saveFormationLevel(data: FormationLevelData) {
        prefs.edit()
            .putInt("formation_level_${data.formationId}", data.level)
            .putInt("formation_exp_${data.formationId}", data.exp)
            .apply()
        // A new map is built and assigned so that observers receive a fresh instance.
        val current = formationLevels.value?.toMutableMap() ?: mutableMapOf()
        current[data.formationId] = data
        formationLevels.value = current
    }

    // ── 核心：消耗灵石布阵 ──

    fun setupFormation(formation: Formation) {
        val stones = spiritStones.value ?: 0L
        val realm = playerRealm.value ?: RealmType.LIAN_QI
        // The cost depends on both the formation and the current realm, and the engine computes
        // it.
        val cost = FormationEngine.calculateSetupCost(formation, realm)
        
        // For example, with 300 stones and a cost of 120, the check passes and 180 stones remain.
        if (stones < cost) {
            message.value = "\u7075\u77f3\u4e0d\u8db3\uff0c\u9700\u8981$cost\u7075\u77f3"
            return
        }

        // 消耗灵石
        val newStones = stones - cost
        // commit makes the deduction durable before the asynchronous Room sync reads its own
        // balance.
        cultivatorPrefs.edit().putLong("spirit_stones", newStones).commit()
        spiritStones.value = newStones
        syncSpiritStonesToDb(newStones)

        val active = FormationEngine.setupFormation(formation)
        // Only one active formation id is stored, so setting up a formation replaces any previous
        // one along with its turn count.
        prefs.edit()
            .putString("active_formation_id", active.formationId)
            .putInt("active_formation_turns", active.remainingTurns)
            .apply()
        activeFormationId.value = active.formationId
        activeFormationTurns.value = active.remainingTurns
        message.value = "\u6210\u529f\u5e03\u4e0b${formation.name}\uff0c\u6301\u7eed${formation.duration}\u56de\u5408"
    }

    fun learnFormation(formationId: String) {
        // The set is copied because the instance returned by getStringSet must not be modified in
        // place.
        val current = prefs.getStringSet("learned_formations", emptySet())?.toMutableSet() ?: mutableSetOf()
        // add returns false for a duplicate id, which prevents learning a formation twice from
        // resetting its level and experience.
        val isNew = current.add(formationId)
        prefs.edit().putStringSet("learned_formations", current).apply()
        learnedIds.value = current.toList()
        // 学习后初始化等级
        if (isNew) saveFormationLevel(FormationLevelData(formationId, 1, 0, 100))
        // This message is shown even when the formation was already known.
        message.value = "\u4e60\u5f97\u65b0\u9635\u6cd5\uff01"
    }

    // ── 阵法残卷系统 ──

    fun addFragment(formationId: String, amount: Int) {
        val frags = fragments.value?.toMutableList() ?: mutableListOf()
        val existing = frags.find { (it.formationId) == formationId }
        if (existing != null) {
            // The count grows by the given amount, and the required count set on first creation
            // stays unchanged.
            frags[frags.indexOf(existing)] = existing.copy(count = existing.count + amount)
        } else {
            // The requirement is fixed by the id prefix when the first fragment arrives. For
            // example, "ju_ling" needs 3 and "liang_yi" needs 8.
            val requiredCount = when {
                formationId.startsWith("ju_ling") -> 3
                formationId.startsWith("hu_shan") || formationId.startsWith("suo_ling") -> 5
                formationId.startsWith("liang_yi") -> 8
                else -> 10
            }
            frags.add(FormationFragment(formationId, amount, requiredCount))
        }
        saveFragments(frags)
        message.value = "\u83b7\u5f97\u9635\u6cd5\u6b8b\u5377+$amount"
    }

    fun canLearnFromFragments(formationId: String): Boolean {
        val frag = fragments.value?.find { it.formationId == formationId }
        // The check returns false when no fragment entry exists for the id.
        return frag != null && frag.count >= frag.required
    }

    fun learnFromFragments(formationId: String) {
        val frags = fragments.value?.toMutableList() ?: mutableListOf()
        val frag = frags.find { it.formationId == formationId }
        if (frag != null && frag.count >= frag.required) {
            // Only the required count is subtracted and any surplus carries over. For example, a
            // count of 7 with 5 required leaves 2.
            frags[frags.indexOf(frag)] = frag.copy(count = frag.count - frag.required)
            saveFragments(frags)
            // The fragments are saved before learnFormation runs, and learnFormation initialises
            // the level only when the id is new.
            learnFormation(formationId)
        }
    }

    // ── 阵法升级系统 ──

    fun upgradeFormation(formationId: String) {
        // Formations missing from the loaded level map return with no message.
        val levelData = formationLevels.value?.get(formationId) ?: return
        val expNeeded = levelData.level * 100
        val stones = spiritStones.value ?: 0L
        val stoneNeeded = levelData.level * 50
        
        // Both thresholds scale with the level. At level 2, the upgrade needs 200 experience and
        // 100 stones.
        if (levelData.exp < expNeeded || stones < stoneNeeded) {
            message.value = "\u5347\u7ea7\u9700\u8981$expNeeded\u9635\u6cd5\u7ecf\u9a8c\u548c$stoneNeeded\u7075\u77f3"
            return
        }
        
        val newLevel = levelData.level + 1
        // Surplus experience carries over. For example, at level 2 with 250 experience, the
        // formation reaches level 3 with 50 experience left.
        val newExp = levelData.exp - expNeeded
        cultivatorPrefs.edit().putLong("spirit_stones", stones - stoneNeeded).commit()
        spiritStones.value = stones - stoneNeeded
        syncSpiritStonesToDb(stones - stoneNeeded)
        saveFormationLevel(FormationLevelData(formationId, newLevel, newExp, newLevel * 100))
        message.value = "\u9635\u6cd5\u5347\u7ea7\u81f3Lv.$newLevel\uff01\u6548\u679c\u63d0\u5347"
    }

    fun addFormationExp(formationId: String, amount: Int) {
        val data = formationLevels.value?.get(formationId) ?: return
        val stones = spiritStones.value ?: 0L
        // The cost is a flat 100 stones whatever amount is given.
        if (stones < 100) {
            message.value = "\u7075\u77f3\u4e0d\u8db3\uff0c\u53c2\u609f\u9700\u8981100\u7075\u77f3"
            return
        }
        val newStones = stones - 100
        cultivatorPrefs.edit().putLong("spirit_stones", newStones).commit()
        spiritStones.value = newStones
        syncSpiritStonesToDb(newStones)
        // Experience only accumulates here, and reaching a new level still requires a call to
        // upgradeFormation.
        saveFormationLevel(data.copy(exp = data.exp + amount))
        message.value = "\u53c2\u609f\u9635\u6cd5\uff0c\u7ecf\u9a8c+$amount\uff0c\u6d88\u8017100\u7075\u77f3"
    }

    // ── 阵旗槽位系统 ──

    fun initFormationSlots(formationId: String) {
        // An id absent from FormationPool leaves formationSlots unchanged.
        val formation = FormationPool.allFormations.find { it.id == formationId } ?: return
        val slotCount = when (formation.quality) {
            Quality.COMMON, Quality.SPIRIT -> 3
            Quality.MYSTIC, Quality.TRUE -> 4
            else -> 5
        }
        // Saved slots are matched by position, so saved entries at positions at or beyond
        // slotCount are left out of the displayed list.
        val saved = loadSavedSlots(formationId)
        val slots = (0 until slotCount).map { i ->
            saved.find { it.position == i } ?: FormationSlot(
                position = i,
                label = when (i) {
                    0 -> "\u5929\u67a2"
                    1 -> "\u5929\u7487"
                    2 -> "\u5929\u7391"
                    // Any position from 4 upward gets the else label.
                    3 -> "\u5929\u6743"
                    else -> "\u7389\u8861"
                },
                placedItem = null,
                itemType = "empty"
            )
        }
        // The displayed list always has exactly slotCount entries, combining saved entries with
        // defaults.
        formationSlots.value = slots
    }

    private fun loadSavedSlots(formationId: String): List<FormationSlot> {
        val json = prefs.getString("formation_slots_$formationId", null) ?: return emptyList()
        // Corrupted JSON falls back to an empty list, so every slot starts empty.
        return try { JsonHelper.gson.fromJson(json, object : TypeToken<List<FormationSlot>>() {}.type) ?: emptyList() }
        catch (_: Exception) { emptyList() }
    }

    /** 放置槽位 —— 消耗背包中对应的真实材料。 */
    fun placeSlotItem(formationId: String, position: Int, itemName: String, itemType: String) {
        // 根据物品类型确定消耗的材料
        val actualMaterial = when (itemType) {
            "artifact" -> "\u6cd5\u5668\u788e\u7247"
            "spirit" -> "\u7075\u517d\u5185\u4e39"
            "material" -> "\u7075\u77f3\u77ff"
            else -> return
        }

        // Any itemType outside the three listed values has already returned before this point, so
        // no coroutine starts and no message is shown.
        viewModelScope.launch {
            val db = AppDatabase.getInstance(getApplication<Application>())
            val cultivatorDao = db.cultivatorDao()
            // A failed read is treated the same as having no active cultivator.
            val cultivator = try { cultivatorDao.getActive() } catch (_: Exception) { null }
            if (cultivator == null) {
                message.value = "\u89d2\u8272\u6570\u636e\u5f02\u5e38"
                return@launch
            }

            // A repository is created per call over the same database instance.
            val invRepo = InventoryRepository(db.inventoryDao(), cultivatorDao, db)

            if (!invRepo.hasItemByName(cultivator.id, actualMaterial)) {
                message.value = "\u80cc\u5305\u4e2d\u6ca1\u6709$actualMaterial\uff0c\u65e0\u6cd5\u653e\u7f6e\uff08\u9700\u901a\u8fc7\u63a2\u7d22\u83b7\u53d6\uff09"
                return@launch
            }

            // 核心：消耗背包真实材料
            invRepo.consumeItemByName(cultivator.id, actualMaterial, 1)

            // The update starts from the slots currently on screen, which initFormationSlots
            // filled for a formation, and is stored under the given formationId.
            val slots = formationSlots.value?.toMutableList() ?: mutableListOf()
            val idx = slots.indexOfFirst { it.position == position }
            if (idx >= 0) {
                slots[idx] = slots[idx].copy(placedItem = itemName, itemType = itemType)
            }
            formationSlots.value = slots
            prefs.edit().putString("formation_slots_$formationId", JsonHelper.gson.toJson(slots)).apply()
            // When no slot had the given position, idx is -1, getOrNull returns null, and the
            // fallback label is used.
            val slotLabel = slots.getOrNull(idx)?.label ?: "\u9635\u773c"
            message.value = "\u6d88\u8017${actualMaterial}x1\uff0c\u653e\u7f6e$itemName\u4e8e$slotLabel"
        }
    }

    /**
     * The slot is reset to empty and the list is persisted.
     */
    fun clearSlot(formationId: String, position: Int) {
        val slots = formationSlots.value?.toMutableList() ?: mutableListOf()
        val idx = slots.indexOfFirst { it.position == position }
        if (idx >= 0) {
            slots[idx] = slots[idx].copy(placedItem = null, itemType = "empty")
        }
        formationSlots.value = slots
        prefs.edit().putString("formation_slots_$formationId", JsonHelper.gson.toJson(slots)).apply()
    }

    fun getSlotBonus(): Map<String, Double> {
        // The method returns an empty map when the slots have not been initialised.
        val slots = formationSlots.value ?: return emptyMap()
        val bonus = mutableMapOf<String, Double>()
        val occupied = slots.filter { it.placedItem != null }
        val materialCount = occupied.count { it.itemType == "material" }
        val spiritCount = occupied.count { it.itemType == "spirit" }
        val artifactCount = occupied.count { it.itemType == "artifact" }
        // Each key is set at most once on a fresh map, so the elvis default is always 0.0 here.
        if (materialCount >= 2) bonus["defense_bonus"] = (bonus["defense_bonus"] ?: 0.0) + materialCount * 0.05
        if (spiritCount >= 2) bonus["attack_bonus"] = (bonus["attack_bonus"] ?: 0.0) + spiritCount * 0.08
        if (artifactCount >= 2) bonus["speed_bonus"] = (bonus["speed_bonus"] ?: 0.0) + artifactCount * 0.05
        // As an example, 2 material slots, 1 spirit slot and 1 artifact slot give defense_bonus
        // 0.10 and cultivation_bonus 0.10, plus all_stat_bonus 0.05 for four occupied slots.
        if (materialCount >= 1 && spiritCount >= 1) bonus["cultivation_bonus"] = (bonus["cultivation_bonus"] ?: 0.0) + 0.10
        if (occupied.size >= 4) bonus["all_stat_bonus"] = (bonus["all_stat_bonus"] ?: 0.0) + 0.05
        return bonus
    }

    // ── 阵法克制系统 ──

    fun getFormationCounters(formationId: String): List<FormationCounter> {
        // An id absent from FormationPool yields no counters even when counterRelations holds
        // entries for it.
        FormationPool.allFormations.find { it.id == formationId } ?: return emptyList()
        return counterRelations.filter { it.formationId == formationId }
    }

    fun getCounterModifier(attackFormationId: String, defenseFormationId: String): Double {
        // Only the first matching relation counts, and the result is directional, so swapping
        // attacker and defender can give a different value.
        return counterRelations.find {
            it.formationId == attackFormationId && it.counterId == defenseFormationId
        }?.modifier ?: 1.0
    }
}
