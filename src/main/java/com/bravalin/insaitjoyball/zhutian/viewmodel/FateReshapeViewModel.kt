/*
 * Runs the fate reshape screen, holding its state in LiveData for the UI to observe. loadFates
 * reads the active cultivator, the divination cost for its realm and the saved current fate.
 * previewFate charges spirit stones and one 命格碎片 item and rolls a candidate fate into fatePreview.
 * commitFate then saves that fate and writes its bonus numbers to the offline_progress
 * preferences, or abandonFate throws it away. Day-keyed counters in SharedPreferences allow three
 * previews a day, and watching an ad can win some back up to twice a day. loadFates should run
 * first so that the cost and the current fate are set.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.config.OfflineBalance
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.launch

class FateReshapeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the saved "current_fate" id and one "tries_yyyyMMdd" counter of used previews for each
     * day.
     */
    private val prefs = application.getSharedPreferences("offline_fate_reshape", Context.MODE_PRIVATE)
    private val offlineProgress = OfflineProgress(application)
    private val cultivatorRepository = CultivatorRepository(
        AppDatabase.getInstance(application).cultivatorDao()
    )

    val fateList     = MutableLiveData<List<FateItem>>(emptyList())
    val fatePreview  = MutableLiveData<FatePreview?>(null)
    val showPreviewDialog = MutableLiveData(false)
    val spiritStones = MutableLiveData(0L)
    val message      = MutableLiveData<String?>(null)
    val divinationCost = MutableLiveData<Int>(OfflineBalance.fateReshapeCost(RealmType.LIAN_QI))
    val isLoading = MutableLiveData(false)
    /**
     * Starting status until loadFates runs: no preview, no fates yet, and three tries.
     */
    val reshapeStatus = MutableLiveData<ReshapeStatus>(ReshapeStatus(false, null, null, divinationCost.value ?: 500, 3))

    private val adPrefs = application.getSharedPreferences("ad_progress", Context.MODE_PRIVATE)

    /**
     * Reads a counter stored under a dated key, so each new day starts at zero ad refills.
     */
    fun getReshapeAdUsedToday(): Int {
        return adPrefs.getInt("reshape_ad_${dayKey()}", 0)
    }

    /**
     * Example: one ad used today gives 2 - 1 = 1 refill left; the floor keeps the result from
     * going negative.
     */
    fun getReshapeAdRemaining(): Int = (2 - getReshapeAdUsedToday()).coerceAtLeast(0)

    /**
     * Returns false after two refills today. Otherwise it takes two off today's used-tries count,
     * floored at zero, so 3 used becomes 1 and remainingTries then reports 2. It then counts the
     * ad and refreshes reshapeStatus.
     */
    fun refillReshapeByAd(): Boolean {
        if (getReshapeAdUsedToday() >= 2) return false
        val triesKey = "tries_${dayKey()}"
        val currentTries = prefs.getInt(triesKey, 0)
        // 看一次广告 = 把已用的次数减2
        val newUsed = (currentTries - 2).coerceAtLeast(0)
        prefs.edit().putInt(triesKey, newUsed).apply()
        adPrefs.edit().putInt("reshape_ad_${dayKey()}", getReshapeAdUsedToday() + 1).apply()
        loadReshapeStatus()
        return true
    }

    private val progressPrefs = application.getSharedPreferences("offline_progress", Context.MODE_PRIVATE)
    private val gossipPrefs = application.getSharedPreferences("world_chat", Context.MODE_PRIVATE)

    /**
     * These ids are what gets stored as current_fate and matched in applyFateBonuses. The numbers
     * written to preferences come from applyFateBonuses, not from the last text field.
     */
    private val fatePool = listOf(
        FateItem("mundane", "凡尘俗命", Quality.COMMON, "平凡命格，无特殊加成。", "无加成"),
        FateItem("toil", "劳碌之命", Quality.COMMON, "辛苦劳作，收益微薄。", "修炼收益 +2%"),
        FateItem("drift", "浮萍之命", Quality.COMMON, "随波逐流，难以专注。", "灵石收益 +2%"),
        FateItem("steady", "厚土道心", Quality.SPIRIT, "根基厚重，适合长期闭关。", "修炼收益 +6%"),
        FateItem("blade", "七杀入命", Quality.TRUE, "斗法果断，适合挑战和妖王。", "战斗伤害 +9%"),
        FateItem("wealth", "贪狼聚财", Quality.TRUE, "善取资源，适合坊市和委托。", "灵石收益 +10%"),
        FateItem("moon", "太阴悟法", Quality.EARTH, "悟性清明，适合功法养成。", "悟道效率 +12%"),
        FateItem("sun", "太阳炼体", Quality.EARTH, "气血充盈，容错更高。", "气血上限 +12%"),
        FateItem("ziwei", "紫微照命", Quality.HEAVEN, "综合成长命格，适合长线留存。", "全属性+8%"),
        FateItem("askdao", "问道仙骨", Quality.IMMORTAL, "极稀有命格，突破和活跃收益提升。", "突破成功 +12%，活跃奖励+12%")
    )

    /**
     * When there is no active cultivator, the stones show 0 and the cost keeps its earlier value.
     */
    fun loadFates() {
        isLoading.value = true
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            spiritStones.value = cultivator?.spiritStones ?: 0
            if (cultivator != null) {
                divinationCost.value = OfflineBalance.fateReshapeCost(cultivator.realm)
            }
            val currentId = prefs.getString("current_fate", null)
            // A missing id falls back to the pool's first entry, and so does an unknown id,
            // through fateById.
            val current = currentId?.let { fateById(it) } ?: fatePool.first()
            val others = fatePool.filter { it.id != current.id }.shuffled()
            // With ten fates, others always holds nine, so the list is the current fate plus two
            // different fates in random order.
            fateList.value = listOf(current, others[0], others.getOrElse(1) { others[0] })
            loadReshapeStatus()
            isLoading.value = false
        }
    }

    /**
     * Runs synchronously from the current LiveData values. If fateList is still empty, the pool's
     * first entry stands in as the current fate.
     */
    fun loadReshapeStatus() {
        val current = fateList.value?.firstOrNull() ?: fatePool.first()
        val preview = fatePreview.value
        reshapeStatus.value = ReshapeStatus(
            preview != null,
            current,
            preview?.newFate,
            divinationCost.value ?: 1000,
            remainingTries()
        )
    }

    fun previewFate() {
        // Stops a second preview from starting while an earlier load or preview is still running.
        if (_busy()) return
        isLoading.value = true
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            val cost = divinationCost.value ?: 5000
            // Checks run in order: stones, then daily tries, then the fragment item. Any failure
            // sets a message and clears loading before anything is spent.
            if (cultivator == null || cultivator.spiritStones < cost) {
                message.value = "灵石不足，无法推演命格。"
                isLoading.value = false
                return@launch
            }
            if (remainingTries() <= 0) {
                message.value = "今日推演次数已尽。"
                isLoading.value = false
                return@launch
            }
            // 检查命格碎片
            val inventoryRepo = InventoryRepository(
                AppDatabase.getInstance(getApplication()).inventoryDao(),
                AppDatabase.getInstance(getApplication()).cultivatorDao(),
                AppDatabase.getInstance(getApplication())
            )
            if (!inventoryRepo.hasItemByName(cultivator.id, "命格碎片")) {
                message.value = "需要命格碎片才能推演命格（通过抽签或仙缘商城获取）"
                isLoading.value = false
                return@launch
            }
            // Stones are taken from the cultivator as it was read at the start of this coroutine;
            // after that one fragment is consumed.
            cultivatorRepository.saveCultivator(cultivator.copy(spiritStones = cultivator.spiritStones - cost))
            spiritStones.value = cultivator.spiritStones - cost
            inventoryRepo.consumeItemByName(cultivator.id, "命格碎片", 1)
            val current = fateList.value?.firstOrNull() ?: fatePool.first()
            // The candidate is never the same fate as the current one.
            val roll = roll(excludeId = current.id)
            fatePreview.value = FatePreview(current, roll)
            showPreviewDialog.value = true
            // 消耗推演次数
            prefs.edit().putInt("tries_${dayKey()}", prefs.getInt("tries_${dayKey()}", 0) + 1).apply()
            loadReshapeStatus()
            isLoading.value = false
        }
    }

    /**
     * Events are stored as "millis:type:msg" strings in one string set for each day, in the
     * world_chat preferences.
     */
    private fun writeGossip(type: String, msg: String) {
        val now = System.currentTimeMillis()
        val key = "game_events_${java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(java.util.Date(now))}"
        // The set is copied before adding, because the set returned by getStringSet must not be
        // changed in place.
        val all = gossipPrefs.getStringSet(key, emptySet())?.toMutableSet() ?: mutableSetOf()
        all.add("$now:$type:$msg")
        gossipPrefs.edit().putStringSet(key, all).apply()
    }

    /**
     * Does nothing when there is no preview. There is no second charge, since the stones, the
     * fragment and the try were all spent in previewFate.
     */
    fun commitFate() {
        val preview = fatePreview.value ?: return
        prefs.edit().putString("current_fate", preview.newFate.id).apply()
        applyFateBonuses(preview.newFate)
        val current = preview.newFate
        val others = fatePool.filter { it.id != current.id }.shuffled()
        fateList.value = listOf(current, others[0], others.getOrElse(1) { others[0] })
        fatePreview.value = null
        showPreviewDialog.value = false
        message.value = "命格替换成功！${preview.newFate.name}"
        writeGossip("命格", "天命流转，道友重塑命格为【${preview.newFate.name}】！")
        offlineProgress.incrementDaily("fate_actions")
        loadReshapeStatus()
    }

    private fun applyFateBonuses(fate: FateItem) {
        val p = progressPrefs.edit()
        // All seven keys are cleared first, so no bonus from the previous fate stays beside the
        // new one; mundane ends up with none.
        p.remove("fate_cultivation_bonus")
        p.remove("fate_boss_damage_bonus")
        p.remove("fate_stone_bonus")
        p.remove("fate_breakthrough_bonus")
        p.remove("fate_hp_bonus")
        p.remove("fate_enlightenment_bonus")
        p.remove("fate_activity_bonus")
        when (fate.id) {
            "toil" -> p.putFloat("fate_cultivation_bonus", 0.02f)
            "drift" -> p.putFloat("fate_stone_bonus", 0.02f)
            "steady" -> p.putFloat("fate_cultivation_bonus", 0.06f)
            "wealth" -> p.putFloat("fate_stone_bonus", 0.10f)
            "blade" -> p.putFloat("fate_boss_damage_bonus", 0.09f)
            "moon" -> p.putFloat("fate_enlightenment_bonus", 0.12f)
            "sun" -> p.putFloat("fate_hp_bonus", 0.12f)
            "askdao" -> {
                p.putFloat("fate_breakthrough_bonus", 0.12f)
                p.putFloat("fate_activity_bonus", 0.12f)
            }
            "ziwei" -> {
                // ziwei spreads its total across three keys: 0.027 + 0.027 + 0.026 = 0.08.
                p.putFloat("fate_cultivation_bonus", 0.027f)
                p.putFloat("fate_boss_damage_bonus", 0.027f)
                p.putFloat("fate_stone_bonus", 0.026f)
            }
            "mundane" -> {}
        }
        p.apply()
    }

    /**
     * Drops the candidate, but the stones, the fragment and the try spent on it stay spent.
     */
    fun abandonFate() {
        fatePreview.value = null
        showPreviewDialog.value = false
        message.value = "已放弃本次命格。"
        loadReshapeStatus()
    }

    fun clearMessage() { message.value = null }

    private fun _busy(): Boolean = isLoading.value == true

    private fun remainingTries(): Int {
        // Example: 2 used gives 1 left, and 5 used is floored to 0.
        val used = prefs.getInt("tries_${dayKey()}", 0)
        return (3 - used).coerceAtLeast(0)
    }

    private fun dayKey(): String {
        // Locale.US keeps the date digits the same on every device, so the tries and ad keys match
        // from one call to the next.
        return SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
    }

    private fun roll(excludeId: String): FateItem {
        // The value runs from 0 to 999. The thresholds give 0.5% IMMORTAL (995–999), 3.5% HEAVEN,
        // 9% EARTH, 20% TRUE, 30% SPIRIT and 37% COMMON.
        val roll = Random(System.currentTimeMillis()).nextInt(1000)
        val guaranteed = when {
            roll >= 995 -> Quality.IMMORTAL
            roll >= 960 -> Quality.HEAVEN
            roll >= 870 -> Quality.EARTH
            roll >= 670 -> Quality.TRUE
            roll >= 370 -> Quality.SPIRIT
            else -> Quality.COMMON
        }
        // Keeps fates whose quality order is at least the threshold's, leaving out the current
        // fate; for example, 900 sets the threshold at EARTH. If no other fate meets the
        // threshold, it picks any other fate at random.
        return fatePool
            .filter { it.id != excludeId && it.quality.order >= guaranteed.order }
            .randomOrNull() ?: fatePool.filter { it.id != excludeId }.random()
    }

    /**
     * An unknown id falls back to the first entry, so a stale saved id still finds a fate.
     */
    private fun fateById(id: String): FateItem =
        fatePool.find { it.id == id } ?: fatePool.first()
}
