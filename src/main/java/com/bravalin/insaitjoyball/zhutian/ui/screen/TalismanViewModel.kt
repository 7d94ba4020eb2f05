/*
 * Drives the talisman screen by keeping the active cultivator's realm and spirit stones, the
 * equipped talisman list, and one-shot UI messages in LiveData. load reads the realm and stones
 * from Room in a coroutine and reads the equipped list from SharedPreferences JSON synchronously.
 * drawTalisman runs its cheap checks and the engine roll on the caller's thread. It then re-checks
 * stones and free slots under a mutex before it deducts stones, saves the longer equipped list and
 * adds a matching inventory Item. A separate ad path grants 200 stones up to twice per calendar
 * day, counted in its own preferences file.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.engine.talisman.DrawnTalisman
import com.bravalin.insaitjoyball.zhutian.engine.talisman.Talisman
import com.bravalin.insaitjoyball.zhutian.engine.talisman.TalismanEngine
import com.bravalin.insaitjoyball.zhutian.engine.talisman.TalismanType
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 符箓ViewModel
 *
 * 数据来源：Room数据库 + SharedPreferences
 * 持久化：CultivatorRepository（灵石）+ InventoryRepository（符箓物品）
 *
 * 装备机制：符箓抽中后持久化到 SharedPreferences + 放入背包(Item)
 */
class TalismanViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * In the shown code this file only holds the equipped list, stored as JSON under
     * "equipped_talismans".
     */
    private val prefs: SharedPreferences =
        application.getSharedPreferences("talisman", Context.MODE_PRIVATE)

    // 接入 Room 数据库
    private val database: AppDatabase = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    /**
     * Both repositories are built on the same database instance, and the inventory one also
     * receives the cultivator DAO.
     */
    private val inventoryRepository = InventoryRepository(database.inventoryDao(), database.cultivatorDao(), database)

    /**
     * Stays LIAN_QI until load's coroutine finds an active cultivator, so a draw made before then
     * is rolled at that realm.
     */
    val playerRealm = MutableLiveData<RealmType>(RealmType.LIAN_QI)
    /**
     * Holds a cached copy of the stones that is patched locally after each deduction or reward
     * instead of being re-read from the database.
     */
    val spiritStones = MutableLiveData<Long>(0)
    val equippedTalismans = MutableLiveData<List<DrawnTalisman>>(emptyList())
    /**
     * Set once per outcome and cleared by the UI through clearMessage; a draw that aborts inside
     * the coroutine leaves it unchanged.
     */
    val message = MutableLiveData<String?>(null)
    val lastDrawnTalisman = MutableLiveData<DrawnTalisman?>(null)

    /**
     * Makes the re-check-and-write part of concurrent draws run one at a time, so two queued draws
     * cannot both pass on the same balance or slot count.
     */
    private val drawMutex = Mutex()

    /** 广告使用次数记录（SharedPreferences） */
    private val adPrefs = getApplication<Application>().getSharedPreferences("ad_progress", Context.MODE_PRIVATE)

    /**
     * The equipped list is set before this returns, but the realm and stones arrive later. Until
     * then spiritStones is 0, so any draw with a positive cost reports insufficient stones. If
     * there is no active cultivator, both keep their defaults.
     */
    fun load() {
        // 从 Room 数据库加载角色数据
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator != null) {
                playerRealm.value = cultivator.realm
                spiritStones.value = cultivator.spiritStones
            }
        }
        loadEquipped()
    }

    /**
     * A missing key, unparsable JSON or a null parse result all give an empty list instead of
     * throwing.
     */
    private fun loadEquipped() {
        val json = prefs.getString("equipped_talismans", null)
        val list: List<DrawnTalisman> = if (json != null) {
            try {
                JsonHelper.gson.fromJson<List<DrawnTalisman>>(json, object : TypeToken<List<DrawnTalisman>>() {}.type)
                    ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        } else emptyList()
        equippedTalismans.value = list
    }

    /**
     * apply() writes to disk asynchronously while the LiveData updates at once, and setting value
     * requires the main thread, which viewModelScope's default dispatcher provides.
     */
    private fun saveEquipped(list: List<DrawnTalisman>) {
        prefs.edit().putString("equipped_talismans", JsonHelper.gson.toJson(list)).apply()
        equippedTalismans.value = list
    }

    /**
     * The checks before the launch use cached values only. A roll that returns null or has
     * drawSuccess false exits before the coroutine, so no stones are deducted for it.
     */
    fun drawTalisman(talisman: Talisman) {
        val realm = playerRealm.value ?: return
        val cost = TalismanEngine.calculateDrawCost(talisman)

        val currentStones = spiritStones.value ?: 0L
        if (currentStones < cost) {
            message.value = "灵石不足，需要${cost}灵石"
            return
        }

        // This snapshot is taken before the coroutine for an early check; the list is re-read
        // before saving.
        val equipped = equippedTalismans.value ?: emptyList()
        if (!TalismanEngine.canEquipMore(equipped)) {
            message.value = "装备栏已满，请先卸下符箓"
            return
        }

        // A null result is reported as insufficient realm.
        val drawn = TalismanEngine.drawTalisman(talisman, realm)
        if (drawn == null) {
            message.value = "境界不足，无法绘制此符箓"
            return
        }

        if (!drawn.drawSuccess) {
            message.value = "绘制失败，符箓损毁"
            return
        }

        viewModelScope.launch {
            drawMutex.withLock {
            // With no active cultivator, the draw ends silently, with no message and no deduction.
            val cultivator = cultivatorRepository.getActiveCultivator() ?: return@launch
            // 扣减灵石通过 Repository
            if (cultivator.spiritStones < cost) {
                spiritStones.value = cultivator.spiritStones
                return@launch
            }
            // The list is re-read inside the lock, so a draw queued behind another sees the slot
            // that draw just filled.
            val current = equippedTalismans.value ?: emptyList()
            if (!TalismanEngine.canEquipMore(current)) {
                message.value = "装备栏已满，请先卸下符箓"
                return@launch
            }
            // A negative amount deducts the stones. For example, cost 120 on a balance of 500
            // leaves 380, and the next line writes 380 into the cache as well.
            cultivatorRepository.addSpiritStones(cultivator.id, -cost.toLong())
            spiritStones.value = cultivator.spiritStones - cost

            // 装备符箓：持久化到符箓装备列表
            val newList = current + drawn
            // The talisman is equipped and persisted before the inventory insert, so if addItem
            // throws, the equipped entry stays while the item is missing.
            saveEquipped(newList)
            lastDrawnTalisman.value = drawn

            // 符箓转为 Item 放入背包
            val item = drawnTalismanToItem(drawn)
            inventoryRepository.addItem(cultivator.id, item)

            message.value = "绘制成功：${drawn.name}（已装备并放入背包），消耗${cost}灵石"
            }
        }
    }

    /** 将DrawnTalisman转换为Item放入背包 */
    private fun drawnTalismanToItem(drawn: DrawnTalisman): Item {
        val effects = talismanEffectToEffectConfigs(drawn)
        // Percentage effects multiply by 100 and truncate, so 0.155 shows as 15%. Damage truncates
        // the raw value, demon_damage prints the raw double, and an unknown key prints the key
        // itself.
        val effectDesc = when (drawn.effect) {
            "damage" -> "造成${drawn.effectValue.toInt()}点伤害"
            "heal" -> "恢复${(drawn.effectValue * 100).toInt()}%生命"
            "all_stat_boost" -> "全属性+${(drawn.effectValue * 100).toInt()}%"
            "speed_boost" -> "速度提升${(drawn.effectValue * 100).toInt()}%"
            "demon_damage" -> "对妖伤害+${drawn.effectValue}"
            "crit_boost" -> "暴击率+${(drawn.effectValue * 100).toInt()}%"
            "no_exp_loss" -> "死亡不损失修为"
            "flee_guaranteed" -> "保证逃离战斗"
            "dungeon_bonus" -> "秘境收益+${(drawn.effectValue * 100).toInt()}%"
            "damage_reduction" -> "减伤${(drawn.effectValue * 100).toInt()}%"
            "tribulation_reduction" -> "雷劫伤害-${(drawn.effectValue * 100).toInt()}%"
            "cultivation_bonus" -> "修炼效率+${(drawn.effectValue * 100).toInt()}%"
            "breakthrough_bonus" -> "突破概率+${(drawn.effectValue * 100).toInt()}%"
            "dispel_formation" -> "破除阵法禁制"
            "reveal_weakness" -> "洞察敌方弱点"
            "immune_control" -> "免疫控制"
            "immune_fatal" -> "免疫致命一击"
            else -> drawn.effect
        }
        // Remaining uses become the item's quantity.
        return Item(
            name = drawn.name,
            type = ItemType.CONSUMABLE,
            consumableType = ConsumableType.TALISMAN,
            effects = effects,
            quality = drawn.quality,
            quantity = drawn.remainingUses,
            description = "$effectDesc，持续${drawn.duration}回合"
        )
    }

    /** 将符箓效果转换为EffectConfig列表 */
    private fun talismanEffectToEffectConfigs(drawn: DrawnTalisman): List<com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig> {
        // The effect type is chosen by talisman type first, so an effect key under an unexpected
        // type falls to that type's default. For example, a SUPPORT talisman with "damage" maps to
        // CONSUME_ADD_BUFF.
        val effectType = when (drawn.type) {
            TalismanType.ATTACK -> when (drawn.effect) {
                "crit_boost" -> com.bravalin.insaitjoyball.zhutian.data.model.EffectType.CRITICAL
                "demon_damage" -> com.bravalin.insaitjoyball.zhutian.data.model.EffectType.ELEMENT_DAMAGE_BONUS
                else -> com.bravalin.insaitjoyball.zhutian.data.model.EffectType.BONUS_DAMAGE
            }
            TalismanType.DEFENSE -> when (drawn.effect) {
                "immune_control", "immune_fatal" -> com.bravalin.insaitjoyball.zhutian.data.model.EffectType.ADD_BUFF
                else -> com.bravalin.insaitjoyball.zhutian.data.model.EffectType.DAMAGE_REDUCTION
            }
            TalismanType.SUPPORT -> when (drawn.effect) {
                "heal" -> com.bravalin.insaitjoyball.zhutian.data.model.EffectType.HEAL
                "speed_boost", "all_stat_boost" -> com.bravalin.insaitjoyball.zhutian.data.model.EffectType.STAT_MODIFIER
                "breakthrough_bonus" -> com.bravalin.insaitjoyball.zhutian.data.model.EffectType.BREAKTHROUGH_CHANCE_BONUS
                "cultivation_bonus", "dungeon_bonus", "reveal_weakness" -> com.bravalin.insaitjoyball.zhutian.data.model.EffectType.CONSUME_ADD_BUFF
                else -> com.bravalin.insaitjoyball.zhutian.data.model.EffectType.CONSUME_ADD_BUFF
            }
            TalismanType.SPECIAL -> when (drawn.effect) {
                "dispel_formation" -> com.bravalin.insaitjoyball.zhutian.data.model.EffectType.DISPEL
                "tribulation_reduction" -> com.bravalin.insaitjoyball.zhutian.data.model.EffectType.DAMAGE_REDUCTION
                "flee_guaranteed", "no_exp_loss" -> com.bravalin.insaitjoyball.zhutian.data.model.EffectType.ADD_BUFF
                else -> com.bravalin.insaitjoyball.zhutian.data.model.EffectType.ADD_BUFF
            }
        }
        // The parameters depend only on the effect key, so they are built independently of the
        // type mapping above. Buff-style entries carry a name and duration but no effectValue.
        val params = when (drawn.effect) {
            "damage" -> mapOf("bonusDamage" to drawn.effectValue)
            "heal" -> mapOf("percent" to drawn.effectValue)
            "all_stat_boost" -> mapOf("stat" to "all", "value" to drawn.effectValue, "modType" to "percent")
            "speed_boost" -> mapOf("stat" to "speed", "value" to drawn.effectValue, "modType" to "percent")
            "demon_damage" -> mapOf("element" to "demon", "bonus" to drawn.effectValue)
            "crit_boost" -> mapOf("critRate" to drawn.effectValue)
            "no_exp_loss" -> mapOf("buffName" to "修为无损", "duration" to drawn.duration)
            "flee_guaranteed" -> mapOf("buffName" to "保证逃离", "duration" to drawn.duration)
            "dungeon_bonus" -> mapOf("buffName" to "秘境增益", "duration" to drawn.duration)
            "damage_reduction" -> mapOf("reduction" to drawn.effectValue)
            "tribulation_reduction" -> mapOf("reduction" to drawn.effectValue, "duration" to drawn.duration)
            "cultivation_bonus" -> mapOf("buffName" to "修炼加成", "duration" to drawn.duration)
            "breakthrough_bonus" -> mapOf("chance" to drawn.effectValue, "duration" to drawn.duration)
            "dispel_formation" -> mapOf("chance" to drawn.effectValue, "duration" to drawn.duration)
            "reveal_weakness" -> mapOf("buffName" to "洞察弱点", "duration" to drawn.duration)
            "immune_control" -> mapOf("buffName" to "免疫控制", "duration" to drawn.duration)
            "immune_fatal" -> mapOf("buffName" to "免疫致命", "duration" to drawn.duration)
            else -> mapOf("value" to drawn.effectValue, "duration" to drawn.duration)
        }
        // Always a single-element list.
        return listOf(com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig(effectType, params = params))
    }

    /**
     * An out-of-range index is ignored with no message. Only the equipped list changes; the
     * inventory item added at draw time is not touched here.
     */
    fun unequipTalisman(index: Int) {
        val list = equippedTalismans.value ?: return
        if (index in list.indices) {
            val removed = list[index]
            val newList = list.toMutableList().apply { removeAt(index) }
            saveEquipped(newList)
            message.value = "已卸下${removed.name}"
        }
    }

    fun clearMessage() {
        message.value = null
    }

    fun clearLastDrawn() {
        lastDrawnTalisman.value = null
    }

    /** 观看广告获取灵石（每天2次） */
    fun talismanStoneByAd(): Boolean {
        // The limit is two uses per local date. At a count of 2 or more, the method returns false
        // without launching anything.
        val used = getTalismanStoneAdUsedToday()
        if (used >= 2) return false

        // The reward runs asynchronously while the count below is written straight away. A use is
        // therefore counted even if the coroutine finds no active cultivator, and true is returned
        // before any stones are credited.
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator() ?: return@launch
            val stoneReward = 200L
            cultivatorRepository.addSpiritStones(cultivator.id, stoneReward)
            spiritStones.value = (cultivator.spiritStones + stoneReward)
            message.value = "仙缘广告：获得${stoneReward}灵石补充"
        }

        // 记录使用次数
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        // The count is re-read from preferences rather than taken from used, and the date string
        // is computed again here.
        adPrefs.edit().putInt("talisman_stone_ad_$today", getTalismanStoneAdUsedToday() + 1).apply()
        return true
    }

    /** 获取今日符箓灵石广告已使用次数 */
    fun getTalismanStoneAdUsedToday(): Int {
        // Keys are formatted in the device's default time zone; Locale.US only fixes the digit
        // format. Keys from earlier days are never removed.
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        return adPrefs.getInt("talisman_stone_ad_$today", 0)
    }

    /** 获取今日符箓灵石广告剩余次数 */
    fun getTalismanStoneAdRemaining(): Int {
        // Clamps so that a stored count above 2, for example 3, shows 0 remaining instead of -1.
        return (2 - getTalismanStoneAdUsedToday()).coerceAtLeast(0)
    }

}
