package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.ZhuTianApplication
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.SectDisciple
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.preset.SectEventPool
import kotlinx.coroutines.launch

class SectViewModel(application: Application) : AndroidViewModel(application) {

    private val app = application as ZhuTianApplication
    private val cultivatorRepository: CultivatorRepository = app.cultivatorRepository
    private val inventoryRepository: InventoryRepository = app.inventoryRepository
    private val progress = app.offlineProgress
    private val prefs = application.getSharedPreferences("zhu_tian_sect", Context.MODE_PRIVATE)

    private val _message = MutableLiveData<String?>()
    private val _disciples = MutableLiveData<List<SectDisciple>>()


    /** 对应资源 key 的中文标签。 */
    private fun rewardLabel(key: String): String = when (key) {
        "spiritStones" -> "灵石"
        "herbs" -> "灵草"
        "ores" -> "矿石"
        "monsterMaterials" -> "妖兽材料"
        "contribution" -> "贡献"
        "prestige" -> "声望"
        else -> key
    }

    // ── 宗门任务系统 ──

    /** 派遣弟子执行宗门任务。 */
    fun dispatchMission(discipleId: String, missionId: String) {
        // Falls back to the stored list when the LiveData hasn't been loaded yet.
        val disciples = _disciples.value ?: loadSavedDisciples()
        val disciple = disciples.find { it.id == discipleId && it.isAlive }
        if (disciple == null) {
            _message.value = "请选择一个已招募且存活的弟子执行派遣。"
            return
        }

        // 每日派遣上限 3 次
        if (progress.getDaily("sect_dispatches") >= 3) {
            _message.value = "今日派遣次数已用完（3/日）。"
            return
        }

        // 检查是否已有正在执行的同任务
        val startKey = "dispatch_start_$missionId"
        // The lock is kept per mission id, not per disciple, and it is only removed by
        // claimDispatchReward.
        if (prefs.getLong(startKey, 0L) > 0L) {
            _message.value = "该任务已在进行中。"
            return
        }

        // 记录派遣
        prefs.edit()
            .putLong(startKey, System.currentTimeMillis())
            .putString("dispatch_disciple_$missionId", discipleId)
            .apply()
        // Counters are bumped only after the record is written, so rejected dispatches don't use
        // up the daily limit of 3.
        progress.incrementDaily("sect_dispatches")
        progress.incrementWeekly("sect_dispatches")

        val mission = SectEventPool.missions.find { it.id == missionId }
        _message.value = "已派 ${disciple.name} 执行「${mission?.name ?: missionId}」，预计 ${mission?.durationMinutes ?: "?"} 分钟完成。"
    }

    /**
     * 获取已完成的派遣记录。返回可领取的完成结果列表。
     */
    fun checkDispatchCompletion(): List<DispatchResult> {
        val now = System.currentTimeMillis()
        val completed = mutableListOf<DispatchResult>()

        SectEventPool.missions.forEach { mission ->
            val startKey = "dispatch_start_${mission.id}"
            val start = prefs.getLong(startKey, 0L)
            if (start <= 0L) return@forEach

            // This only reads prefs, so a finished mission is returned on every call until it is
            // claimed.
            if (now - start >= mission.durationMinutes * 60_000L) {
                // A record without a disciple id is not reported here, but claimDispatchReward
                // still pays it out at the base rate.
                val discipleId = prefs.getString("dispatch_disciple_${mission.id}", null) ?: return@forEach
                val disciples = loadSavedDisciples()
                val disciple = disciples.find { it.id == discipleId }
                val bonus = dispatchBonus(disciple)
                // Truncates, and coerceAtLeast(v) keeps the bonus from lowering any amount. A 1.45
                // bonus on 10 gives 14, and a reward of 1 stays 1 until the bonus reaches 2.0.
                val adjustedRewards = mission.rewards.mapValues { (_, v) -> (v * bonus).toInt().coerceAtLeast(v) }
                completed.add(DispatchResult(mission.id, mission.name, adjustedRewards, disciple?.name ?: "门人"))
            }
        }
        return completed
    }

    /** 玩家领取派遣完成奖励，发放资源并清除记录。 */
    fun claimDispatchReward(missionId: String) {
        val startKey = "dispatch_start_$missionId"
        val start = prefs.getLong(startKey, 0L)
        if (start <= 0L) {
            _message.value = "无此派遣记录。"
            return
        }

        // An unknown mission id leaves its record in prefs.
        val mission = SectEventPool.missions.find { it.id == missionId } ?: run {
            _message.value = "任务不存在。"
            return
        }
        if (System.currentTimeMillis() - start < mission.durationMinutes * 60_000L) {
            _message.value = "任务尚未完成。"
            return
        }

        // A null id finds no disciple, which gives bonus 1.0 and the name "门人".
        val discipleId = prefs.getString("dispatch_disciple_$missionId", null)
        val disciples = loadSavedDisciples()
        val disciple = disciples.find { it.id == discipleId }
        val bonus = dispatchBonus(disciple)
        val adjustedRewards = mission.rewards.mapValues { (_, v) -> (v * bonus).toInt().coerceAtLeast(v) }

        // 发放奖励
        val viewModelScope = this.viewModelScope
        // Stones and items are granted in this coroutine, while contribution, prestige and the
        // record clearing below run right away. With no active cultivator these grants are
        // skipped, but the record is still removed.
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator() ?: return@launch
            cultivator.let { c ->
                var stones = (adjustedRewards["spiritStones"] ?: 0)
                cultivatorRepository.saveCultivator(c.copy(spiritStones = c.spiritStones + stones))

                // 材料类奖励加入背包
                val herbAmount = adjustedRewards["herbs"] ?: 0
                // Adds one item per unit, so an amount of 0 or a missing key adds nothing.
                repeat(herbAmount) {
                    inventoryRepository.addItem(c.id, Item(
                        name = "百岁芝", type = ItemType.MATERIAL, quality = Quality.SPIRIT,
                        description = "派遣任务获得灵草。", materialType = MaterialType.HERB
                    ))
                }
                val oreAmount = adjustedRewards["ores"] ?: 0
                repeat(oreAmount) {
                    inventoryRepository.addItem(c.id, Item(
                        name = "玄铁精", type = ItemType.MATERIAL, quality = Quality.MYSTIC,
                        description = "派遣任务获得矿石。", materialType = MaterialType.ORE
                    ))
                }
                val beastAmount = adjustedRewards["monsterMaterials"] ?: 0
                repeat(beastAmount) {
                    inventoryRepository.addItem(c.id, Item(
                        name = "妖兽骨片", type = ItemType.MATERIAL, quality = Quality.SPIRIT,
                        description = "派遣任务获得的妖兽材料。", materialType = MaterialType.MONSTER
                    ))
                }
            }
        }

        // 贡献发放
        val contribution = (adjustedRewards["contribution"] ?: 0)
        if (contribution > 0) {
            // Contribution is stored as a Long and prestige as an Int, so each key must be read
            // back with its matching type.
            prefs.edit().putLong("contribution", prefs.getLong("contribution", 0L) + contribution).apply()
        }
        // 声望发放
        val prestige = (adjustedRewards["prestige"] ?: 0)
        if (prestige > 0) {
            val oldPrestige = prefs.getInt("prestige", 0)
            prefs.edit().putInt("prestige", oldPrestige + prestige).apply()
        }

        // 清除派遣记录
        prefs.edit()
            .remove(startKey)
            .remove("dispatch_disciple_$missionId")
            .apply()

        val rewardText = formatRewards(adjustedRewards)
        _message.value = "「${mission.name}」完成！${disciple?.name ?: "门人"}归来，获得：$rewardText。"
    }

    // ── 宗门声望/贡献 ──

    /** 击败妖王后增加宗门声望。 */
    fun addPrestigeFromBoss(bossQuality: Quality) {
        // This `when` is exhaustive over Quality, so a new Quality value won't compile until it is
        // given a prestige amount here.
        val prestige = when (bossQuality) {
            Quality.COMMON -> 5
            Quality.SPIRIT -> 10
            Quality.MYSTIC -> 20
            Quality.TRUE -> 20
            Quality.EARTH -> 40
            Quality.HEAVEN -> 80
            Quality.IMMORTAL -> 80
            Quality.DIVINE -> 80
        }
        val old = prefs.getInt("prestige", 0)
        prefs.edit().putInt("prestige", old + prestige).apply()
        loadSectInfo()
        _message.value = "妖王讨伐完成，宗门声望 +$prestige。"
    }

    /** 排行榜排名奖励声望。 */
    fun addPrestigeFromRanking(rank: Int) {
        // Rank 0 or a negative rank falls into the top tier. Ranks above 50 return early with no
        // message.
        val prestige = when {
            rank <= 3 -> 50
            rank <= 10 -> 30
            rank <= 50 -> 10
            else -> 0
        }
        if (prestige <= 0) return
        val old = prefs.getInt("prestige", 0)
        prefs.edit().putInt("prestige", old + prestige).apply()
        loadSectInfo()
        _message.value = "排行榜排名奖励，宗门声望 +$prestige。"
    }

    // ── 工具函数 ──

    private fun dispatchBonus(disciple: SectDisciple?): Double {
        if (disciple == null) return 1.0
        val relationBonus = 1.0 + disciple.level * 0.015
        val traitBonus = disciple.attributes.wisdom * 0.002
        // A missing disciple gets no bonus, and the result is capped at 1.6. Level 20 with wisdom
        // 50 gives 1.3 + 0.1 = 1.4, and level 40 already reaches the cap.
        return (relationBonus + traitBonus).coerceAtMost(1.6)
    }

}
