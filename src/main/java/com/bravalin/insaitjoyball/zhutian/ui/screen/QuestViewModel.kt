/*
 * Keeps the quest screen's state: the fixed quest list from QuestPool and the generated daily
 * quests, published through LiveData. Statuses and objective counts are stored in the
 * "quest_state" preferences under "quest_status_<id>" and "quest_obj_<id>_<type>_<target>".
 * loadQuests lays the saved values over the pool and computes a status from the player's realm for
 * quests with no usable saved status, so the realm must be synced first. Accepting, reporting
 * progress and claiming change the in-memory list and write it back. Daily quests read their
 * counts and claim marks from OfflineProgress, and the companion edits the same preference keys
 * without a view model.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.engine.quest.Quest
import com.bravalin.insaitjoyball.zhutian.engine.quest.QuestEngine
import com.bravalin.insaitjoyball.zhutian.engine.quest.QuestObjective
import com.bravalin.insaitjoyball.zhutian.engine.quest.QuestPool
import com.bravalin.insaitjoyball.zhutian.engine.quest.QuestReward
import com.bravalin.insaitjoyball.zhutian.engine.quest.QuestStatus
import com.bravalin.insaitjoyball.zhutian.preset.MaterialPool
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.min

/**
 * Each public action replaces a whole LiveData list with a new list of copied quests, so observers
 * always get a fresh value.
 */
class QuestViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The companion reportProgress opens this same file and uses the same key scheme, so both
     * paths share one stored progress.
     */
    private val prefs = application.getSharedPreferences("quest_state", Application.MODE_PRIVATE)
    /**
     * This is read only when no active cultivator exists, to get the stored realm names.
     */
    private val gamePrefs =
        application.getSharedPreferences("offline_progress", Application.MODE_PRIVATE)
    private val offlineProgress = OfflineProgress(application)
    private val cultivatorRepository = CultivatorRepository(
        AppDatabase.getInstance(application).cultivatorDao()
    )
    private val inventoryRepository = InventoryRepository(
        AppDatabase.getInstance(application).inventoryDao(),
        AppDatabase.getInstance(application).cultivatorDao(),
        AppDatabase.getInstance(application)
    )

    /**
     * Holds the full pool list with merged statuses and stays null until loadQuests sets it.
     * Actions that use it return early while it is null.
     */
    val quests = MutableLiveData<List<Quest>>()
    val dailyQuests = MutableLiveData<List<Quest>>()
    /**
     * Carries one-off user text, and clearMessage sets it back to null once it has been shown.
     */
    val message = MutableLiveData<String?>()

    /**
     * These defaults apply until syncPlayerRealm runs. Availability checks and daily generation
     * both read them.
     */
    private var playerRealm: RealmType = RealmType.LIAN_QI
    private var playerRealmStage: RealmStage = RealmStage.EARLY

    fun loadQuests() {
        viewModelScope.launch {
            syncPlayerRealm()
            val storedStatuses = loadSavedStatuses()
            // The set holds the ids of every quest saved as CLAIMED and is passed to the
            // availability check as the finished set.
            val completedMainQuests = storedStatuses
                .filterValues { it == QuestStatus.CLAIMED.name }
                .keys

            val questList = QuestPool.allQuests.map { quest ->
                val savedStatus = storedStatuses[quest.id]
                val loadedQuest = loadQuestProgress(quest)
                // A saved CLAIMED, COMPLETED or IN_PROGRESS status wins. Any other saved value,
                // such as AVAILABLE or LOCKED, or no value at all, goes to the else branch and is
                // recomputed.
                when {
                    savedStatus == QuestStatus.CLAIMED.name -> {
                        loadedQuest.copy(status = QuestStatus.CLAIMED)
                    }
                    savedStatus == QuestStatus.COMPLETED.name -> {
                        loadedQuest.copy(status = QuestStatus.COMPLETED)
                    }
                    savedStatus == QuestStatus.IN_PROGRESS.name -> {
                        // When a saved IN_PROGRESS quest already has every count at its target, it
                        // becomes COMPLETED and is written back, so the next load reads COMPLETED
                        // directly.
                        if (loadedQuest.isAllObjectivesComplete) {
                            loadedQuest.copy(status = QuestStatus.COMPLETED).also {
                                saveQuestStatus(it)
                            }
                        } else {
                            loadedQuest.copy(status = QuestStatus.IN_PROGRESS)
                        }
                    }
                    else -> {
                        val computedStatus = QuestEngine.checkQuestAvailability(
                            loadedQuest,
                            playerRealm,
                            playerRealmStage,
                            completedMainQuests
                        )
                        loadedQuest.copy(status = computedStatus)
                    }
                }
            }
            quests.value = questList
            // The daily list is rebuilt here, after the realm sync, because daily generation
            // depends on the realm.
            loadDailyQuests()
        }
    }

    /**
     * The active cultivator from the database takes precedence. Otherwise the realm comes from
     * stored names, and an unknown name like "FOO" makes valueOf throw, which falls back to
     * LIAN_QI or EARLY.
     */
    private suspend fun syncPlayerRealm() {
        val activeCultivator = cultivatorRepository.getActiveCultivator()
        if (activeCultivator != null) {
            playerRealm = activeCultivator.realm
            playerRealmStage = activeCultivator.realmStage
            return
        }

        // getString is typed as nullable even with a default, hence the elvis.
        val realmName = gamePrefs.getString("realm", RealmType.LIAN_QI.name) ?: RealmType.LIAN_QI.name
        val stageName = gamePrefs.getString("realm_stage", RealmStage.EARLY.name) ?: RealmStage.EARLY.name
        playerRealm = try {
            RealmType.valueOf(realmName)
        } catch (_: Exception) {
            RealmType.LIAN_QI
        }
        playerRealmStage = try {
            RealmStage.valueOf(stageName)
        } catch (_: Exception) {
            RealmStage.EARLY
        }
    }

    /**
     * Only String entries under the status prefix are kept. For example "quest_status_q1" becomes
     * the key "q1", and the Int objective entries are skipped.
     */
    private fun loadSavedStatuses(): Map<String, String> {
        val result = mutableMapOf<String, String>()
        prefs.all.forEach { (key, value) ->
            if (key.startsWith("quest_status_") && value is String) {
                val questId = key.removePrefix("quest_status_")
                result[questId] = value
            }
        }
        return result
    }

    /** 加载任务的目标进度 */
    private fun loadQuestProgress(quest: Quest): Quest {
        // A missing key reads as 0, so a quest that was never saved starts with zero counts. Type
        // and target are both part of the key, so two objectives of the same type with different
        // targets are stored apart.
        val updatedObjectives = quest.objectives.map { obj ->
            val saved = prefs.getInt("quest_obj_${quest.id}_${obj.type}_${obj.target}", 0)
            obj.copy(currentCount = saved)
        }
        return quest.copy(objectives = updatedObjectives)
    }

    /** 保存任务状态和进度 */
    private fun saveQuestStatus(quest: Quest) {
        // Each write is an asynchronous apply on its own editor. The status is written first, then
        // one entry per objective.
        prefs.edit()
            .putString("quest_status_${quest.id}", quest.status.name)
            .apply()
        // 保存每个objective的进度
        quest.objectives.forEach { obj ->
            prefs.edit()
                .putInt("quest_obj_${quest.id}_${obj.type}_${obj.target}", obj.currentCount)
                .apply()
        }
    }

    /**
     * Only an AVAILABLE quest with the matching id changes. Otherwise the same list is assigned
     * again, and nothing happens if quests has not loaded.
     */
    fun acceptQuest(questId: String) {
        val currentQuests = quests.value ?: return
        val updatedQuests = currentQuests.map { quest ->
            if (quest.id == questId && quest.status == QuestStatus.AVAILABLE) {
                val accepted = quest.copy(status = QuestStatus.IN_PROGRESS)
                saveQuestStatus(accepted)
                message.value = "已接取任务：${quest.title}"
                accepted
            } else {
                quest
            }
        }
        quests.value = updatedQuests
    }

    fun claimReward(questId: String) {
        val currentQuests = quests.value ?: return
        // Only a COMPLETED quest passes this check, so a second claim finds CLAIMED and returns
        // before any reward is granted.
        val quest = currentQuests.find { it.id == questId && it.status == QuestStatus.COMPLETED } ?: return

        val claimedQuest = quest.copy(status = QuestStatus.CLAIMED)
        // CLAIMED is saved before the reward coroutine runs.
        saveQuestStatus(claimedQuest)
        val updatedQuests = currentQuests.map {
            if (it.id == questId) claimedQuest else it
        }
        quests.value = updatedQuests

        viewModelScope.launch {
            grantReward(quest.rewards)
            // The list passed here already contains the claimed quest, so quests that wait on it
            // can unlock.
            refreshAvailability(updatedQuests)
            message.value = "已领取奖励：${quest.title}"
        }
    }

    /**
     * Calls to grantReward run one at a time, so two claims cannot read the same cultivator
     * snapshot and overwrite each other's exp or comprehension.
     */
    private val rewardMutex = Mutex()

    private suspend fun grantReward(reward: QuestReward): Unit = rewardMutex.withLock {
        // With no active cultivator nothing is granted, but the CLAIMED status saved earlier
        // remains.
        val cultivator = cultivatorRepository.getActiveCultivator() ?: return
        if (reward.spiritStones > 0) {
            cultivatorRepository.addSpiritStones(cultivator.id, reward.spiritStones.toLong())
        }
        if (reward.cultivationExp > 0) {
            // Exp is capped at expCap. For example, exp 900 plus a reward of 200 with a cap of
            // 1000 gives 1000.
            val nextExp = min(
                cultivator.cultivationProgress.cultivationExp + reward.cultivationExp,
                cultivator.cultivationProgress.expCap
            )
            cultivatorRepository.updateCultivationExp(cultivator.id, nextExp)
        }
        if (reward.comprehension > 0) {
            // Comprehension is capped at 100. For example, 95 plus 10 gives 100.
            val nextComprehension = (
                cultivator.cultivationProgress.comprehensionInsight + reward.comprehension
                ).coerceAtMost(100)
            cultivatorRepository.updateComprehensionInsight(cultivator.id, nextComprehension)
        }
        if (!reward.itemId.isNullOrEmpty() && reward.itemCount > 0) {
            // Only "material_pack_common" yields items, and itemCount is checked only for being
            // above zero. It adds three distinct COMMON or SPIRIT materials at quantity 1 each, or
            // fewer if the pool holds fewer than three.
            when (reward.itemId) {
                "material_pack_common" -> {
                    MaterialPool.allMaterials
                        .filter { it.rank == Quality.COMMON || it.rank == Quality.SPIRIT }
                        .shuffled()
                        .take(3)
                        .forEach { material ->
                            val item = Item(
                                name = material.name,
                                type = ItemType.MATERIAL,
                                quantity = 1,
                                quality = material.rank,
                                description = material.description,
                                element = material.element,
                                materialType = material.type
                            )
                            inventoryRepository.addItem(cultivator.id, item)
                        }
                }
            }
        }
    }

    /**
     * Only LOCKED quests are re-evaluated, and each one that unlocks is saved so the next load
     * keeps it.
     */
    private fun refreshAvailability(questList: List<Quest>) {
        val completedMainQuests = questList
            .filter { it.status == QuestStatus.CLAIMED }
            .map { it.id }
            .toSet()
        val updated = questList.map { quest ->
            if (quest.status != QuestStatus.LOCKED) {
                quest
            } else {
                val nextStatus = QuestEngine.checkQuestAvailability(
                    quest,
                    playerRealm,
                    playerRealmStage,
                    completedMainQuests
                )
                if (nextStatus == QuestStatus.LOCKED) {
                    quest
                } else {
                    quest.copy(status = nextStatus).also { saveQuestStatus(it) }
                }
            }
        }
        quests.value = updated
    }

    /** 加载每日任务 */
    fun loadDailyQuests() {
        // For each generated daily quest, a claim mark in OfflineProgress wins. Otherwise the
        // quest id is mapped to a daily counter, and an unmapped id stays AVAILABLE with its
        // objectives untouched.
        val daily = QuestPool.generateDailyQuests(playerRealm).map { quest ->
            if (offlineProgress.wasDailyMarked("quest_claimed_${quest.id}")) {
                quest.copy(status = QuestStatus.CLAIMED)
            } else {
            // 映射 quest id 到 OfflineProgress key
            val progressKey = when (quest.id) {
                "daily_cultivation" -> "cultivate_sessions"
                "daily_battle" -> "pk_battles"
                "daily_dungeon" -> "dungeon_runs"
                "daily_craft" -> "craft_sessions"
                "daily_alchemy" -> "alchemy_sessions"
                else -> null
            }
            progressKey?.let { key ->
                val current = offlineProgress.getDaily(key)
                // Every objective gets the same counter value, capped at its own required count.
                // For example, a counter of 5 with a requirement of 3 gives 3/3 and COMPLETED,
                // while a counter of 1 gives IN_PROGRESS.
                val updatedObjectives = quest.objectives.map { obj ->
                    obj.copy(currentCount = current.coerceAtMost(obj.requiredCount))
                }
                val allDone = updatedObjectives.all { it.isComplete }
                val anyProgress = updatedObjectives.any { it.currentCount > 0 }
                quest.copy(
                    objectives = updatedObjectives,
                    status = when {
                        allDone -> QuestStatus.COMPLETED
                        anyProgress -> QuestStatus.IN_PROGRESS
                        else -> QuestStatus.AVAILABLE
                    }
                )
            } ?: quest.copy(status = QuestStatus.AVAILABLE)
            }
        }
        dailyQuests.value = daily
    }

    /** 领取每日任务奖励 */
    fun claimDailyReward(questId: String) {
        // The checks run in this order: unknown id, already claimed (in memory or marked today),
        // then unfinished. The unfinished message lists each objective's label and progress.
        val current = dailyQuests.value ?: return
        val quest = current.firstOrNull { it.id == questId }
        if (quest == null) {
            message.value = "未找到这条每日悬赏。"
            return
        }
        if (quest.status == QuestStatus.CLAIMED || offlineProgress.wasDailyMarked("quest_claimed_$questId")) {
            message.value = "今日已经领取过：${quest.title}"
            return
        }
        if (quest.status != QuestStatus.COMPLETED) {
            val detail = quest.objectives.joinToString("、") {
                "${objectiveLabel(it.type, it.target)} ${it.currentCount}/${it.requiredCount}"
            }
            message.value = "任务尚未完成：$detail"
            return
        }

        val updated = current.map {
            if (it.id == questId) it.copy(status = QuestStatus.CLAIMED) else it
        }
        // The mark is written before the reward coroutine starts, so a repeated tap is rejected
        // even before the reward has been granted.
        offlineProgress.markDailyOnce("quest_claimed_$questId")
        dailyQuests.value = updated
        viewModelScope.launch {
            grantReward(quest.rewards)
            message.value = "已领取奖励：${quest.title}"
        }
    }

    fun clearMessage() {
        message.value = null
    }

    /** 外部触发进度更新 */
    fun reportProgress(type: String, amount: Int) {
        // Only IN_PROGRESS quests are touched, and the engine is given the target "any". Quests
        // whose objectives do not change are returned as the same instance.
        val current = quests.value ?: return
        val updated = current.map { quest ->
            if (quest.status != QuestStatus.IN_PROGRESS) return@map quest
            val after = QuestEngine.updateQuestProgress(quest, type, "any", amount)
            // The objective lists are compared by structural equality, so the save happens only
            // when some count actually moved.
            if (after.objectives != quest.objectives) {
                saveQuestStatus(after)
                // The quest is saved once with its new counts, and again as COMPLETED when every
                // objective is met.
                if (after.isAllObjectivesComplete && after.status != QuestStatus.COMPLETED) {
                    after.copy(status = QuestStatus.COMPLETED).also { saveQuestStatus(it) }
                } else {
                    after
                }
            } else quest
        }
        quests.value = updated
    }

    companion object {
        /** 全局进度上报（供非ViewModel代码调用） */
        fun reportProgress(application: Application, type: String, amount: Int) {
            // This path works on the preferences only. A view model that is already loaded sees
            // the change only after loadQuests runs again.
            val p = application.getSharedPreferences("quest_state", Application.MODE_PRIVATE)
            // 获取所有进行中的任务ID
            val all = p.all
            val editor = p.edit()
            // The loop iterates a snapshot taken before any edits, and all changes go through one
            // editor applied at the end.
            all.forEach { (key, value) ->
                if (key.startsWith("quest_status_") && value == QuestStatus.IN_PROGRESS.name) {
                    val questId = key.removePrefix("quest_status_")
                    // 查找对应的任务
                    val quest = QuestPool.allQuests.find { it.id == questId }
                    if (quest != null) {
                        quest.objectives.forEach { obj ->
                            val objKey = "quest_obj_${questId}_${obj.type}_${obj.target}"
                            val current = p.getInt(objKey, 0)
                            // Every objective of the matching type advances, whatever its target.
                            // For example, a count of 2 plus 5 with a requirement of 4 stores 4.
                            if (obj.type == type) {
                                val newVal = (current + amount).coerceAtMost(obj.requiredCount)
                                editor.putInt(objKey, newVal)
                            }
                        }
                        // 检查是否全部完成
                        val allDone = quest.objectives.all { obj ->
                            p.getInt("quest_obj_${questId}_${obj.type}_${obj.target}", 0) + (if (obj.type == type) amount else 0) >= obj.requiredCount
                        }
                        // The completion test reads the values from before the edit and adds
                        // amount, because the editor's changes are not visible in p before apply.
                        // For example, 3 plus 2 against 4 counts as done. A quest is only ever
                        // raised to COMPLETED here.
                        if (allDone) {
                            editor.putString("quest_status_${questId}", QuestStatus.COMPLETED.name)
                        }
                    }
                }
            }
            editor.apply()
        }
    }
}
