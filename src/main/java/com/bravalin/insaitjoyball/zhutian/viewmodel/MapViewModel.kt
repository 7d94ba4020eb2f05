/*
 * Drives the map screen. It works out which map nodes the active cultivator can see from the
 * play-day counter and their realm, keeps a set of explored node ids, and runs random node events.
 * Each event pays spirit stones, cultivation exp and a material item, and may also grant a recipe
 * or a formation fragment. Events are capped at 15 per day through a daily counter in
 * OfflineProgress plus an in-memory count of events still running, and ad views can lower that
 * counter. Results reach the screen only through MutableLiveData fields, which are written on the
 * main thread.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.bravalin.insaitjoyball.zhutian.config.OfflineBalance
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.RecipeDiscoveryRepository
import com.bravalin.insaitjoyball.zhutian.engine.resource.MapData
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import com.bravalin.insaitjoyball.zhutian.progress.UnlockRules

import kotlinx.coroutines.launch

import kotlin.random.Random

/**
 * Every collaborator is built from the same Application: two repositories share the singleton
 * database, while progress counters, ad usage and explore state sit in separate stores.
 */
class MapViewModel(application: Application) : AndroidViewModel(application) {
    private val cultivatorRepository = CultivatorRepository(AppDatabase.getInstance(application).cultivatorDao())
    /**
     * Takes both DAOs and the database itself, so item grants can reach cultivator and inventory
     * tables through one repository.
     */
    private val inventoryRepository = InventoryRepository(AppDatabase.getInstance(application).inventoryDao(), AppDatabase.getInstance(application).cultivatorDao(), AppDatabase.getInstance(application))
    private val progress = OfflineProgress(application)
    /**
     * Holds one integer per calendar day, under keys of the form "map_ad_<yyyyMMdd>", counting ad
     * refills used that day.
     */
    private val adPrefs = application.getSharedPreferences("ad_progress", android.content.Context.MODE_PRIVATE)
    private val recipeDiscovery = RecipeDiscoveryRepository(application)
    private val unlockRules = UnlockRules(application)

    val mapNodes = MutableLiveData<List<MapData.MapNode>>(emptyList())
    /**
     * The same LiveData object as mapNodes under a second name, so observers of either see the
     * same updates.
     */
    val nodes: MutableLiveData<List<MapData.MapNode>> = mapNodes
    val selectedNode = MutableLiveData<MapData.MapNode?>(null)
    val message = MutableLiveData<String?>(null)
    /**
     * Kept apart from message so that recipe and formation-fragment news can be shown on its own;
     * a later write in one event replaces an earlier one.
     */
    val recipeDiscoveryMessage = MutableLiveData<String?>(null)

    fun clearMessage() { message.value = null }

    /**
     * Async version of loadMap that looks up the active cultivator itself. It also refreshes
     * explore progress, but unlike loadMap it leaves selectedNode unchanged when a cultivator is
     * found.
     */
    fun loadActiveMap() {
        viewModelScope.launch {
            val c = cultivatorRepository.getActiveCultivator()
            if (c == null) {
                mapNodes.value = emptyList()
                selectedNode.value = null
                message.value = "未找到活跃角色"
                return@launch
            }
            // The day index is stored as a Long and defaults to 1 when missing, which gives the
            // smallest unlock tier.
            val day = progress.getLong("play_day_index", 1L).toInt()
            val nodes = getAvailableNodes(day, c.realm)
            mapNodes.value = nodes
            // Gets the fresh list directly instead of reading mapNodes, so the total matches the
            // nodes just published.
            loadExploreProgress(nodes)
            message.value = null
        }
    }

    // ========== 地图探索进度 ==========
    private val explorePrefs = application.getSharedPreferences("map_explore", android.content.Context.MODE_PRIVATE)
    val exploredNodes = MutableLiveData<Set<String>>(emptySet())
    /**
     * First is the number of stored visited ids and second is the size of the current node list;
     * both start at 0 before any load.
     */
    val exploreProgress = MutableLiveData<Pair<Int, Int>>(0 to 0) // explored to total

    /**
     * The explored count is the size of the whole stored set and is not intersected with
     * availableNodes.
     */
    private fun loadExploreProgress(availableNodes: List<MapData.MapNode>) {
        val explored = explorePrefs.getStringSet("visited_nodes", emptySet()) ?: emptySet()
        exploredNodes.value = explored
        exploreProgress.value = explored.size to availableNodes.size
    }

    private fun markNodeExplored(nodeId: String) {
        // Copies into a new mutable set before adding, because the set returned by
        // SharedPreferences must not be modified in place. Adding an id that is already present
        // leaves the count unchanged.
        val explored = explorePrefs.getStringSet("visited_nodes", emptySet())?.toMutableSet() ?: mutableSetOf()
        explored.add(nodeId)
        explorePrefs.edit().putStringSet("visited_nodes", explored).apply()
        exploredNodes.value = explored
        // Total comes from the last published node list and falls back to 0 if it is null.
        val total = mapNodes.value?.size ?: 0
        exploreProgress.value = explored.size to total
    }

    /**
     * Synchronous variant for a caller that already knows the realm. It clears the selection and
     * does not touch explore progress. It sets LiveData values directly, so it must be called on
     * the main thread.
     */
    fun loadMap(cultivatorRealm: RealmType) {
        val day = progress.getLong("play_day_index", 1L).toInt()
        val nodes = getAvailableNodes(day, cultivatorRealm)
        mapNodes.value = nodes
        selectedNode.value = null
    }

    fun selectNode(nodeId: String) {
        val node = MapData.getNode(nodeId)
        selectedNode.value = node
    }

    fun travelToNode(nodeId: String) {
        selectNode(nodeId) // Travelling only selects the node
    }

    /**
     * Unlocks come in tiers by day: day 1 or lower gives node_1–8, day 2 gives 1–9, days 3–4 give
     * 1–11, days 5–6 give 1–14, days 7–9 give 1–17, and day 10 onward gives 1–20. For example, day
     * 6 unlocks node_1 through node_14. Those nodes are then kept only if their realm requirement
     * is at or below the given realm.
     */
    fun getAvailableNodes(playDayIndex: Int, realm: RealmType): List<MapData.MapNode> {
        // Progressive world unlock
        val unlockedIds = when {
            playDayIndex >= 10 -> (1..20).map { "node_$it" }
            playDayIndex >= 7 -> (1..17).map { "node_$it" }
            playDayIndex >= 5 -> (1..14).map { "node_$it" }
            playDayIndex >= 3 -> (1..11).map { "node_$it" }
            playDayIndex >= 2 -> (1..9).map { "node_$it" }
            else -> (1..8).map { "node_$it" } // Day 1
        }.toSet()
        // The result keeps MapData.nodes order. Nodes whose ids fall outside the node_N range of
        // the tier never appear.
        return MapData.nodes.filter { node ->
            node.id in unlockedIds && node.realmRequirement.order <= realm.order
        }
    }

    // Events started but not yet counted, read and written on the main thread only.
    private var pendingEvents = 0

    /**
     * Runs one event at a node. The pending count goes up synchronously before the coroutine
     * starts, so rapid repeated taps see each other against the cap. For example, 13 finished plus
     * 2 running gives 15, so a third call is refused.
     */
    fun triggerLocalEvent(nodeId: String) {
        // The cap also counts events still running, and the count only rises at the end of a
        // successful event. A call that finds no cultivator uses no quota.
        if (progress.getDaily("map_events") + pendingEvents >= 15) {
            message.value = "今日奇遇次数已用完（15次/日），明日再来。"
            return
        }

        pendingEvents++
        viewModelScope.launch {
            val c = cultivatorRepository.getActiveCultivator()
            if (c == null) {
                pendingEvents--
                message.value = "未找到角色。"
                return@launch
            }
            // An unknown id leaves node null. The event type is then drawn uniformly from all
            // types and the tag bonus stays 1.0.
            val node = MapData.nodes.find { it.id == nodeId }

            // ========== 节点个性化随机事件 ==========
            val eventType = selectEventForNode(node)

            // 基础奖励使用 OfflineBalance
            val seed = Math.abs((nodeId + System.currentTimeMillis()).hashCode())
            // Stones and exp use the same seed, built from the node id and the current time, so
            // two calls at the same node in different milliseconds usually roll differently.
            val baseStones = OfflineBalance.mapEventStones(c.realm, seed)
            val baseExp = OfflineBalance.mapEventExp(c.realm, seed)
            // The reward name doubles as the item name and the text shown in the message. Kotlin's
            // random() throws if a type's rewards list is empty.
            val eventName = eventType.rewards.random()

            // 节点标签加成
            val tagBonus = when {
                // The first matching tag wins in the order listed, so a node tagged both "boss"
                // and "ultimate" gets 2.0, not 2.5.
                node?.tags?.contains("boss") == true -> 2.0
                node?.tags?.contains("market") == true -> 1.5
                node?.tags?.contains("ultimate") == true -> 2.5
                node?.tags?.contains("ancient") == true -> 1.3
                node?.tags?.contains("danger") == true -> 1.4
                else -> 1.0
            }
            // Truncates toward zero. For example, 25 base stones at a 1.5 bonus give 37.5, which
            // becomes 37.
            val gainedStones = (baseStones * tagBonus).toLong()
            val gainedExp = (baseExp * tagBonus).toLong()

            val content = when (eventType) {
                MapEventType.HERB -> "你在灵草丛中发现了一$eventName"
                MapEventType.ORE -> "你在矿脉中开采到$eventName"
                MapEventType.RUIN -> "你在遗迹中寻获了$eventName"
                MapEventType.DEMON -> "你斩除妖气，获得$eventName"
                MapEventType.TRADE -> "你与商旅交易，获得了$eventName"
                MapEventType.HERMIT -> "你与散修交流，获得了$eventName"
                MapEventType.SPRING -> "你发现一处灵泉，汲取$eventName"
                MapEventType.ALCHEMY -> "你偶遇废弃丹炉，从中获得$eventName"
                MapEventType.FORMATION -> "你误入古阵，破解后获得了$eventName"
                MapEventType.TREASURE -> "你发现隐秘宝库，获得$eventName"
                MapEventType.METEOR -> "天降异象，你拾取了$eventName"
                MapEventType.ILLUSION -> "你闯过幻境考验，获得了$eventName"
                MapEventType.GRAVE -> "你探索古墓，获得$eventName"
                MapEventType.TRIAL -> "你通过试炼，获得了$eventName"
            }

            // Stones grow without a limit, but exp is clamped to expCap. For example, 950 exp plus
            // 100 gained with a cap of 1000 stores 1000.
            val updated = c.copy(
                spiritStones = c.spiritStones + gainedStones,
                cultivationProgress = c.cultivationProgress.copy(
                    cultivationExp = minOf(c.cultivationProgress.cultivationExp + gainedExp, c.cultivationProgress.expCap)
                )
            )
            cultivatorRepository.saveCultivator(updated)
            // The granted item is MYSTIC only at a bonus of 2.0 or more, which means boss- or
            // ultimate-tagged nodes. Every other node gives SPIRIT.
            inventoryRepository.addItem(
                c.id,
                Item(
                    name = eventName,
                    type = ItemType.MATERIAL,
                    quality = if (tagBonus >= 2.0) Quality.MYSTIC else Quality.SPIRIT,
                    description = "地图奇遇获得${eventType.label}。",
                    materialType = when (eventType) {
                        MapEventType.HERB -> com.bravalin.insaitjoyball.zhutian.data.model.MaterialType.HERB
                        MapEventType.ORE -> com.bravalin.insaitjoyball.zhutian.data.model.MaterialType.ORE
                        MapEventType.RUIN -> com.bravalin.insaitjoyball.zhutian.data.model.MaterialType.TCDB
                        MapEventType.DEMON -> com.bravalin.insaitjoyball.zhutian.data.model.MaterialType.MONSTER
                        MapEventType.TRADE -> com.bravalin.insaitjoyball.zhutian.data.model.MaterialType.TCDB
                        MapEventType.HERMIT -> com.bravalin.insaitjoyball.zhutian.data.model.MaterialType.AUX
                        MapEventType.SPRING -> com.bravalin.insaitjoyball.zhutian.data.model.MaterialType.HERB
                        MapEventType.ALCHEMY -> com.bravalin.insaitjoyball.zhutian.data.model.MaterialType.AUX
                        MapEventType.FORMATION -> com.bravalin.insaitjoyball.zhutian.data.model.MaterialType.AUX
                        MapEventType.TREASURE -> com.bravalin.insaitjoyball.zhutian.data.model.MaterialType.TCDB
                        MapEventType.METEOR -> com.bravalin.insaitjoyball.zhutian.data.model.MaterialType.ORE
                        MapEventType.ILLUSION -> com.bravalin.insaitjoyball.zhutian.data.model.MaterialType.TCDB
                        MapEventType.GRAVE -> com.bravalin.insaitjoyball.zhutian.data.model.MaterialType.TCDB
                        MapEventType.TRIAL -> com.bravalin.insaitjoyball.zhutian.data.model.MaterialType.AUX
                    }
                )
            )
            // Moves this event from the pending count into the daily counter, so the sum that the
            // cap checks stays the same once the event is done.
            progress.incrementDaily("map_events")
            pendingEvents--
            progress.incrementWeekly("map_events")
            // Refreshes the observable remaining count. That count is based on the daily counter
            // alone, without pending events.
            eventsLeft.value = remainingEvents
            // ========== 任务系统：记录地图奇遇任务事件 ==========
            com.bravalin.insaitjoyball.zhutian.ui.screen.QuestViewModel.reportProgress(getApplication(), "exploration", 1)
            // ========== 记录节点已探索 ==========
            markNodeExplored(nodeId)

            // 丹方/器方发现 - 30%概率
            if (Random.nextDouble() < 0.3) {
                // Recipe discovery happens 30% of the time, split evenly between pill and artifact
                // (15% each), and uses the cultivator's unlock stage order.
                val stage = unlockRules.currentStage(c).order
                val recipeType = if (Random.nextBoolean()) "pill" else "artifact"
                if (recipeType == "pill") {
                    // A null result means nothing new was found, and no message is set.
                    val recipeName = recipeDiscovery.discoverRandomPillRecipe(stage)
                    if (recipeName != null) {
                        // The returned string is looked up as a catalog id. If no entry matches,
                        // the raw id is shown.
                        val pill = SinglePlayerContentCatalog.pills.find { it.id == recipeName }
                        recipeDiscoveryMessage.value = "发现丹方：${pill?.name ?: recipeName}！"
                    }
                } else {
                    val recipeName = recipeDiscovery.discoverRandomArtifactRecipe(stage)
                    if (recipeName != null) {
                        val artifact = SinglePlayerContentCatalog.artifacts.find { it.id == recipeName }
                        recipeDiscoveryMessage.value = "发现器方：${artifact?.name ?: recipeName}！"
                    }
                }
            }

            // ========== 阵法遗迹：特殊节点额外掉落阵法残页 ==========
            val formationDropChance = when (eventType) {
                // Rolled on its own after the recipe roll, so one event can give both. In that
                // case the fragment text replaces the recipe text in recipeDiscoveryMessage.
                MapEventType.FORMATION -> 0.6  // 60%掉落
                MapEventType.GRAVE -> 0.3      // 30%掉落
                MapEventType.TRIAL -> 0.25     // 25%掉落
                MapEventType.RUIN -> 0.35      // 35%掉落
                else -> 0.1
            }
            // Only formations whose required realm is at or below the cultivator's realm can drop.
            // If none qualify, nothing is given even when the roll succeeds.
            if (Random.nextDouble() < formationDropChance) {
                // 只掉落当前境界可用的阵法残页
                val droppedFormations = com.bravalin.insaitjoyball.zhutian.engine.formation.FormationPool.allFormations
                    .filter { it.requiredRealm.order <= c.realm.order }
                if (droppedFormations.isNotEmpty()) {
                    val drop = droppedFormations.random()
                    // Fragments are stored as one JSON list under "formation_fragments". The whole
                    // list is read, changed and written back.
                    val prefs = getApplication<Application>().getSharedPreferences("formation_data", android.content.Context.MODE_PRIVATE)
                    val gson = com.bravalin.insaitjoyball.zhutian.util.JsonHelper.gson
                    // A missing string, a parse failure or a result that is not a MutableList all
                    // fall back to a new empty list.
                    val fragments = try {
                        gson.fromJson<List<com.bravalin.insaitjoyball.zhutian.ui.screen.FormationFragment>>(
                            prefs.getString("formation_fragments", null),
                            object : com.google.gson.reflect.TypeToken<List<com.bravalin.insaitjoyball.zhutian.ui.screen.FormationFragment>>() {}.type
                        ) as? MutableList<com.bravalin.insaitjoyball.zhutian.ui.screen.FormationFragment> ?: mutableListOf()
                    } catch (e: Exception) { mutableListOf() }
                    // A fragment already in the list only gains one to its count. Its needed
                    // amount stays as it was first set.
                    val existing = fragments.find { it.formationId == drop.id }
                    if (existing != null) {
                        val idx = fragments.indexOf(existing)
                        fragments[idx] = existing.copy(count = existing.count + 1)
                    } else {
                        // 新阵法残页按阵法ID前缀确定需要数量
                        val needed = when {
                            drop.id.startsWith("ju_ling") -> 3
                            drop.id.startsWith("hu_shan") -> 5
                            drop.id.startsWith("suo_ling") -> 5
                            drop.id.startsWith("liang_yi") -> 8
                            else -> 10
                        }
                        fragments.add(com.bravalin.insaitjoyball.zhutian.ui.screen.FormationFragment(drop.id, 1, needed))
                    }
                    prefs.edit().putString("formation_fragments", gson.toJson(fragments)).apply()
                    recipeDiscoveryMessage.value = "获得${drop.name}残卷+1"
                }
            }

            // The bonus is shown only above 1.0 and with one decimal place, for example "
            // (节点加成x1.5)".
            val bonusText = if (tagBonus > 1.0) " (节点加成x${String.format("%.1f", tagBonus)})" else ""
            message.value = "$content：灵石+$gainedStones，修为+$gainedExp，获得+$eventName$bonusText"
        }
    }

    /** 伪随机均衡 — 根据节点标签权重选择事件类型 */
    private fun selectEventForNode(node: MapData.MapNode?): MapEventType {
        // Every matching tag group adds three copies of a main event type and two of a side type,
        // and groups stack. Tags "herb" plus "water" give HERB 3+2 and SPRING 2+3, so each has a
        // 50% chance. A node whose tags match no group draws uniformly from all types.
        if (node == null) return MapEventType.entries.random()
        val tags = node.tags
        val weightedPool = mutableListOf<MapEventType>()
        // 基于节点标签添加权重条目
        if (tags.contains("herb") || tags.contains("nature")) { repeat(3) { weightedPool.add(MapEventType.HERB) }; repeat(2) { weightedPool.add(MapEventType.SPRING) } }
        if (tags.contains("ore") || tags.contains("mine")) { repeat(3) { weightedPool.add(MapEventType.ORE) }; repeat(2) { weightedPool.add(MapEventType.METEOR) } }
        if (tags.contains("ancient") || tags.contains("ruin")) { repeat(3) { weightedPool.add(MapEventType.RUIN) }; repeat(2) { weightedPool.add(MapEventType.GRAVE) } }
        if (tags.contains("danger") || tags.contains("monster") || tags.contains("boss") || tags.contains("demon")) { repeat(3) { weightedPool.add(MapEventType.DEMON) }; repeat(2) { weightedPool.add(MapEventType.TRIAL) } }
        if (tags.contains("water") || tags.contains("spring")) { repeat(3) { weightedPool.add(MapEventType.SPRING) }; repeat(2) { weightedPool.add(MapEventType.HERB) } }
        if (tags.contains("mystic") || tags.contains("formation")) { repeat(3) { weightedPool.add(MapEventType.FORMATION) }; repeat(2) { weightedPool.add(MapEventType.ILLUSION) } }
        if (tags.contains("market")) { repeat(3) { weightedPool.add(MapEventType.TRADE) }; repeat(2) { weightedPool.add(MapEventType.HERMIT) } }
        if (tags.contains("fog") || tags.contains("forest")) { repeat(2) { weightedPool.add(MapEventType.ILLUSION) }; repeat(2) { weightedPool.add(MapEventType.HERB) } }
        if (tags.contains("dragon") || tags.contains("ultimate")) { repeat(3) { weightedPool.add(MapEventType.TREASURE) }; repeat(2) { weightedPool.add(MapEventType.GRAVE) } }
        if (weightedPool.isEmpty()) weightedPool.addAll(MapEventType.entries)
        return weightedPool.random()
    }

    // 地图奇遇广告额度
    fun getMapAdUsedToday(): Int {
        // The key uses the device's local date, so the ad allowance resets at local midnight.
        val date = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        return adPrefs.getInt("map_ad_$date", 0)
    }
    /**
     * Two ad refills are allowed per day. The result never goes below 0.
     */
    fun getMapAdRemaining(): Int = (2 - getMapAdUsedToday()).coerceAtLeast(0)

    // 看广告刷新地图奇遇次数+2
    fun refillMapEventsByAd(): Boolean {
        // Each ad lowers the daily event count by 2 but never below 0. So 15 used becomes 13,
        // which frees two events, while 1 used becomes 0, which frees only one, and the ad still
        // counts as used. Pending events are not changed.
        if (getMapAdUsedToday() >= 2) return false
        val used = progress.getDaily("map_events")
        val newUsed = (used - 2).coerceAtLeast(0)
        progress.setDailyValue("map_events", newUsed)
        eventsLeft.value = remainingEvents
        val date = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        // Reads the day's ad count again and stores it plus one, under the same date key that
        // getMapAdUsedToday reads.
        adPrefs.edit().putInt("map_ad_$date", getMapAdUsedToday() + 1).apply()
        message.value = "仙缘降临！奇遇次数+2"
        return true
    }

    /**
     * Ignores pendingEvents. While events are still running it can show more than
     * triggerLocalEvent would accept.
     */
    val remainingEvents: Int get() = (15 - progress.getDaily("map_events")).coerceAtLeast(0)

    /** remainingEvents for the screen to observe; set again after each event and ad refill. */
    val eventsLeft = MutableLiveData(remainingEvents)
}
