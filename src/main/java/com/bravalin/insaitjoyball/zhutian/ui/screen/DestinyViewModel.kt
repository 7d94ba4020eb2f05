/*
 * Tracks the player's destinies (命格): the owned ids, each one's level and fragments, and whether a
 * pick is pending, all kept in the "destiny" preferences and mirrored into LiveData for the
 * screen. The realm and spirit stones come from the "cultivator" preferences, which the active
 * cultivator in the Room database refreshes. load() must run first, because the other methods read
 * the LiveData it fills rather than the preferences. Picking, upgrading, adding fragments and
 * resetting each write the preferences first and then publish new LiveData values, while combos
 * are worked out from the owned ids on demand.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.destiny.Destiny
import com.bravalin.insaitjoyball.zhutian.engine.destiny.DestinyEngine
import com.bravalin.insaitjoyball.zhutian.engine.destiny.DestinyPool
import kotlinx.coroutines.launch

class DestinyViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the owned_destinies string set, the pending_choice flag and, for each owned id, the
     * destiny_level_<id> and destiny_fragments_<id> ints.
     */
    private val prefs = application.getSharedPreferences("destiny", Context.MODE_PRIVATE)

    /**
     * Holds the realm name and a spirit_stones mirror that the database sync overwrites.
     */
    private val cultivatorPrefs = application.getSharedPreferences("cultivator", Context.MODE_PRIVATE)

    val ownedDestinyIds = MutableLiveData<List<String>>(emptyList())
    val availableChoices = MutableLiveData<List<Destiny>>(emptyList())
    val pendingChoice = MutableLiveData(false)
    val playerRealm = MutableLiveData(RealmType.LIAN_QI)
    val message = MutableLiveData<String?>(null)
    /**
     * Keyed by destiny id; in each entry fragmentsToNext is 5 × level.
     */
    val destinyLevels = MutableLiveData<Map<String, DestinyLevelData>>(emptyMap())
    val spiritStones = MutableLiveData(0L)

    fun load() {
        // The preferences return a Set, so this list carries no order of picking.
        val owned = prefs.getStringSet("owned_destinies", emptySet())?.toList() ?: emptyList()
        ownedDestinyIds.value = owned

        val realmStr = cultivatorPrefs.getString("realm", RealmType.LIAN_QI.name) ?: RealmType.LIAN_QI.name
        // The stored realm is parsed as an enum name first, then through RealmType.fromLabel, and
        // falls back to LIAN_QI if both throw.
        playerRealm.value = try {
            RealmType.valueOf(realmStr)
        } catch (_: Exception) {
            try { RealmType.fromLabel(realmStr) } catch (_: Exception) { RealmType.LIAN_QI }
        }

        pendingChoice.value = prefs.getBoolean("pending_choice", false)

        // The sync runs in a coroutine, so the next line can first show the older mirrored balance
        // until the database value arrives.
        syncSpiritStonesFromDb()
        spiritStones.value = cultivatorPrefs.getLong("spirit_stones", 0L)

        // Ids with no stored keys come out as level 1 with 0 fragments.
        destinyLevels.value = loadDestinyLevels(owned)

        // Rebuilds the offered list after a restart, since only the pending flag is persisted, not
        // the choices.
        if (pendingChoice.value == true) refreshAvailableChoices()
    }

    private fun syncSpiritStonesFromDb() {
        try {
            val dao = AppDatabase.getInstance(getApplication<Application>()).cultivatorDao()
            viewModelScope.launch {
                val cultivator = dao.getActive()
                // After the mirror and LiveData take the database values, the owned count is
                // compared with realm.order: order 2 with one owned raises a choice, with two it
                // does not, and the pending check keeps a second call from raising it again.
                if (cultivator != null) {
                    cultivatorPrefs.edit().putLong("spirit_stones", cultivator.spiritStones).commit()
                    cultivatorPrefs.edit().putString("realm", cultivator.realm.name).commit()
                    spiritStones.value = cultivator.spiritStones
                    playerRealm.value = cultivator.realm
                    // 每入一个大境界可选一项命格：已有命格少于炼气之后的大境界数时降下选择
                    if (pendingChoice.value != true && (ownedDestinyIds.value?.size ?: 0) < cultivator.realm.order) triggerDestinyChoice()
                }
            }
        } catch (_: Exception) {}
    }

    private fun syncSpiritStonesToDb(delta: Long) {
        // Launched on viewModelScope, so the write is cancelled if the ViewModel is cleared first.
        viewModelScope.launch {
            try {
                val dao = AppDatabase.getInstance(getApplication<Application>()).cultivatorDao()
                val cultivator = dao.getActive()
                if (cultivator != null) {
                    // The delta is added to the stored balance, which may hold stones earned since
                    // this screen read its balance: stored 1200 and delta -500 give 700.
                    if (delta != 0L) dao.addSpiritStones(cultivator.id, delta)
                }
            } catch (_: Exception) {}
        }
    }

    /**
     * Rebuilds the level map from the per-id keys: a stored level of 3 gives fragmentsToNext 15.
     */
    private fun loadDestinyLevels(owned: List<String>): Map<String, DestinyLevelData> {
        val map = mutableMapOf<String, DestinyLevelData>()
        for (id in owned) {
            val level = prefs.getInt("destiny_level_$id", 1)
            val fragments = prefs.getInt("destiny_fragments_$id", 0)
            map[id] = DestinyLevelData(id, level, fragments, 5 * level)
        }
        return map
    }

    /**
     * The preference write is asynchronous; a fresh map copy is then published so observers see a
     * new instance.
     */
    private fun saveDestinyLevel(data: DestinyLevelData) {
        prefs.edit()
            .putInt("destiny_level_${data.destinyId}", data.level)
            .putInt("destiny_fragments_${data.destinyId}", data.fragments)
            .apply()
        val current = destinyLevels.value?.toMutableMap() ?: mutableMapOf()
        current[data.destinyId] = data
        destinyLevels.value = current
    }

    /**
     * Only refills the list; the pending flag is left as it is.
     */
    fun refreshAvailableChoices() {
        val realm = playerRealm.value ?: RealmType.LIAN_QI
        val owned = ownedDestinyIds.value ?: emptyList()
        availableChoices.value = DestinyEngine.getAvailableDestinies(realm, owned)
    }

    /**
     * When nothing is available, only a message is posted and the pending flag stays unchanged;
     * otherwise the flag is persisted so load() can restore the choice later.
     */
    fun triggerDestinyChoice() {
        val realm = playerRealm.value ?: RealmType.LIAN_QI
        val owned = ownedDestinyIds.value ?: emptyList()
        val available = DestinyEngine.getAvailableDestinies(realm, owned)
        if (available.isEmpty()) {
            message.value = "无可选命格"
            return
        }
        availableChoices.value = available
        pendingChoice.value = true
        prefs.edit().putBoolean("pending_choice", true).apply()
    }

    /**
     * Already-owned and unknown ids return without a message. Conflicts are checked only against
     * the new destiny's exclusiveWith list.
     */
    fun chooseDestiny(destinyId: String) {
        val currentOwned = (ownedDestinyIds.value ?: emptyList()).toMutableList()
        if (destinyId in currentOwned) return

        val destiny = DestinyPool.allDestinies.find { it.id == destinyId } ?: return

        val conflicts = destiny.exclusiveWith.filter { it in currentOwned }
        if (conflicts.isNotEmpty()) {
            message.value = "与已拥有命格冲突"
            return
        }

        currentOwned.add(destinyId)
        prefs.edit()
            .putStringSet("owned_destinies", currentOwned.toSet())
            .putBoolean("pending_choice", false)
            .apply()

        ownedDestinyIds.value = currentOwned
        pendingChoice.value = false
        availableChoices.value = emptyList()

        // A new destiny starts at level 1 with 0 fragments and needs 5 to upgrade.
        saveDestinyLevel(DestinyLevelData(destinyId, 1, 0, 5))

        message.value = "获得命格：${destiny.name}"
    }

    /**
     * Leftover fragments carry over: level 2 with 12 fragments needs 10, so it becomes level 3
     * with 2 left and needs 15 next.
     */
    fun upgradeDestiny(destinyId: String) {
        val data = destinyLevels.value?.get(destinyId) ?: return
        if (data.fragments < data.fragmentsToNext) {
            message.value = "命格碎片不足，需要${data.fragmentsToNext}个"
            return
        }
        val newLevel = data.level + 1
        val newFragments = data.fragments - data.fragmentsToNext
        saveDestinyLevel(DestinyLevelData(destinyId, newLevel, newFragments, 5 * newLevel))
        message.value = "命格升级至Lv.$newLevel！效果提升"
    }

    /**
     * Ids missing from destinyLevels, meaning not owned, are ignored; there is no cap on the
     * fragment count.
     */
    fun addFragments(destinyId: String, amount: Int) {
        val data = destinyLevels.value?.get(destinyId) ?: return
        saveDestinyLevel(data.copy(fragments = data.fragments + amount))
        message.value = "命格碎片+$amount"
    }

    /**
     * The check uses the LiveData balance: 1200 stones become 700. The prefs mirror is written
     * synchronously, and the database gets a -500 delta.
     */
    fun resetDestinies() {
        val stones = spiritStones.value ?: 0L
        if (stones < 500L) {
            message.value = "灵石不足，重置需要500灵石"
            return
        }
        cultivatorPrefs.edit().putLong("spirit_stones", stones - 500L).commit()
        spiritStones.value = stones - 500L
        syncSpiritStonesToDb(-500L)
        val owned = ownedDestinyIds.value ?: emptyList()
        // Per-id level and fragment keys are removed while the owned list is still known, before
        // the set itself is cleared.
        for (id in owned) {
            prefs.edit()
                .remove("destiny_level_$id")
                .remove("destiny_fragments_$id")
                .apply()
        }
        prefs.edit()
            .remove("owned_destinies")
            .putBoolean("pending_choice", false)
            .apply()
        ownedDestinyIds.value = emptyList()
        pendingChoice.value = false
        availableChoices.value = emptyList()
        destinyLevels.value = emptyMap()
        message.value = "命格已重置，消耗500灵石"
    }

    /**
     * Recomputed on each call from the current owned ids; a combo counts only when every id in its
     * list is owned. dao_xin_tong_ming appears in both the sage and breakthrough sets, and
     * jian_chi in both warrior and madness, so one destiny can count toward two combos.
     */
    fun getActiveCombos(): List<DestinyCombo> {
        val owned = ownedDestinyIds.value ?: emptyList()
        val combos = mutableListOf<DestinyCombo>()

        val warrior = listOf("jian_chi", "tie_gu", "sha_lu_zhi_xin")
        if (warrior.all { it in owned }) {
            combos += DestinyCombo("combo_warrior", "战神之路", "战斗型",
                "剑痴+铁骨+杀戮之心，三位一体战力登峰", warrior,
                "攻击+50%，体+25%，吸血+10%")
        }

        val sage = listOf("ling_gen_jue_xing", "dao_xin_tong_ming", "dan_dao_zong_shi")
        if (sage.all { it in owned }) {
            combos += DestinyCombo("combo_sage", "大道圣人", "修炼型",
                "灵根觉醒+道心通明+丹道宗师，修为精进如虎添翼", sage,
                "修炼+20%，悟性+50%，丹品+1")
        }

        val harmony = listOf("ci_bei_xin", "ling_shou_qin_he", "shuang_xiu_da_shi")
        if (harmony.all { it in owned }) {
            combos += DestinyCombo("combo_harmony", "万灵亲和", "社交型",
                "慈悲心+灵兽亲和+双修大师，万物亲和", harmony,
                "治疗+50%，捕捉+30%，双修+50%")
        }

        val destiny = listOf("tian_ming_zhi_zi", "xian_zhi", "xu_kong_xing_zhe")
        if (destiny.all { it in owned }) {
            combos += DestinyCombo("combo_destiny", "天命行者", "探索型",
                "天命之子+先知+虚空行者，天命加身行遍万界", destiny,
                "气运+50%，秘境预知，瞬移+100%")
        }

        val breakthrough = listOf("tian_jie_kang_xing", "ni_tian_gai_ming", "dao_xin_tong_ming")
        if (breakthrough.all { it in owned }) {
            combos += DestinyCombo("combo_breakthrough", "逆天改命", "突破型",
                "天劫抗性+逆天改命+道心通明，突破如饮水", breakthrough,
                "突破保底+30%，劫伤-25%，悟性+50%")
        }

        val madness = listOf("jian_chi", "xin_mo_chan_shen")
        if (madness.all { it in owned }) {
            combos += DestinyCombo("combo_madness", "剑魔双修", "战斗型",
                "剑痴+心魔缠身，以魔入道，战力暴增", madness,
                "攻击+60%，突破-10%")
        }

        return combos
    }

    /**
     * Set to null after the screen has shown the message, so it is not shown again.
     */
    fun clearMessage() { message.value = null }
}
