/*
 * Backs the task screen of an offline cultivation game. It builds daily tasks, weekly tasks,
 * achievements and five activity-chest tiers from counters in OfflineProgress, from ranking data
 * and from flags in SharedPreferences, and publishes them through LiveData. Claim flags are stored
 * under date-based or week-based keys, so they reset when the day or week changes. refreshActivity
 * sums over whichever task lists are already loaded, so loading tasks before activity or
 * achievements gives correct totals. Every reward is granted through grantReward, which runs under
 * a mutex and updates the active cultivator with a single save.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.bravalin.insaitjoyball.zhutian.config.OfflineBalance
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.preset.MaterialPool
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 任务ViewModel
 */
class TaskViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Store for task claim flags, activity-chest flags and the set of achievement ids already
     * announced; the per-period keys come from claimKey and activityKey.
     */
    private val prefs: SharedPreferences = application.getSharedPreferences("offline_tasks", Context.MODE_PRIVATE)
    /**
     * Source of the daily and weekly action counters that drive task progress; grantReward also
     * writes the fate_shards total here.
     */
    private val progress = OfflineProgress(application)
    /**
     * Both repositories are assigned in init below, from one shared database instance.
     */
    private val cultivatorRepository: CultivatorRepository
    private val inventoryRepository: InventoryRepository

    private val _dailyTasks = MutableLiveData<List<TaskItem>>(emptyList())
    val dailyTasks: LiveData<List<TaskItem>> = _dailyTasks

    private val _weeklyTasks = MutableLiveData<List<TaskItem>>(emptyList())
    val weeklyTasks: LiveData<List<TaskItem>> = _weeklyTasks

    private val _achievements = MutableLiveData<List<Achievement>>(emptyList())
    val achievements: LiveData<List<Achievement>> = _achievements

    /**
     * Stays null until refreshActivity first runs; until then claimActivityReward returns without
     * any message.
     */
    private val _activityStatus = MutableLiveData<ActivityStatus?>(null)
    val activityStatus: LiveData<ActivityStatus?> = _activityStatus

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _message = MutableLiveData<String?>(null)
    val message: LiveData<String?> = _message

    /**
     * grantReward reads the cultivator, adds to it and saves it back; the lock keeps two
     * overlapping claims from saving from the same snapshot and losing one reward.
     */
    private val rewardMutex = Mutex()

    init {
        val db = AppDatabase.getInstance(application)
        cultivatorRepository = CultivatorRepository(db.cultivatorDao())
        inventoryRepository = InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db)
    }

    /**
     * 加载每日任务
     */
    fun loadDailyTasks() {
        // Set before the coroutine starts, so observers see loading at once; setValue inside the
        // coroutine relies on viewModelScope running on the main dispatcher.
        _isLoading.value = true
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            _dailyTasks.value = generateDailyTasks(cultivator)
            // Runs after the list is replaced, because refreshActivity sums completed tasks from
            // the current lists; weekly tasks add nothing until loadWeeklyTasks has run.
            refreshActivity()
            _isLoading.value = false
        }
    }

    /**
     * 加载每周任务
     */
    fun loadWeeklyTasks() {
        _isLoading.value = true
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            _weeklyTasks.value = generateWeeklyTasks(cultivator)
            refreshActivity()
            _isLoading.value = false
        }
    }

    /**
     * 加载成就
     */
    fun loadAchievements() {
        _isLoading.value = true
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            // The achievement of reaching 80 activity reads _activityStatus, so it reports 0
            // activity unless tasks and activity were loaded first.
            val achievements = generateAchievements(cultivator)
            // Records newly unlocked ids and may post a message before the list itself is
            // published.
            notifyNewAchievements(achievements)
            _achievements.value = achievements
            _isLoading.value = false
        }
    }

    /**
     * 领取奖励
     */
    fun claimReward(taskId: String) {
        val daily = _dailyTasks.value.orEmpty()
        val weekly = _weeklyTasks.value.orEmpty()
        // Looks in both lists because the id alone decides which one holds it; an unknown id
        // returns without a message.
        val task = (daily + weekly).firstOrNull { it.id == taskId } ?: return
        if (task.claimed) {
            _message.value = "该奖励已经领取。"
            return
        }
        // task() clamps progress to maxProgress, so equality is the completed state.
        if (task.progress < task.maxProgress) {
            _message.value = "任务尚未完成。"
            return
        }
        // The flag is written and both lists are marked claimed before the reward coroutine runs,
        // so a repeated tap hits the claimed check above.
        prefs.edit().putBoolean(claimKey(task.id), true).apply()
        _dailyTasks.value = daily.map { if (it.id == taskId) it.copy(claimed = true) else it }
        _weeklyTasks.value = weekly.map { if (it.id == taskId) it.copy(claimed = true) else it }
        viewModelScope.launch {
            grantReward(
                mapOf(
                    "spiritStones" to task.rewardStones,
                    "cultivationExp" to task.rewardExp
                )
            )
            // Only ids with the daily_ prefix are reported to OfflineProgress as completed daily
            // tasks.
            if (task.id.startsWith("daily_")) {
                progress.recordDailyTaskCompletion(task.id)
            }
            refreshActivity()
            _message.value = "领取成功！${task.reward}"
        }
    }

    /**
     * 加载日课活跃度
     */
    fun loadActivityStatus() {
        viewModelScope.launch {
            refreshActivity()
        }
    }

    /**
     * 领取活跃度宝箱
     */
    fun claimActivityReward(tier: Int) {
        val status = _activityStatus.value ?: return
        // tier is an index into the five tiers (0 for threshold 20 up to 4 for 100); an index out
        // of range returns silently.
        val activityTier = status.tiers.getOrNull(tier) ?: return
        if (activityTier.claimed) {
            _message.value = "该活跃宝箱已经领取。"
            return
        }
        if (status.current < activityTier.threshold) {
            _message.value = "活跃度不足。"
            return
        }
        // The key holds today's date and the threshold, so each chest can be claimed once per day.
        prefs.edit().putBoolean(activityKey(activityTier.threshold), true).apply()
        val tiers = status.tiers.mapIndexed { i, t -> if (i == tier) t.copy(claimed = true) else t }
        _activityStatus.value = status.copy(tiers = tiers)
        viewModelScope.launch {
            grantReward(buildActivityRewardMap(activityTier))
            refreshActivity()
            _message.value = "活跃宝箱领取成功！${activityTier.reward}"
        }
    }

    /**
     * 清除消息
     */
    fun clearMessage() {
        _message.value = null
    }

    /**
     * Fetches the active cultivator under the lock and grants nothing if there is none. Stones and
     * exp are summed in locals while items go straight to the inventory; unknown codes are
     * ignored. Example: {treasureBox:1, spiritStones:s} adds a random MYSTIC material (when the
     * pool has one), two boss essences and s + 1200 stones.
     */
    private suspend fun grantReward(reward: Map<String, Int>): Unit = rewardMutex.withLock {
        val cultivator = cultivatorRepository.getActiveCultivator() ?: return
        var spiritStones = 0
        var cultivationExp = 0
        reward.forEach { (code, amount) ->
            when (code) {
                "spiritStones" -> spiritStones += amount
                "cultivationExp" -> cultivationExp += amount
                "materialPack" -> {
                    // quantity is the number of packs; each pack's effect opens 3 materials.
                    inventoryRepository.addItem(
                        cultivator.id,
                        Item(
                            id = UUID.randomUUID().toString(),
                            name = "普通材料包",
                            type = ItemType.CONSUMABLE,
                            quantity = amount,
                            quality = Quality.SPIRIT,
                            description = "内含3个随机普通或灵品材料，打开获得",
                            consumableType = ConsumableType.MATERIAL_PACK,
                            effects = listOf(
                                EffectConfig(
                                    type = EffectType.OPEN_MATERIAL_PACK,
                                    params = mapOf("count" to 3)
                                )
                            )
                        )
                    )
                }
                "treasureBox" -> {
                    // This branch ignores amount: one box always gives one random MYSTIC material,
                    // when any exists, plus the fixed items and stones below.
                    val mysticMaterials = MaterialPool.allMaterials.filter { it.rank == Quality.MYSTIC }
                    if (mysticMaterials.isNotEmpty()) {
                        val material = mysticMaterials.random()
                        inventoryRepository.addItem(
                            cultivator.id,
                            Item(
                                name = material.name,
                                type = ItemType.MATERIAL,
                                quantity = 1,
                                quality = material.rank,
                                description = material.description,
                                element = material.element,
                                materialType = material.type
                            )
                        )
                    }
                    inventoryRepository.addItem(
                        cultivator.id,
                        Item(
                            name = "妖王精华",
                            type = ItemType.MATERIAL,
                            quantity = 2,
                            quality = Quality.MYSTIC,
                            description = "妖王之力凝聚的精华，可用于高阶炼器",
                            materialType = MaterialType.AUX
                        )
                    )
                    spiritStones += 1200
                }
                "fateShards" -> {
                    inventoryRepository.addItem(
                        cultivator.id,
                        Item(
                            name = "命格碎片",
                            type = ItemType.MATERIAL,
                            quantity = amount,
                            quality = Quality.TRUE,
                            description = "命格残片，集齐可重塑命格",
                            materialType = MaterialType.AUX
                        )
                    )
                    // The shards are counted in two places, as an inventory item and as a running
                    // total in OfflineProgress.
                    progress.putLong("fate_shards", progress.getLong("fate_shards") + amount)
                }
                "bossEssence" -> {
                    inventoryRepository.addItem(
                        cultivator.id,
                        Item(
                            name = "妖王精华",
                            type = ItemType.MATERIAL,
                            quantity = amount,
                            quality = Quality.MYSTIC,
                            description = "妖王之力凝聚的精华，可用于高阶炼器",
                            materialType = MaterialType.AUX
                        )
                    )
                }
            }
        }
        // A single save from the snapshot read at the start; exp is capped at expCap, so any
        // excess is lost. Example: exp 950, cap 1000, reward 200 gives 1000.
        cultivatorRepository.saveCultivator(
            cultivator.copy(
                spiritStones = cultivator.spiritStones + spiritStones,
                cultivationProgress = cultivator.cultivationProgress.copy(
                    cultivationExp = (cultivator.cultivationProgress.cultivationExp + cultivationExp)
                        .coerceAtMost(cultivator.cultivationProgress.expCap)
                )
            )
        )
    }

    /**
     * Tiers built by refreshActivity always carry a non-empty item map; the stones-and-exp
     * fallback covers a tier that has none.
     */
    private fun buildActivityRewardMap(tier: ActivityTier): Map<String, Int> {
        return if (tier.rewardItems.isNotEmpty()) {
            tier.rewardItems
        } else {
            mapOf("spiritStones" to tier.rewardStones, "cultivationExp" to tier.rewardExp)
        }
    }

    /**
     * Activity is the sum of the activity values of completed tasks, whether claimed or not, plus
     * the ranking bonus, capped at 100. Example: cultivate (10) and boss (15) completed with no
     * bonus gives 25, enough for the 20 chest only.
     */
    private fun refreshActivity() {
        val allTasks = _dailyTasks.value.orEmpty() + _weeklyTasks.value.orEmpty()
        val current = allTasks
            .filter { it.progress >= it.maxProgress }
            .sumOf { it.activity } + rankingActivityBonus()
        val coercedCurrent = current.coerceAtMost(100)
        // Stones and exp for each threshold come from OfflineBalance; each claimed flag is read
        // from today's key, so it is rebuilt correctly after a restart.
        val tiers = listOf(20, 40, 60, 80, 100).map { activityThreshold ->
            val (stones, exp) = OfflineBalance.activityTierReward(activityThreshold)
            // Each label matches its item map, which grantReward later interprets; 100, the last
            // threshold, falls to else and gets the treasure box.
            val (label, items: Map<String, Int>) = when (activityThreshold) {
                20 -> "灵石 x$stones，修为 x$exp" to mapOf("spiritStones" to stones, "cultivationExp" to exp)
                40 -> "普通材料包 x1，灵石 x$stones" to mapOf("materialPack" to 1, "spiritStones" to stones)
                60 -> "妖王精华 x1，灵石 x$stones" to mapOf("bossEssence" to 1, "spiritStones" to stones)
                80 -> "命格碎片 x2，灵石 x$stones" to mapOf("fateShards" to 2, "spiritStones" to stones)
                else -> "日课大宝箱x1，灵石 x$stones" to mapOf("treasureBox" to 1, "spiritStones" to stones)
            }
            ActivityTier(
                activityThreshold,
                label,
                prefs.getBoolean(activityKey(activityThreshold), false),
                stones,
                exp,
                items
            )
        }
        // max is always 100, equal to the highest threshold.
        _activityStatus.value = ActivityStatus(coercedCurrent, 100, tiers)
    }

    private fun generateDailyTasks(cultivator: Cultivator?): List<TaskItem> {
        // Integer percentage of progress towards the next level. Example: 600 of 1000 gives 60,
        // which completes daily_growth; no cultivator or a zero requirement gives 0.
        val progressPct = if (cultivator != null && cultivator.cultivationExpToNext > 0) {
            cultivator.cultivationExp * 100 / cultivator.cultivationExpToNext
        } else {
            0L
        }
        // Without a cultivator, rewards are scaled as for LIAN_QI.
        val realm = cultivator?.realm ?: RealmType.LIAN_QI
        val order = realm.order
        return buildList {
            add(task("daily_cultivate", "闭关修炼 1 次，稳定推进修为", progress.getDaily("cultivate_sessions"), 1, realm, weight = 2, activity = 10))
            add(task("daily_dungeon", "完成秘境探索 2 次，收集炼器炼丹材料", progress.getDaily("dungeon_runs"), 2, realm, weight = 4, activity = 10))
            add(task("daily_boss", "讨伐每日妖王 3 次，验证今日战力", bossAttemptsToday(), 3, realm, weight = 5, activity = 15))
            add(task("daily_market", "完成坊市交易或回收 1 次，补齐养成缺口", progress.getDaily("market_trades"), 1, realm, weight = 2, activity = 5))
            // The realm order gates extra tasks: 0 adds crafting, 1 or more also adds duel, tower
            // and sect tasks.
            if (order >= 0) {
                add(task("daily_craft", "炼器或炼丹 1 次，提升炼造技艺", progress.getDaily("craft_sessions"), 1, realm, weight = 3, activity = 10))
            }
            if (order >= 1) {
                add(task("daily_pk", "参与斗法 2 次，磨砺战斗技巧", progress.getDaily("pk_battles"), 2, realm, weight = 4, activity = 10))
                add(task("daily_tower", "挑战镇妖塔 2 层，攀登更高层数", progress.getDaily("tower_floors"), 2, realm, weight = 4, activity = 10))
                add(task("daily_sect", "完成宗门贡献 1 次，沉淀长期经营", progress.getDaily("sect_contribute_actions"), 1, realm, weight = 3, activity = 10))
            }
            add(task("daily_draw", "天命抽取或命格重塑 1 次，探索天命", progress.getDaily("fate_actions"), 1, realm, weight = 2, activity = 5))
            add(task("daily_growth", "当前境界修为推进至60%", if (progressPct >= 60) 1 else 0, 1, realm, weight = 5, activity = 15))
        }
    }

    private fun generateWeeklyTasks(cultivator: Cultivator?): List<TaskItem> {
        val realm = cultivator?.realm ?: RealmType.LIAN_QI
        // bestRanking returns Int.MAX_VALUE when no rank is stored, which falls outside 1..50 and
        // leaves the ranking task incomplete.
        val ranking = bestRanking()
        return listOf(
            weeklyTask("weekly_daily_tasks", "累计完成 25 项日课，形成一周修行节。", progress.getWeekly("daily_tasks_done"), 25, realm, weight = 1, activity = 20),
            weeklyTask("weekly_boss", "本周讨伐妖王 18 次，积累妖王精华", progress.getWeekly("boss_attempts"), 18, realm, weight = 3, activity = 20),
            weeklyTask("weekly_dungeon", "本周完成秘境 12 次，补齐炼器炼丹材料", progress.getWeekly("dungeon_runs"), 12, realm, weight = 2, activity = 20),
            weeklyTask("weekly_sect", "本周宗门贡献达到 3000，提升山门等。", progress.getWeekly("sect_contribution"), 3000, realm, weight = 4, activity = 20),
            weeklyTask("weekly_ranking", "本地榜单进入。50，获得追赶奖。", if (ranking in 1..50) 1 else 0, 1, realm, weight = 3, activity = 15),
            weeklyTask("weekly_drill", "完成宗门演武 1 次，领取周结算资。", progress.getWeekly("sect_drills"), 1, realm, weight = 5, activity = 15)
        )
    }

    /**
     * Achievements are recomputed from live state on each load; only the set of ids already
     * announced is stored.
     */
    private fun generateAchievements(cultivator: Cultivator?): List<Achievement> {
        val order = cultivator?.realm?.order ?: 0
        val stones = cultivator?.spiritStones ?: 0L
        // Reads today's boss damage from another store, keyed by the same yyyyMMdd date as
        // todayKey.
        val bossDamageToday = prefsLongFromOtherStore("offline_world_boss", "damage_${todayKey()}")
        return listOf(
            Achievement("a_create", "初入仙途", "创建角色，正式踏上修行路", cultivator != null, "入门"),
            Achievement("a_foundation", "筑基有成", "境界达到筑基或更高", order >= 1, "进阶"),
            Achievement("a_core", "金丹大道", "境界达到金丹或更高", order >= 2, "进阶"),
            Achievement("a_wealth", "小有积蓄", "当前灵石达到 3000", stones >= 3000L, "资源"),
            Achievement("a_boss", "斩妖留名", "今日对妖王造成任意伤害", bossDamageToday > 0L, "战斗"),
            Achievement("a_activity", "日课不辍", "今日活跃度达到 80", (_activityStatus.value?.current ?: 0) >= 80, "日课"),
            Achievement("a_map", "东岭有迹", "今日触发至少 2 次地图奇遇", progress.getDaily("map_events") >= 2, "探索"),
            Achievement("a_sect", "立宗开山", "本周宗门贡献达到 3000", progress.getWeekly("sect_contribution") >= 3000, "宗门"),
            Achievement("a_life", "惜命修士", "剩余寿元超过 80 年", (cultivator?.lifespan ?: 0) - (cultivator?.age ?: 0) >= 80, "成长"),
            Achievement("a_long", "独行问道", "进入纯单机修仙循环", true, "纪念")
        )
    }

    /**
     * Compares unlocked ids with the stored seen set, stores the union and announces up to three
     * new names joined with 、; nothing is announced again on later loads.
     */
    private fun notifyNewAchievements(achievements: List<Achievement>) {
        val unlocked = achievements.filter(Achievement::unlocked)
        if (unlocked.isEmpty()) return
        val seen = prefs.getStringSet("seen_achievements", emptySet()).orEmpty()
        val newItems = unlocked.filter { it.id !in seen }
        if (newItems.isEmpty()) {
            val changed = seen + unlocked.map { it.id }
            if (changed.size != seen.size) {
                prefs.edit().putStringSet("seen_achievements", changed).apply()
            }
            return
        }
        prefs.edit().putStringSet("seen_achievements", seen + newItems.map { it.id }).apply()
        _message.value = "新成就解锁：${newItems.take(3).joinToString("、") { it.name }}"
    }

    /**
     * Progress is clamped into 0..maxProgress; the reward comes from the realm and weight, and the
     * claim flag from today's key.
     */
    private fun task(
        id: String,
        description: String,
        progress: Int,
        maxProgress: Int,
        realm: RealmType,
        weight: Int,
        activity: Int
    ): TaskItem {
        val (stones, exp) = OfflineBalance.dailyTaskReward(realm, weight)
        return TaskItem(
            id = id,
            description = description,
            progress = progress.coerceIn(0, maxProgress),
            maxProgress = maxProgress,
            reward = "灵石 x$stones，修为 x$exp",
            claimed = prefs.getBoolean(claimKey(id), false),
            rewardStones = stones,
            rewardExp = exp,
            activity = activity
        )
    }

    /**
     * Same as task() but uses weekly reward scaling; its weekly_ ids make claimKey use the week
     * key.
     */
    private fun weeklyTask(
        id: String,
        description: String,
        progress: Int,
        maxProgress: Int,
        realm: RealmType,
        weight: Int,
        activity: Int
    ): TaskItem {
        val (stones, exp) = OfflineBalance.weeklyTaskReward(realm, weight)
        return TaskItem(
            id = id,
            description = description,
            progress = progress.coerceIn(0, maxProgress),
            maxProgress = maxProgress,
            reward = "灵石 x$stones，修为 x$exp",
            claimed = prefs.getBoolean(claimKey(id), false),
            rewardStones = stones,
            rewardExp = exp,
            activity = activity
        )
    }

    /**
     * The id prefix sets the reset period: weekly_ ids are keyed by year and week, all others by
     * the calendar date.
     */
    private fun claimKey(id: String) = if (id.startsWith("weekly_")) "claim_${weekKey()}_$id" else "claim_${todayKey()}_$id"
    private fun activityKey(threshold: Int) = "activity_${todayKey()}_$threshold"
    /**
     * Local date as yyyyMMdd; Locale.US keeps the digits ASCII so keys stay the same in every
     * locale.
     */
    private fun todayKey() = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
    /**
     * WEEK_OF_YEAR can belong to the next or previous year near New Year, so the year is adjusted
     * to match. Example: a late-December date in week 1 becomes next year's week 1; 1 January in
     * week 52 or 53 counts as the previous year. Week rules follow the default locale.
     */
    private fun weekKey(): String {
        val calendar = Calendar.getInstance()
        val week = calendar.get(Calendar.WEEK_OF_YEAR)
        val month = calendar.get(Calendar.MONTH)
        val year = calendar.get(Calendar.YEAR) + when {
            week == 1 && month == Calendar.DECEMBER -> 1
            week >= 52 && month == Calendar.JANUARY -> -1
            else -> 0
        }
        return "$year-$week"
    }

    private fun bossAttemptsToday(): Int {
        return progress.getDaily("boss_attempts")
    }

    private fun weeklyBossAttempts(): Int {
        return progress.getWeekly("boss_attempts")
    }

    private fun completedDailyCount(): Int {
        return _dailyTasks.value.orEmpty().count { it.progress >= it.maxProgress }
    }

    /**
     * Reads a long value from another preferences file; if the key was stored as an Int, getLong
     * throws ClassCastException and the value is read again with getInt.
     */
    private fun prefsLongFromOtherStore(store: String, key: String): Long {
        val otherPrefs = getApplication<Application>().getSharedPreferences(store, Context.MODE_PRIVATE)
        return try {
            otherPrefs.getLong(key, 0L)
        } catch (e: ClassCastException) {
            otherPrefs.getInt(key, 0).toLong()
        }
    }

    /**
     * The best rank is the smallest of the four stored ranks; Int.MAX_VALUE marks a missing key
     * and is dropped. Example: ranks 30 and 12 give 12; none stored gives Int.MAX_VALUE.
     */
    private fun bestRanking(): Int {
        val rankingPrefs = getApplication<Application>().getSharedPreferences("offline_ranking", Context.MODE_PRIVATE)
        return listOf("rank_TIANJIAO", "rank_DOUFA", "rank_YAOWANG", "rank_ZONGMEN")
            .mapNotNull { key -> rankingPrefs.getInt(key, Int.MAX_VALUE).takeIf { it != Int.MAX_VALUE } }
            .minOrNull() ?: Int.MAX_VALUE
    }

    private fun rankingActivityBonus(): Int {
        return OfflineBalance.rankingActivityBonus(bestRanking())
    }

    /**
     * 发放任务翻倍奖励（每日限2次）
     * 今日次数用尽时返回 false
     */
    fun taskDoubleByAd(): Boolean {
        // The limit is checked here, but the day's count is increased below, synchronously, before
        // the bonus coroutine finishes, and even when no active cultivator exists. Example: 5000
        // stones gives a bonus of 600.
        val usedToday = getTaskDoubleAdUsedToday()
        if (usedToday >= 2) return false

        // 发放额外灵石奖励
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator() ?: return@launch
            val bonus = (cultivator.spiritStones / 10 + 100)  // 当前灵石的10%再加100
            cultivatorRepository.addSpiritStones(cultivator.id, bonus)
            _message.value = "仙缘翻倍：额外获得${bonus}灵石"
        }

        // 记录今日使用次数
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        // The count is read again and stored under today's date key, so it starts again from 0
        // each day.
        adPrefs.edit().putInt("task_double_ad_$today", getTaskDoubleAdUsedToday() + 1).apply()
        return true
    }

    /**
     * 获取今日已使用的任务翻倍广告次数
     */
    fun getTaskDoubleAdUsedToday(): Int {
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        return adPrefs.getInt("task_double_ad_$today", 0)
    }

    /**
     * 获取今日剩余可用的任务翻倍广告次数
     */
    fun getTaskDoubleAdRemaining(): Int = (2 - getTaskDoubleAdUsedToday()).coerceAtLeast(0)

    /**
     * Declared after the methods that use it, but property initializers run during construction,
     * so it is set before any of those methods can be called.
     */
    private val adPrefs: SharedPreferences = application.getSharedPreferences("ad_progress", Context.MODE_PRIVATE)

    /**
     * 任务项
     */
    data class TaskItem(
        val id: String,
        val description: String,
        val progress: Int,
        val maxProgress: Int,
        val reward: String,
        val claimed: Boolean,
        val rewardStones: Int = 0,
        val rewardExp: Int = 0,
        val activity: Int = 0
    )

    /**
     * 成就
     */
    data class Achievement(
        val id: String,
        val name: String,
        val description: String,
        val unlocked: Boolean,
        val icon: String
    )

    /**
     * current is the activity from refreshActivity, capped at 100; tiers holds the five chests in
     * ascending threshold order.
     */
    data class ActivityStatus(
        val current: Int,
        val max: Int,
        val tiers: List<ActivityTier>
    )

    /**
     * threshold is both the activity needed and part of the daily claim key; rewardItems holds the
     * reward codes that grantReward understands.
     */
    data class ActivityTier(
        val threshold: Int,
        val reward: String,
        val claimed: Boolean,
        val rewardStones: Int = 0,
        val rewardExp: Int = 0,
        val rewardItems: Map<String, Int> = emptyMap()
    )
}
