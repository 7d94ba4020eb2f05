package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import com.bravalin.insaitjoyball.zhutian.ui.screen.QuestViewModel
import kotlinx.coroutines.launch

// Part of SectViewModel: the sect creation, joining, contribution and shop-refresh
// logic. This code uses these members declared elsewhere in the class:
//   fun loadSectInfo()
//   private fun loadSavedDisciples(): List<SectDisciple>
//   private fun currentSect(name: String): SectInfo
//   private fun generateMembers(disciples: List<SectDisciple>): List<SectMember>
//   private fun generateShop(): List<ShopItem>
//   private fun generateBuildings(): List<SectBuilding>
class SectViewModel(application: Application) : AndroidViewModel(application) {

    private val prefs = application.getSharedPreferences("sect_prefs", Context.MODE_PRIVATE)
    private val progress = OfflineProgress(application)
    private val cultivatorRepository = CultivatorRepository(application)
    private val inventoryRepository = InventoryRepository(application)

    private val _sectInfo = MutableLiveData<SectInfo?>()
    private val _members = MutableLiveData<List<SectMember>>()
    private val _shopItems = MutableLiveData<List<ShopItem>>()
    private val _buildings = MutableLiveData<List<SectBuilding>>()
    private val _message = MutableLiveData<String?>()
    private val _hasSect = MutableLiveData(false)

    fun createSect(name: String) {
        val clean = name.trim()
        if (clean.isBlank()) { _message.value = "宗门名称不能为空。"; return }
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) { _message.value = "请先创建角色。"; return@launch }
            // Passes at Jin Dan with a stage order of 2 or more, or at any higher realm; every
            // realm below Jin Dan fails.
            if (cultivator.realm.order < RealmType.JIN_DAN.order || (cultivator.realm == RealmType.JIN_DAN && cultivator.realmStage.order < 2)) {
                _message.value = "创建宗门需金丹后期修为，当前修为不足。"; return@launch
            }
            if (cultivator.spiritStones < 50000L) {
                _message.value = "创建宗门需50000灵石，当前灵石不足（${cultivator.spiritStones}）。"; return@launch
            }
            val hasItem = inventoryRepository.hasItemByName(cultivator.id, "宗门创建令")
            if (!hasItem) { _message.value = "创建宗门需持有宗门创建令，请讨伐金丹期妖王获取。"; return@launch }
            // The token is removed before the stones are charged, and the stone check uses the
            // value read above.
            val consumed = inventoryRepository.consumeItemByName(cultivator.id, "宗门创建令", 1)
            if (!consumed) { _message.value = "宗门创建令消耗失败。"; return@launch }
            val updated = cultivator.copy(spiritStones = cultivator.spiritStones - 50000L)
            cultivatorRepository.saveCultivator(updated)
            // Overwrites any sect already stored. Creating always resets level to 1 and
            // contribution to 300.
            prefs.edit()
                .putString("name", clean)
                .putInt("level", 1)
                .putLong("contribution", 300L)
                .putBoolean("is_master", true)
                .apply()
            _hasSect.value = true
            _sectInfo.value = currentSect(clean)
            loadMembers(); loadShop()
            _buildings.value = generateBuildings()
            _message.value = "宗门「${clean}」创建成功，消耗50000灵石和宗门创建令，已开启单机山门经营。"
        }
    }

    fun joinSect(sectId: String) {
        // Any unrecognised id, including an empty one, falls through to 天机阁.
        val sectName = when (sectId) {
            "medicine" -> "青木药宗"; "sword" -> "归藏剑阁"; else -> "天机阁"
        }
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) { _message.value = "请先创建角色。"; return@launch }
            if (cultivator.realm.order < RealmType.ZHU_JI.order) {
                _message.value = "加入宗门需筑基期修为，当前修为不足。"; return@launch
            }
            // Joining also replaces the stored sect and resets level and contribution, but clears
            // master status.
            prefs.edit()
                .putString("name", sectName)
                .putInt("level", 1)
                .putLong("contribution", 300L)
                .putBoolean("is_master", false)
                .apply()
            _hasSect.value = true
            _sectInfo.value = currentSect(sectName)
            loadMembers(); loadShop()
            _buildings.value = generateBuildings()
            _message.value = "成功加入宗门「${sectName}」，已开启单机山门经营。"
        }
    }

    fun loadMembers() {
        val disciples = loadSavedDisciples()
        _members.value = generateMembers(disciples)
    }

    fun contribute(amount: Int) {
        // Zero or negative amounts return silently with no message.
        if (amount <= 0) return
        if (amount > 500) { _message.value = "单次贡献不可超过500灵石。"; return }
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator() ?: run { _message.value = "请先创建角色。"; return@launch }
            if (cultivator.spiritStones < amount) { _message.value = "灵石不足，无法贡献。"; return@launch }

            // Exactly 100 counts as small. Small gifts allow 5 per day, and gifts of 101 to 500
            // allow 2 per day, under separate counters.
            val isSmall = amount <= 100
            val dailyKey: String
            val historyAmount: Int

            if (isSmall) {
                if (progress.getDaily("sect_small_contributes") >= 5) {
                    _message.value = "今日小额贡献次数已用完（5次/日）。"
                    return@launch
                }
                dailyKey = "sect_small_contributes"
                historyAmount = amount
            } else {
                if (progress.getDaily("sect_big_contributes") >= 2) {
                    _message.value = "今日大额贡献次数已用完（2次/日）。"
                    return@launch
                }
                dailyKey = "sect_big_contributes"
                // Large contributions earn 10% more standing, truncated toward zero: 101 gives 111
                // and 500 gives 550. Spirit stones are still charged at the plain amount.
                historyAmount = (amount * 1.1).toInt()
            }
            // The daily count is spent before the stones are deducted and saved.
            progress.incrementDaily(dailyKey)

            val updated = cultivator.copy(spiritStones = cultivator.spiritStones - amount)
            cultivatorRepository.saveCultivator(updated)

            val cur = prefs.getLong("contribution", 0L) + historyAmount
            // One level per 2000 contribution, capped at level 9
            val lv = ((cur / 2000L).toInt() + 1).coerceAtMost(9)
            prefs.edit().putLong("contribution", cur).putInt("level", lv).apply()

            progress.incrementDaily("sect_contribute_actions")
            // The weekly total records the stones paid, not the bonus-adjusted standing.
            progress.incrementWeekly("sect_contribution", amount)
            loadSectInfo()
            QuestViewModel.reportProgress(getApplication(), "sect", 1)

            val bonusText = if (isSmall) "小额" else "大额"
            val bonusNote = if (!isSmall) "，10% 加成" else ""
            _message.value = "${bonusText}贡献成功：消耗灵石 ${amount}，宗门资历 +${historyAmount}${bonusNote}，等级进度已更新。"
        }
    }

    fun loadShop() {
        val weekKey = progress.weekKey()
        val savedWeek = prefs.getString("shop_week_key", null)
        // Clears all 18 stock counters when the week changes. It also clears them on the first
        // load, when no week is saved.
        if (savedWeek != weekKey) {
            val editor = prefs.edit()
            listOf("s1","s2","s3","s4","s5","s6","s7","s8","s9","s10","s11","s12","s13","s14","s15","s16","s17","s18").forEach {
                editor.remove("stock_$it")
            }
            editor.putString("shop_week_key", weekKey).apply()
        }
        _shopItems.value = generateShop()
    }

}
