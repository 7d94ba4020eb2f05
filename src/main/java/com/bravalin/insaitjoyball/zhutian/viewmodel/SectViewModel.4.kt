package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import java.util.Calendar
import kotlinx.coroutines.launch

class SectViewModel(application: Application) : AndroidViewModel(application) {
    private val prefs: SharedPreferences = application.getSharedPreferences("sect_info", Context.MODE_PRIVATE)
    private val progress = OfflineProgress(application)
    private val cultivatorRepository = CultivatorRepository(application)
    private val inventoryRepository = InventoryRepository(application)

    private val _buildings = MutableLiveData<List<SectBuilding>>(emptyList())
    private val _message = MutableLiveData<String>()

    /**
     * The sect check runs before markDailyOnce, so a player with no sect does not use up the day's
     * drill.
     */
    fun doWeeklyDrill() {
        if (prefs.getString("name", null) == null) {
            _message.value = "请先创建宗门。"
            return
        }
        if (!progress.markDailyOnce("sect_drill")) {
            _message.value = "今日已经演武，明日再来。"
            return
        }
        progress.incrementWeekly("sect_drills")
        val level = prefs.getInt("level", 1)
        prefs.edit().putInt("prestige", prefs.getInt("prestige", 0) + 200).apply()
        val expBonus = level * 500
        val stoneBonus = level * 200
        val drillBonus = prefs.getInt("bld_drill", 0) * 40
        // The save runs in a coroutine, so loadSectInfo and the message below run before the
        // cultivator is written.
        viewModelScope.launch {
            // With no active cultivator, prestige is still added but no exp or stones are given.
            cultivatorRepository.getActiveCultivator()?.let {
                val boosted = it.copy(
                    spiritStones = it.spiritStones + stoneBonus,
                    cultivationProgress = it.cultivationProgress.copy(
                        cultivationExp = minOf(it.cultivationProgress.cultivationExp + expBonus + drillBonus, it.cultivationProgress.expCap)
                    )
                )
                cultivatorRepository.saveCultivator(boosted)
            }
        }
        loadSectInfo()
        val drillBonusText = if (drillBonus > 0) "+${drillBonus}(演武加成)" else ""
        // The Saturday check only changes the message text. The rewards above are the same on any
        // day.
        val isSaturday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
        val weekendText = if (isSaturday) "周六加成已生效，" else ""
        _message.value = "${weekendText}今日演武完成：声望 +200，修为 +$expBonus$drillBonusText，灵石 +$stoneBonus。"
    }

    fun upgradeBuilding(buildingId: String) {
        // An unknown id returns without setting a message.
        val building = _buildings.value.orEmpty().firstOrNull { it.id == buildingId } ?: return
        if (!building.canUpgrade) {
            _message.value = "建筑已满级或贡献不足。"
            return
        }
        val contribution = prefs.getLong("contribution", 0L)
        if (contribution < building.upgradeCost) {
            _message.value = "宗门贡献不足，需要 ${building.upgradeCost}。"
            return
        }
        // Contribution and the new level go into one edit, so both are applied together.
        prefs.edit().putLong("contribution", contribution - building.upgradeCost).putInt("bld_$buildingId", building.level + 1).apply()
        progress.incrementWeekly("sect_contribution", building.upgradeCost)
        loadSectInfo()
        // The list is rebuilt after the prefs write, so it shows the new level and cost.
        _buildings.value = generateBuildings()
        _message.value = "${building.name}升级至 Lv.${building.level + 1}。"
    }

    fun collectBuildingYield(buildingId: String) {
        if (!progress.markDailyOnce("bld_yield_$buildingId")) {
            _message.value = "今日已收取，明日再来。"
            return
        }
        val bldLevel = prefs.getInt("bld_$buildingId", 0)
        if (bldLevel <= 0) {
            _message.value = "建筑尚未建造。"
            return
        }
        // viewModelScope runs on the main thread, so setting _message.value here is allowed.
        viewModelScope.launch {
            val c = cultivatorRepository.getActiveCultivator() ?: return@launch
            when (buildingId) {
                "garden" -> {
                    // Level 2 gives 4 herbs and 4 * 30 = 120 stones.
                    val hundredAgedBonus = bldLevel * 2
                    inventoryRepository.addItem(c.id, Item(
                        name = "百岁芝", type = ItemType.MATERIAL, quantity = hundredAgedBonus,
                        quality = Quality.SPIRIT, description = "宗门药园产出，用于丹药炼制。",
                        materialType = MaterialType.HERB
                    ))
                    cultivatorRepository.saveCultivator(c.copy(spiritStones = c.spiritStones + hundredAgedBonus * 30))
                    _message.value = "药园产出：百岁芝 x$hundredAgedBonus，灵石 +${hundredAgedBonus * 30}。"
                }
                "drill" -> {
                    val expGain = bldLevel * 60
                    cultivatorRepository.saveCultivator(c.copy(
                        cultivationProgress = c.cultivationProgress.copy(
                            cultivationExp = minOf(c.cultivationProgress.cultivationExp + expGain, c.cultivationProgress.expCap)
                        )
                    ))
                    _message.value = "演武场练功：修为 +$expGain。"
                }
                "forge" -> {
                    // One ore per level, plus 50 stones each. Level 3 gives 3 ore and 150 stones.
                    val xuanTieBonus = bldLevel
                    inventoryRepository.addItem(c.id, Item(
                        name = "玄铁", type = ItemType.MATERIAL, quantity = xuanTieBonus,
                        quality = Quality.MYSTIC, description = "宗门炼器坊产出，用于炼制法器。",
                        materialType = MaterialType.ORE
                    ))
                    cultivatorRepository.saveCultivator(c.copy(spiritStones = c.spiritStones + xuanTieBonus * 50))
                    _message.value = "炼器坊产出：玄铁 x$xuanTieBonus，灵石 +${xuanTieBonus * 50}。"
                }
                "library" -> {
                    val xiuweiBonus = bldLevel * 80
                    cultivatorRepository.saveCultivator(c.copy(
                        cultivationProgress = c.cultivationProgress.copy(
                            cultivationExp = minOf(c.cultivationProgress.cultivationExp + xiuweiBonus, c.cultivationProgress.expCap)
                        )
                    ))
                    _message.value = "藏经阁悟道：修为 +$xiuweiBonus。"
                }
            }
        }
    }

    fun formatRewards(rewards: Map<String, Int>): String {
        // Zero and negative entries are dropped. For example, {a=5, b=0} keeps only a.
        val text = rewards.entries
            .filter { it.value > 0 }
            .joinToString(", ") { "${rewardLabel(it.key)}+${it.value}" }
        // An empty map, or one where every value is filtered out, yields "none".
        return text.ifBlank { "none" }
    }
}
