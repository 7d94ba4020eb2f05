package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.SectDisciple
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.preset.SectEvent
import kotlinx.coroutines.launch

class SectViewModel(application: Application) : AndroidViewModel(application) {
    private val _message = MutableLiveData("")
    private lateinit var cultivatorRepository: CultivatorRepository
    private lateinit var inventoryRepository: InventoryRepository
    private lateinit var prefs: android.content.SharedPreferences

    fun applyEventChoice(event: SectEvent, choiceIndex: Int) {
        // An out-of-range choice index ends here, before any reward or risk is applied.
        val choice = event.choices.getOrNull(choiceIndex) ?: return
        viewModelScope.launch {
            // Every spirit-stone update below copies from this one snapshot of the cultivator,
            // read before any reward or risk is applied.
            val ca = cultivatorRepository.getActiveCultivator()
            // Apply rewards
            choice.rewards.forEach { (key, value) ->
                val amount = value.toInt()
                when (key) {
                    "contribution" -> {
                        val current = prefs.getLong("contribution", 0)
                        prefs.edit().putLong("contribution", current + amount).apply()
                    }
                    "spiritStones" -> {
                        if (ca != null && amount > 0) {
                            cultivatorRepository.saveCultivator(ca.copy(spiritStones = ca.spiritStones + amount))
                        }
                    }
                    "prestige" -> {
                        val current = prefs.getInt("prestige", 0)
                        prefs.edit().putInt("prestige", current + amount).apply()
                    }
                    "herbs" -> {
                        if (ca != null && amount > 0) {
                            // Adds one herb item per unit of the amount.
                            repeat(amount) {
                                inventoryRepository.addItem(ca.id, Item(name = "百岁芝", type = ItemType.MATERIAL, quality = Quality.SPIRIT, description = "宗门事件奖励。", materialType = MaterialType.HERB))
                            }
                        }
                    }
                }
            }
            // Apply risks
            choice.risks.forEach { (key, value) ->
                val amount = value.toInt()
                when (key) {
                    "contribution" -> {
                        val current = prefs.getLong("contribution", 0)
                        // Risk results never go below zero; for example, 30 + (-50) stores 0.
                        // Rewards to contribution and prestige are not floored.
                        prefs.edit().putLong("contribution", (current + amount).coerceAtLeast(0)).apply()
                    }
                    "spiritStones" -> {
                        // Risks only ever lower spirit stones, and the result is floored at zero.
                        // The rewards branch above only ever raises them.
                        if (ca != null && amount < 0) {
                            cultivatorRepository.saveCultivator(ca.copy(spiritStones = (ca.spiritStones + amount).coerceAtLeast(0)))
                        }
                    }
                    "prestige" -> {
                        val current = prefs.getInt("prestige", 0)
                        prefs.edit().putInt("prestige", (current + amount).coerceAtLeast(0)).apply()
                    }
                }
            }
            // Runs only after all rewards and risks are written, so the refresh sees every change.
            loadSectInfo()
        }
    }

    // ===== Ad Events =====
    private val adPrefs: android.content.SharedPreferences = application.getSharedPreferences("ad_events", android.content.Context.MODE_PRIVATE)

    fun getSectAdUsedToday(): Int {
        // Keys are per calendar day in the device time zone. Locale.US keeps the date digits
        // ASCII.
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        return adPrefs.getInt("sect_ad_$today", 0)
    }

    /**
     * The daily ad limit is 2. For example, 3 used gives 0, not -1.
     */
    fun getSectAdRemaining(): Int = (2 - getSectAdUsedToday()).coerceAtLeast(0)

    fun doubleBuildingYieldByAd(): Boolean {
        if (getSectAdUsedToday() >= 2) return false
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        adPrefs.edit().putBoolean("sect_double_$today", true).apply()
        // The count is read again after the flag is written. apply() updates the in-memory values
        // at once.
        adPrefs.edit().putInt("sect_ad_$today", getSectAdUsedToday() + 1).apply()
        _message.value = "仙缘降临！下次宗门建筑产出翻倍"
        return true
    }

    fun isSectDoubleActive(): Boolean {
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        return adPrefs.getBoolean("sect_double_$today", false)
    }

    /**
     * Clears the flag as it reads it, so each ad doubles only one yield.
     */
    fun consumeSectDouble(): Boolean {
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        val active = adPrefs.getBoolean("sect_double_$today", false)
        if (active) {
            adPrefs.edit().putBoolean("sect_double_$today", false).apply()
        }
        return active
    }

    private fun currentSect(name: String): SectInfo {
        val level = prefs.getInt("level", 1)
        val contribution = prefs.getLong("contribution", 0L)
        // The +1 counts the sect leader on top of the saved disciples.
        val members = loadSavedDisciples().size + 1
        // For example, level 3 gives 12 + 18 = 30.
        val buildings = 12 + (level * 6)
        return SectInfo(
            "offline_sect",
            name,
            level,
            members,
            buildings,
            contribution,
            "本地宗门经营：贡献灵石提升宗门等级，解锁商店折扣、修为资源和长期养成目标。",
            "玄清真人"
        )
    }

    private fun generateMembers(disciples: List<SectDisciple>): List<SectMember> {
        // The rank is 客卿 unless is_master is true.
        val member = SectMember("master", "宗主", "本尊", if (prefs.getBoolean("is_master", false).not()) "客卿" else "宗主", prefs.getLong("contribution", 0L))
        // The first two disciples are inner; the rest are outer.
        val members = disciples.mapIndexed { index, disciple ->
            SectMember(disciple.id, disciple.name, disciple.realmLabel, if (index < 2) "内门弟子" else "外门弟子", disciple.power)
        }
        return listOf(member) + members
    }
}
