/*
 * Drives a fate-drawing screen: each draw picks a DrawnFate from one of five quality pools, turns
 * its effect keys into BuffEffectTemplate entries, appends them to the active cultivator's
 * activeBuffsJson, and adds one 命格碎片 material to the inventory. A draw is paid for with the daily
 * free draw, with 500 spirit stones, or with FATE_SHARD_COST shards, and refillDrawByAd (two uses
 * a day) lowers the daily free-draw counter. The shard count is kept in two places, an
 * OfflineProgress cache under KEY_FATE_SHARDS and the inventory stack named 命格碎片, and loadStatus
 * copies the stack into the cache whenever a cultivator exists. Active buffs are read back and
 * turned into display rows: each buff is described, and its fate name and quality are regraded
 * from its numbers. _isLoading stops either draw method from starting a second draw while one is
 * still running.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.BuffEffectTemplate
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch
import kotlin.random.Random

class ManualDrawViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * Key of the cached shard count in OfflineProgress; loadStatus overwrites it from the
         * inventory stack when a cultivator is active.
         */
        const val KEY_FATE_SHARDS = "fate_shards"
        const val FATE_SHARD_COST = 3
    }

    private val cultivatorRepository = CultivatorRepository(
        AppDatabase.getInstance(application).cultivatorDao()
    )
    private val inventoryRepository = InventoryRepository(
        AppDatabase.getInstance(application).inventoryDao(),
        AppDatabase.getInstance(application).cultivatorDao(),
        AppDatabase.getInstance(application)
    )
    private val progress = OfflineProgress(application)
    /**
     * Holds per-day ad counters under keys draw_ad_<yyyyMMdd>, so each new day starts from a fresh
     * key that reads 0.
     */
    private val adPrefs = application.getSharedPreferences("ad_progress", android.content.Context.MODE_PRIVATE)

    private val _fateShardCount = MutableLiveData<Long>(0)
    val fateShardCount: LiveData<Long> = _fateShardCount

    /**
     * Latest fate shown to the UI; null until this ViewModel's first draw.
     */
    private val _drawResult = MutableLiveData<DrawnFate?>()
    val drawResult: LiveData<DrawnFate?> = _drawResult

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _spiritStones = MutableLiveData<Long>(0)
    val spiritStones: LiveData<Long> = _spiritStones

    /**
     * Newest first, capped at 20 entries, and held only in memory for this ViewModel's lifetime.
     */
    private val _drawHistory = MutableLiveData<List<DrawnFate>>(emptyList())
    val drawHistory: LiveData<List<DrawnFate>> = _drawHistory

    /**
     * One display row per active buff; fateName and quality are rebuilt from the buff's numbers,
     * because convertFateToEffects stores only a type and a parameter map.
     */
    data class ActiveFateEffect(
        val fateName: String,
        val quality: String,
        val effectDescription: String,
        val affectedSystem: String
    )

    private val _activeFateEffects = MutableLiveData<List<ActiveFateEffect>>(emptyList())
    val activeFateEffects: LiveData<List<ActiveFateEffect>> = _activeFateEffects

    fun loadStatus() {
        viewModelScope.launch {
            // Spirit stones fall back to 0 when no cultivator is active.
            _spiritStones.value = cultivatorRepository.getActiveCultivator()?.spiritStones ?: 0L
            val cultivator = cultivatorRepository.getActiveCultivator()

            // Without a cultivator the cached count is shown as is; with one, the inventory stack
            // is used and written back to the cache, so a missing stack resets the cache to 0.
            if (cultivator == null) {
                _fateShardCount.value = progress.getLong(KEY_FATE_SHARDS)
                loadActiveFateEffects()
                return@launch
            }
            val materials = inventoryRepository.getMaterials(cultivator.id)
            val fateShards = materials.find { it.name == "命格碎片" }?.quantity?.toLong() ?: 0L
            _fateShardCount.value = fateShards
            progress.putLong(KEY_FATE_SHARDS, fateShards)
            loadActiveFateEffects()
        }
    }

    private fun loadActiveFateEffects() {
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator() ?: return@launch
            // A parse failure yields no rows rather than an error.
            val active: List<BuffEffectTemplate> = try {
                JsonHelper.gson.fromJson(cultivator.activeBuffsJson, object : TypeToken<List<BuffEffectTemplate>>() {}.type)
            } catch (e: Exception) { emptyList() }

            // Buffs whose type describeBuffEffect does not handle come back with an empty
            // description and are dropped here.
            val result = active.mapNotNull { buff -> describeBuffEffect(buff).let { (desc, sys) ->
                if (desc.isNotEmpty()) ActiveFateEffect(extractFateNameFromBuff(buff), extractQualityFromBuff(buff), desc, sys) else null
            } }
            _activeFateEffects.value = result
        }
    }

    /**
     * Returns the display text and the label of the affected system; fractions are shown as whole
     * percents, so a value of 0.08 becomes 灵力 +8%. Missing or non-numeric parameters read as 0.
     */
    private fun describeBuffEffect(buff: BuffEffectTemplate): Pair<String, String> {
        val p = buff.paramsTemplate
        val sb = StringBuilder()
        when (buff.type) {
            EffectType.STAT_MODIFIER -> {
                val stat = p["stat"]?.toString() ?: ""
                val value = (p["value"]?.toString()?.toDoubleOrNull() ?: 0.0) * 100
                // Stats other than spirit and vitality are shown by their raw key.
                val statName = when (stat) {
                    "spirit" -> "灵力"; "vitality" -> "体魄"
                    else -> stat
                }
                sb.append("$statName +${"%.0f".format(value)}%")
                return Pair(sb.toString(), "战斗/属性")
            }
            EffectType.RETREAT_CULTIVATION_BONUS -> {
                val bonus = (p["bonus"]?.toString()?.toDoubleOrNull() ?: 0.0) * 100
                sb.append("修炼速度 +${"%.0f".format(bonus)}%")
                return Pair(sb.toString(), "修炼")
            }
            EffectType.BREAKTHROUGH_CHANCE_BONUS -> {
                val bonus = (p["bonusRate"]?.toString()?.toDoubleOrNull() ?: 0.0) * 100
                sb.append("突破概率 +${"%.0f".format(bonus)}%")
                return Pair(sb.toString(), "突破")
            }
            EffectType.CRITICAL -> {
                val crit = (p["critRate"]?.toString()?.toDoubleOrNull() ?: 0.0) * 100
                sb.append("暴击率 +${"%.0f".format(crit)}%")
                return Pair(sb.toString(), "战斗")
            }
            else -> return Pair("", "")
        }
    }

    /**
     * Maps a buff back to a pool name by its type and size; for STAT_MODIFIER, spirit at 0.04 (灵品
     * 武曲) falls at or under 0.06, spirit at 0.08 (地品 七杀) falls at or under 0.12, and any vitality
     * buff maps to 天命·太阳.
     */
    private fun extractFateNameFromBuff(buff: BuffEffectTemplate): String {
        val value = buff.paramsTemplate["value"]?.toString()?.toDoubleOrNull() ?: 0.0
        return when (buff.type) {
            EffectType.STAT_MODIFIER -> {
                val stat = buff.paramsTemplate["stat"]?.toString() ?: ""
                if (stat == "spirit" && value <= 0.06) "天命·武曲"
                else if (stat == "spirit" && value <= 0.12) "天命·七杀"
                else if (stat == "vitality") "天命·太阳"
                else "天命"
            }
            EffectType.RETREAT_CULTIVATION_BONUS -> {
                val bonus = buff.paramsTemplate["bonus"]?.toString()?.toDoubleOrNull() ?: 0.0
                // A 玄品 bonus of 0.06 × 1.5 = 0.09 gives 天命·天机, and a 仙品 bonus of 0.27 gives 天命·问道.
                if (bonus <= 0.06) "天命·天机" else if (bonus <= 0.12) "天命·天机" else "天命·问道"
            }
            EffectType.BREAKTHROUGH_CHANCE_BONUS -> "天命·破军"
            EffectType.CRITICAL -> "天命·七杀"
            else -> "天命"
        }
    }

    /**
     * Takes the first parameter present, in the order value, bonus, bonusRate, critRate, then
     * grades that number relative to its base rate.
     */
    private fun extractQualityFromBuff(buff: BuffEffectTemplate): String {
        val v = buff.paramsTemplate.let {
            it["value"]?.toString()?.toDoubleOrNull()
                ?: it["bonus"]?.toString()?.toDoubleOrNull()
                ?: it["bonusRate"]?.toString()?.toDoubleOrNull()
                ?: it["critRate"]?.toString()?.toDoubleOrNull()
                ?: 0.0
        }
        // The number is divided by its base rate from convertFateToEffects, so a 仙品 cultivation bonus
        // of 0.06 × 4.5 = 0.27 and a 地品 critRate of 0.03 × 2.0 = 0.06 grade back to their quality.
        val base = buff.paramsTemplate.let {
            // The base follows the same key precedence as v, so v is always divided by the base
            // rate of its own parameter.
            when {
                it["value"]?.toString()?.toDoubleOrNull() != null ->
                    if (it["stat"]?.toString() == "vitality") 0.06 else 0.04
                it["bonus"]?.toString()?.toDoubleOrNull() != null -> 0.06
                it["bonusRate"]?.toString()?.toDoubleOrNull() != null -> 0.08
                it["critRate"]?.toString()?.toDoubleOrNull() != null -> 0.03
                else -> 1.0
            }
        }
        val m = v / base
        // The thresholds sit midway between the multipliers 1.0, 1.5, 2.0, 3.0 and 4.5, so small
        // floating-point drift in v still grades to the right quality.
        return when {
            m >= 3.75 -> "仙品"
            m >= 2.5 -> "天品"
            m >= 1.75 -> "地品"
            m >= 1.25 -> "玄品"
            else -> "灵品"
        }
    }

    fun draw() {
        // The flag is set synchronously before launching, so a second tap while the coroutine runs
        // returns here.
        if (_isLoading.value == true) return
        _isLoading.value = true
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator() ?: run {
                _isLoading.value = false; return@launch
            }
            // Cultivator state after paying for the draw, so later saves keep the deduction
            var latest = cultivator

            // The first draw each day is free, with a daily counter below 1 meaning it is unused;
            // later draws cost 500 spirit stones and end without a draw when the balance is short.
            val freeDrawCount = progress.getDaily("free_fate_draws")
            if (freeDrawCount < 1) {
                progress.incrementDaily("free_fate_draws")
            } else {
                if (cultivator.spiritStones < 500) {
                    _isLoading.value = false
                    return@launch
                }
                val updated = cultivator.copy(spiritStones = cultivator.spiritStones - 500)
                cultivatorRepository.saveCultivator(updated)
                latest = updated
                _spiritStones.value = updated.spiritStones
            }

            // The fate is rolled only after payment succeeds.
            val fate = generateLocalFate()
            // 自增求签/抽卡行动计数
            progress.incrementDaily("fate_actions")
            _drawResult.value = fate

            // Prepends the new fate and trims the list to 20, so the oldest entry drops out once
            // the list is full.
            val history = _drawHistory.value?.toMutableList() ?: mutableListOf()
            history.add(0, fate)
            _drawHistory.value = history.take(20)

            applyFateEffects(latest, fate)

            // Reread from storage after applyFateEffects has saved its changes.
            val fresh = cultivatorRepository.getActiveCultivator()
            _spiritStones.value = fresh?.spiritStones ?: 0L
            // Reloads the shard count too: the draw may have added a shard.
            loadStatus()
            _isLoading.value = false
        }
    }

    /**
     * A fate with no recognised effect key adds neither buffs nor a shard, because of the early
     * return. Otherwise the new buffs are appended to the existing list, kept next to any
     * identical buff already there, and one 命格碎片 is added.
     */
    private suspend fun applyFateEffects(cultivator: Cultivator, fate: DrawnFate) {
        val effects = convertFateToEffects(fate)
        if (effects.isEmpty()) return

        val existingBuffs: List<BuffEffectTemplate> = try {
            JsonHelper.gson.fromJson(cultivator.activeBuffsJson, object : TypeToken<List<BuffEffectTemplate>>() {}.type)
        } catch (e: Exception) { emptyList() }
        val merged = existingBuffs + effects
        val updatedJson = JsonHelper.toJson(merged)
        val updated = cultivator.copy(activeBuffsJson = updatedJson)
        cultivatorRepository.saveCultivator(updated)

        val shard = Item(
            name = "命格碎片",
            type = ItemType.MATERIAL,
            quantity = 1,
            quality = Quality.EARTH,
            description = "天命抽签获得的命格碎片，可用于仙缘商城兑换",
            materialType = MaterialType.TCDB
        )
        inventoryRepository.addItem(cultivator.id, shard)
    }

    /**
     * Only the keys are inspected: the percentage strings in DrawnFate.effects are ignored, and
     * strength is a base rate times the quality multiplier. For 天命·七杀 (地品, ×2.0), 战斗伤害 yields
     * spirit 0.04 × 2.0 = 0.08 and 暴击 yields critRate 0.03 × 2.0 = 0.06.
     */
    private fun convertFateToEffects(fate: DrawnFate): List<BuffEffectTemplate> {
        val effects = mutableListOf<BuffEffectTemplate>()
        // 根据命格品质调整效果强度
        val qualityMult = when (fate.quality) {
            "仙品" -> 4.5
            "天品" -> 3.0
            "地品" -> 2.0
            "玄品" -> 1.5
            else -> 1.0
        }
        for ((key, _) in fate.effects) {
            // Branches are checked in order and each key adds at most one buff; keys matching no
            // branch, such as 灵石获取 or 委托收益, add nothing.
            when {
                key.contains("攻击") || key.contains("战斗伤害") -> {
                    effects.add(BuffEffectTemplate(
                        type = EffectType.STAT_MODIFIER,
                        paramsTemplate = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.04 * qualityMult)
                    ))
                }
                key.contains("气血") -> {
                    effects.add(BuffEffectTemplate(
                        type = EffectType.STAT_MODIFIER,
                        paramsTemplate = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.06 * qualityMult)
                    ))
                }
                key.contains("修炼") || key.contains("修为") -> {
                    effects.add(BuffEffectTemplate(
                        type = EffectType.RETREAT_CULTIVATION_BONUS,
                        paramsTemplate = mapOf("bonus" to 0.06 * qualityMult)
                    ))
                }
                key.contains("突破") -> {
                    effects.add(BuffEffectTemplate(
                        type = EffectType.BREAKTHROUGH_CHANCE_BONUS,
                        paramsTemplate = mapOf("bonusRate" to 0.08 * qualityMult)
                    ))
                }
                key.contains("暴击") -> {
                    effects.add(BuffEffectTemplate(
                        type = EffectType.CRITICAL,
                        paramsTemplate = mapOf("critRate" to 0.03 * qualityMult)
                    ))
                }
            }
        }
        return effects
    }

    // 消耗命格碎片求签
    fun drawWithFateShards() {
        // Affordability is checked against the cached count, not the inventory stack, and the
        // cache is lowered before the coroutine starts.
        if (_isLoading.value == true) return
        val shards = progress.getLong(KEY_FATE_SHARDS)
        if (shards < FATE_SHARD_COST) return

        _isLoading.value = true
        progress.putLong(KEY_FATE_SHARDS, shards - FATE_SHARD_COST)

        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator != null) {
                // Without a cultivator only the cache is charged, and no effects are applied.
                inventoryRepository.consumeItemByName(cultivator.id, "命格碎片", FATE_SHARD_COST)
            }

            val fate = generateLocalFate()
            _drawResult.value = fate

            val history = _drawHistory.value?.toMutableList() ?: mutableListOf()
            history.add(0, fate)
            _drawHistory.value = history.take(20)

            // applyFateEffects adds one shard back, so a fate with a recognised effect key changes
            // the inventory stack by −2 overall. Unlike draw, this path does not increment
            // fate_actions.
            cultivator?.let { applyFateEffects(it, fate) }

            if (cultivator == null) {
                _fateShardCount.value = progress.getLong(KEY_FATE_SHARDS)
                loadActiveFateEffects()
                _isLoading.value = false
                return@launch
            }
            // The displayed count comes from the inventory, while the cache keeps the value
            // written above until loadStatus runs.
            val materials = inventoryRepository.getMaterials(cultivator.id)
            _fateShardCount.value = materials.find { it.name == "命格碎片" }?.quantity?.toLong() ?: 0L
            loadActiveFateEffects()
            _isLoading.value = false
        }
    }

    /**
     * The cache is updated, and with an active cultivator so is the inventory stack that loadStatus
     * reads back; fateShardCount changes when loadStatus runs.
     */
    fun addFateShards(amount: Long) {
        val current = progress.getLong(KEY_FATE_SHARDS)
        progress.putLong(KEY_FATE_SHARDS, current + amount)
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator() ?: return@launch
            // The amount is narrowed with toInt for the item quantity.
            inventoryRepository.addItem(cultivator.id, Item(
                name = "命格碎片", type = ItemType.MATERIAL, quantity = amount.toInt(), quality = Quality.EARTH,
                description = "天命抽签获得的命格碎片，可用于仙缘商城兑换", materialType = MaterialType.TCDB
            ))
        }
    }

    /**
     * Uses the same rule as draw: a draw is free while today's counter is below 1.
     */
    fun isFreeDrawAvailable(): Boolean {
        return progress.getDaily("free_fate_draws") < 1
    }

    private fun generateLocalFate(): DrawnFate {
        // r is uniform in 0..999, giving 仙品 3% (0–29), 天品 9% (30–119), 地品 20% (120–319), 玄品 33%
        // (320–649) and 灵品 35% (650–999).
        val r = Random(System.currentTimeMillis()).nextInt(1000)
        val pool = when {
            r < 30 -> immortalPool
            r < 120 -> heavenPool
            r < 320 -> earthPool
            r < 650 -> mysticPool
            else -> spiritPool
        }
        // The fate within the pool is picked with Kotlin's default Random, not the seeded instance
        // above.
        return pool.random()
    }

    fun getDrawAdUsedToday(): Int {
        // The day key uses the device's default time zone, and Locale.US keeps the digits ASCII.
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        return adPrefs.getInt("draw_ad_$today", 0)
    }

    fun getDrawAdRemaining(): Int {
        // Allows two ad refills per day; coerceAtLeast keeps the remainder from going negative.
        return (2 - getDrawAdUsedToday()).coerceAtLeast(0)
    }

    fun refillDrawByAd(): Boolean {
        if (getDrawAdUsedToday() >= 2) return false
        // Passes −2 to incrementDaily for the free-draw counter that draw and isFreeDrawAvailable
        // compare against 1; the ad use is recorded only after this step.
        progress.incrementDaily("free_fate_draws", -2)
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        val count = getDrawAdUsedToday() + 1
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        adPrefs.edit().putInt("draw_ad_$today", count).apply()
        return true
    }

    /**
     * Only the keys of effects drive gameplay, through convertFateToEffects; the values are
     * display text.
     */
    data class DrawnFate(
        val name: String,
        val quality: String,
        val description: String,
        val effects: Map<String, String> = emptyMap()
    )

    /**
     * Property initializers run in declaration order during construction, so the pools are filled
     * before any public method can be called.
     */
    private val spiritPool = listOf(
        DrawnFate("天命·武曲", "灵品", "武曲入命，适合反复斗法磨炼。", mapOf("攻击" to "+4%", "斗法积分" to "+6%")),
        DrawnFate("天命·巨门", "灵品", "善辩知市，适合坊市委托。", mapOf("委托收益" to "+6%", "灵石消耗" to "-3%")),
        DrawnFate("天命·天梁", "灵品", "福缘深厚，离线收益更稳定。", mapOf("离线收益" to "+6%", "寿元压力" to "-3%"))
    )

    private val mysticPool = listOf(
        DrawnFate("天命·太阴", "玄品", "太阴照命，悟道更易入静。", mapOf("悟道效率" to "+8%", "炼丹成功" to "+5%")),
        DrawnFate("天命·太阳", "玄品", "气血充盈，讨伐妖王更稳。", mapOf("气血" to "+8%", "妖王伤害" to "+6%")),
        DrawnFate("天命·天机", "玄品", "思维通明，修炼速度提升。", mapOf("修炼速度" to "+8%", "任务活跃" to "+5%"))
    )

    private val earthPool = listOf(
        DrawnFate("天命·贪狼", "地品", "主财与欲，适合资源循环。", mapOf("灵石获取" to "+12%", "坊市折扣" to "+8%")),
        DrawnFate("天命·七杀", "地品", "杀伐果断，适合每日挑战。", mapOf("战斗伤害" to "+10%", "暴击" to "+4%"))
    )

    private val heavenPool = listOf(
        DrawnFate("天命·破军", "天品", "破旧立新，适合冲境和高风险玩法。", mapOf("突破成功" to "+10%", "失败损失" to "-8%")),
        DrawnFate("天命·紫微", "天品", "紫微照命，综合成长大幅提升。", mapOf("全收益" to "+8%", "宗门贡献" to "+12%"))
    )

    /**
     * This pool has one entry, so every 仙品 draw yields 天命·问道.
     */
    private val immortalPool = listOf(
        DrawnFate("天命·问道", "仙品", "心照大道，单机长线成长核心命格。", mapOf("修为效率" to "+18%", "活跃奖励" to "+15%"))
    )
}
