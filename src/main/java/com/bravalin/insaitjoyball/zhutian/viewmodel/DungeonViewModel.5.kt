package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.RecipeDiscoveryRepository
import com.bravalin.insaitjoyball.zhutian.engine.npc.NPCEngine
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import com.bravalin.insaitjoyball.zhutian.progress.UnlockRules
import com.bravalin.insaitjoyball.zhutian.ui.screen.FormationFragment
import com.bravalin.insaitjoyball.zhutian.ui.screen.QuestViewModel
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class DungeonViewModel(
    application: Application,
    private val cultivatorRepository: CultivatorRepository,
    private val inventoryRepository: InventoryRepository,
    private val recipeDiscovery: RecipeDiscoveryRepository,
    private val unlockRules: UnlockRules,
    private val progressTracker: OfflineProgress
) : AndroidViewModel(application) {

    companion object {
        private const val DUNGEON_AD_MAX = 2
    }

    private var dailyUseCount = 0

    val dungeonState = MutableLiveData(DungeonState())
    val recipeDiscoveryMessage = MutableLiveData<String?>(null)

    fun escapeDungeon() {
        val state = dungeonState.value ?: return
        dungeonState.value = finishRun(state, escaped = true, "你主动撤离秘境，保留已获得的收获。")
    }

    fun settleDungeon() {
        val state = dungeonState.value ?: return
        // Runs only once the run has reached SETTLED. Any other phase returns without touching the
        // character or the inventory.
        if (state.phase != DungeonPhase.SETTLED) return

        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) {
                dungeonState.value = state.copy(lastMessage = "没有当前角色，结算失败。")
                return@launch
            }
            // Run stones can be negative. The total is floored at 0, so 5 held plus -8 from the
            // run saves 0.
            val nextStones = (cultivator.spiritStones + state.runSpiritStones).coerceAtLeast(0)
            // HP is clamped to 1..maxHp, so a settled run never leaves the character at 0 HP. Exp
            // stops at expCap and insight stops at 999.
            val updated = cultivator.copy(
                hp = state.playerHp.coerceIn(1, cultivator.maxHp),
                spiritStones = nextStones,
                cultivationProgress = cultivator.cultivationProgress.copy(
                    cultivationExp = minOf(
                        cultivator.cultivationProgress.cultivationExp + state.runExp,
                        cultivator.cultivationProgress.expCap
                    ),
                    comprehensionInsight = (cultivator.cultivationProgress.comprehensionInsight + state.runComprehension).coerceAtMost(999)
                )
            )
            // The cultivator is saved before the loot items are added, each under the same
            // cultivator id.
            cultivatorRepository.saveCultivator(updated)
            state.runLootItems.forEach { item ->
                inventoryRepository.addItem(cultivator.id, item)
            }

            // 记录日常与每周进度
            progressTracker.incrementDaily("dungeon_runs")
            progressTracker.incrementWeekly("dungeon_runs")
            if (state.rating == "S") progressTracker.incrementWeekly("dungeon_s_ratings")
            if (state.rating == "A") progressTracker.incrementWeekly("dungeon_a_ratings")

            // 日常任务进度追踪
            QuestViewModel.reportProgress(getApplication(), "dungeon", 1)
            QuestViewModel.reportProgress(getApplication(), "battle", 1)

            writeGossip(
                "dungeon",
                "${cultivator.name} 探索${state.nodeName}，评级${state.rating ?: "C"}，带回${state.runLootItems.size}件秘境收获。"
            )

            // 秘境发现丹方/器方（概率）
            val discoveryChance = when (state.rating) {
                "S" -> 0.6
                "A" -> 0.35
                "B" -> 0.15
                else -> 0.05
            }
            if (kotlin.random.Random.nextDouble() < discoveryChance) {
                val stageOrder = unlockRules.currentStage(cultivator).order
                // This is an even coin flip between a pill recipe and an artifact recipe. A null
                // id means nothing was found, and no message is set.
                val discovered = if (kotlin.random.Random.nextBoolean()) {
                    // 发现丹方
                    recipeDiscovery.discoverRandomPillRecipe(stageOrder)?.let { recipeId ->
                        val spec = com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog.pills.find { it.id == recipeId }
                        "发现丹方：${spec?.name ?: recipeId}！"
                    }
                } else {
                    // 发现器方
                    recipeDiscovery.discoverRandomArtifactRecipe(stageOrder)?.let { recipeId ->
                        val spec = com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog.artifacts.find { it.id == recipeId }
                        "发现器方：${spec?.name ?: recipeId}！"
                    }
                }
                discovered?.let { recipeDiscoveryMessage.value = it }
            }

            // 秘境掉落残卷（基于评级概率）
            val fragmentChance = when (state.rating) {
                "S" -> 0.40
                "A" -> 0.25
                "B" -> 0.10
                else -> 0.05
            }
            if (kotlin.random.Random.nextDouble() < fragmentChance) {
                val currentRealm = cultivator.realm
                val droppableFormations = com.bravalin.insaitjoyball.zhutian.engine.formation.FormationPool.allFormations
                    .filter { it.requiredRealm.order <= currentRealm.order }
                if (droppableFormations.isNotEmpty()) {
                    val formation = droppableFormations.random()
                    val prefs = getApplication<Application>().getSharedPreferences("formation_data", Application.MODE_PRIVATE)
                    // A missing or unreadable stored list starts over as an empty list.
                    val fragments = try {
                        JsonHelper.gson.fromJson<MutableList<FormationFragment>>(
                            prefs.getString("formation_fragments", null),
                            object : com.google.gson.reflect.TypeToken<MutableList<FormationFragment>>() {}.type
                        ) ?: mutableListOf()
                    } catch (e: Exception) { mutableListOf<FormationFragment>() }
                    // Only the first entry with this formation id has its count raised.
                    val existing = fragments.find { it.formationId == formation.id }
                    if (existing != null) {
                        fragments[fragments.indexOf(existing)] = existing.copy(count = existing.count + 1)
                    } else {
                        // The required count is fixed when the first fragment arrives. For
                        // example, an id starting with "ju_ling" needs 3 and an unmatched id needs
                        // 10.
                        val required = when {
                            formation.id.startsWith("ju_ling") -> 3
                            formation.id.startsWith("hu_shan") || formation.id.startsWith("suo_ling") -> 5
                            formation.id.startsWith("liang_yi") -> 8
                            else -> 10
                        }
                        fragments.add(FormationFragment(formation.id, 1, required))
                    }
                    prefs.edit().putString("formation_fragments", JsonHelper.gson.toJson(fragments)).apply()
                    // This reuses the recipe message LiveData. The later value replaces one set
                    // above.
                    recipeDiscoveryMessage.value = "获得${formation.name}残卷+1"
                }
            }

            // NPC邂逅触发（概率，基于评级）
            val npcChance = when (state.rating) {
                "S" -> 0.45
                "A" -> 0.25
                "B" -> 0.10
                else -> 0.04
            }
            var merchantEncounter: String? = null
            if (kotlin.random.Random.nextDouble() < npcChance) {
                try {
                    val npc = NPCEngine.generateNPC(cultivator.realm)
                    val action = NPCEngine.getNPCAction(npc)
                    // 写入社交状态
                    val prefs = getApplication<Application>().getSharedPreferences("social_state", Application.MODE_PRIVATE)
                    val npcJson = org.json.JSONObject().apply {
                        put("id", npc.id)
                        put("name", npc.name)
                        put("realm", npc.realm.name)
                        put("realmStage", npc.realmStage.name)
                        put("personality", npc.personality.name)
                        put("favorability", npc.favorability)
                        put("relationship", npc.relationship.name)
                        put("lastInteractionTime", npc.lastInteractionTime)
                    }
                    // 新NPC置于列表最前，最多保留20条
                    val npcArray = try {
                        // The new NPC goes first and at most 19 older entries follow, capping the
                        // list at 20. If the stored list cannot be parsed, it is replaced by the
                        // new entry alone.
                        val existing = org.json.JSONArray(prefs.getString("npc_list", "[]") ?: "[]")
                        val newArray = org.json.JSONArray()
                        newArray.put(npcJson)
                        for (i in 0 until minOf(existing.length(), 19)) newArray.put(existing.getJSONObject(i))
                        newArray
                    } catch (e: Exception) {
                        org.json.JSONArray().apply { put(npcJson) }
                    }
                    // 写入遇到记录
                    val encounterJson = org.json.JSONObject().apply {
                        put("npc", npcJson)
                        put("action", org.json.JSONObject().apply {
                            put("type", action.type)
                            put("description", action.description)
                            put("effect", action.effect)
                        })
                        put("timestamp", System.currentTimeMillis())
                    }
                    // This uses the same newest-first, 20-entry cap as the NPC list.
                    val encounterArray = try {
                        val existing = org.json.JSONArray(prefs.getString("encounter_list", "[]") ?: "[]")
                        val newArray = org.json.JSONArray()
                        newArray.put(encounterJson)
                        for (i in 0 until minOf(existing.length(), 19)) newArray.put(existing.getJSONObject(i))
                        newArray
                    } catch (e: Exception) {
                        org.json.JSONArray().apply { put(encounterJson) }
                    }
                    // Both lists are written in one edit, so they are committed together.
                    prefs.edit()
                        .putString("npc_list", npcArray.toString())
                        .putString("encounter_list", encounterArray.toString())
                        .apply()
                    merchantEncounter = "秘境奇遇：邂逅${npc.name}（${npc.realm.label}），已记入社交录"
                } catch (e: Exception) {
                    // NPC遇到失败不影响结算
                }
            }

            // The settled state is posted whether or not any roll succeeded.
            dungeonState.value = state.copy(
                lastMessage = "结算完毕：灵石、修为、悟性和物品均已写入角色与背包。"
            )
            // This is posted last, so an encounter message replaces any recipe or fragment message
            // from this settlement.
            if (merchantEncounter != null) {
                recipeDiscoveryMessage.value = merchantEncounter
            }
        }
    }

    fun resetDungeon() {
        // This builds a fresh state carrying the effective daily limit and the in-memory use
        // count.
        dungeonState.value = DungeonState(dailyLimit = getEffectiveLimit(), usedToday = dailyUseCount)
        loadDungeonNodes()
    }

    fun clearRecipeDiscoveryMessage() {
        recipeDiscoveryMessage.value = null
    }

    fun getDungeonAdUsedToday(): Int {
        // The key is per device-local day, so the count starts at 0 under a new key each day.
        // Locale.US keeps the digits ASCII.
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        return adPrefs.getInt("dungeon_ad_$today", 0)
    }

    /**
     * The result is floored at 0, so 3 used against a max of 2 gives 0 rather than -1.
     */
    fun getDungeonAdRemaining(): Int = (DUNGEON_AD_MAX - getDungeonAdUsedToday()).coerceAtLeast(0)

    /**
     * This is initialized during construction, before any method can read it, even though it is
     * declared after them.
     */
    private val adPrefs = application.getSharedPreferences("rewarded_ad", Context.MODE_PRIVATE)
}
