/*
 * Builds an offline leaderboard for four tabs by ranking the active cultivator against 100
 * generated rivals, and pays a once-per-day reward for each tab according to the player's rank.
 * loadRankings works out a base power from the cultivator, scales rivals from that base, sorts the
 * merged list and publishes it through LiveData, and it also stores the player's rank and score in
 * the ranking preferences. claimDailyReward reads the myRank and currentTab that a finished load
 * leaves behind, so a load must come first. Scores on the non-TIANJIAO tabs come from daily
 * progress counters and the sect preferences rather than from stats.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import kotlin.math.absoluteValue
import kotlinx.coroutines.launch

/** 离线榜单：本地生成的对手榜、固定称号和每日奖励。 */
class RankingViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds 101 entries after a load: 100 rivals plus the player, with ranks 1 to 101.
     */
    val rankings = MutableLiveData<List<RankingItem>>(emptyList())
    val currentTab = MutableLiveData(RankingTab.TIANJIAO)
    /**
     * Stays null until a load finishes, and claimDailyReward does nothing while it is null.
     */
    val myRank = MutableLiveData<Int?>(null)
    val message = MutableLiveData<String?>(null)
    val isLoading = MutableLiveData(false)
    val todayReward = MutableLiveData<RankingReward?>(null)
    /**
     * Blocks a second claim while the first coroutine is still saving; invokeOnCompletion clears
     * it, even when the claim fails.
     */
    private var claiming = false

    private val cultivatorRepo = CultivatorRepository(AppDatabase.getInstance(application).cultivatorDao())
    private val inventoryRepo = InventoryRepository(
        AppDatabase.getInstance(application).inventoryDao(),
        AppDatabase.getInstance(application).cultivatorDao(),
        AppDatabase.getInstance(application)
    )
    private val progress = OfflineProgress(application)
    /**
     * Holds the per-tab rank and score, the per-day claimed flags and the win_streak counter read
     * for DOUFA.
     */
    private val prefs = application.getSharedPreferences("offline_ranking", Context.MODE_PRIVATE)
    /** The sect's own store (SectViewModel): its level and prestige. */
    private val sectPrefs = application.getSharedPreferences("offline_sect", Context.MODE_PRIVATE)

    /** 4 榜 × 7 档奖励。 */
    private val rewardTable = listOf(
        RankingReward(1, 800, 400, "天骄之首", 200, tab = RankingTab.TIANJIAO),
        RankingReward(2, 500, 250, "榜眼", 120, tab = RankingTab.TIANJIAO),
        RankingReward(3, 350, 180, "探花", 80, tab = RankingTab.TIANJIAO),
        RankingReward(5, 200, 100, "前列", 40, tab = RankingTab.TIANJIAO),
        RankingReward(10, 120, 60, "翘楚", 20, tab = RankingTab.TIANJIAO),
        RankingReward(20, 60, 30, "新秀", 10, tab = RankingTab.TIANJIAO),
        RankingReward(50, 30, 15, "入榜", 5, tab = RankingTab.TIANJIAO),
        RankingReward(1, 800, 400, "斗法至尊", 0, 0, 5, RankingTab.DOUFA),
        RankingReward(2, 500, 250, "亚军", 0, 0, 3, RankingTab.DOUFA),
        RankingReward(3, 350, 180, "季军", 0, 0, 2, RankingTab.DOUFA),
        RankingReward(5, 200, 100, "斗法高手", 0, 0, 1, RankingTab.DOUFA),
        RankingReward(10, 120, 60, "斗法强。", 0, 0, 1, RankingTab.DOUFA),
        RankingReward(20, 60, 30, "斗法新锐", 0, tab = RankingTab.DOUFA),
        RankingReward(50, 30, 15, "斗法入围", 0, tab = RankingTab.DOUFA),
        RankingReward(1, 800, 400, "妖王克星", 0, 5, tab = RankingTab.YAOWANG),
        RankingReward(2, 500, 250, "斩妖大将", 0, 3, tab = RankingTab.YAOWANG),
        RankingReward(3, 350, 180, "猎妖先锋", 0, 2, tab = RankingTab.YAOWANG),
        RankingReward(5, 200, 100, "除妖勇士", 0, 1, tab = RankingTab.YAOWANG),
        RankingReward(10, 120, 60, "斩妖新锐", 0, 1, tab = RankingTab.YAOWANG),
        RankingReward(20, 60, 30, "猎妖者", 0, tab = RankingTab.YAOWANG),
        RankingReward(50, 30, 15, "猎妖入围", 0, tab = RankingTab.YAOWANG),
        RankingReward(1, 800, 400, "宗门之主", 300, tab = RankingTab.ZONGMEN),
        RankingReward(2, 500, 250, "副宗主", 180, tab = RankingTab.ZONGMEN),
        RankingReward(3, 350, 180, "长老", 120, tab = RankingTab.ZONGMEN),
        RankingReward(5, 200, 100, "执事", 60, tab = RankingTab.ZONGMEN),
        RankingReward(10, 120, 60, "内门弟子", 30, tab = RankingTab.ZONGMEN),
        RankingReward(20, 60, 30, "外门弟子", 15, tab = RankingTab.ZONGMEN),
        RankingReward(50, 30, 15, "记名弟子", 5, tab = RankingTab.ZONGMEN)
    )

    /**
     * The result depends on the tab, the cultivator's stats and counters read at call time, so
     * each call builds a fresh list. It does not reuse the previous one.
     */
    fun loadRankings(tab: RankingTab) {
        currentTab.value = tab
        isLoading.value = true
        viewModelScope.launch {
            val c = cultivatorRepo.getActiveCultivator()
            // Example: realm order 0, stage ordinal 0 and all other stats at zero give (0+1)*12000
            // = 12000. With no active cultivator the base is 2800.
            val base = c?.let {
                (it.realm.order + 1) * 12_000L + it.realmStage.ordinal * 1_800L +
                    it.cultivationExp + it.spiritStones / 3L + it.attributes.vitality * 45L +
                    it.attributes.spirit * 55L + it.attributes.wisdom * 38L
            } ?: 2_800L
            // Drops a result whose tab was switched while the cultivator loaded, so an older load
            // cannot overwrite a newer one. The newer call then clears isLoading.
            if (currentTab.value != tab) return@launch
            val self = RankingItem(
                rank = 0, name = c?.name?.takeIf { it.isNotBlank() } ?: "无名道友",
                realm = c?.realm ?: RealmType.LIAN_QI,
                value = valueForTab(tab, base, true), isSelf = true
            )
            // The sort is stable and self is appended last, so when the player ties a rival, the
            // rival ranks above the player.
            val list = (localRivals(tab, base) + self)
                .sortedByDescending { it.value }
                .mapIndexed { i, item -> item.copy(rank = i + 1) }
            rankings.value = list
            val rank = list.firstOrNull { it.isSelf }?.rank
            myRank.value = rank
            if (rank != null) prefs.edit().putInt("rank_${tab.name}", rank).putLong("score_${tab.name}", self.value).apply()
            // Gives the tier the player would get now. Only claimDailyReward marks it as claimed.
            todayReward.value = rank?.let { rewardForRank(it, tab) }
            isLoading.value = false
        }
    }

    fun claimDailyReward() {
        val rank = myRank.value ?: return
        val tab = currentTab.value ?: return
        // The key uses the device's local calendar day, so the claim resets at local midnight.
        // Locale.US keeps the digits ASCII.
        val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        val key = "claimed_${tab.name}_$day"
        if (prefs.getBoolean(key, false)) { message.value = "今日${tab.label}榜奖励已领取。"; return }
        if (claiming) return
        claiming = true
        // Pays by the rank from the most recent load, not by a fresh ranking.
        val reward = rewardForRank(rank, tab)
        viewModelScope.launch {
            val c = cultivatorRepo.getActiveCultivator()
            // 没有当前角色时不发放物品，但仍记为已领取
            if (c != null) {
                // Experience is capped at expCap, while spirit stones are added without a cap.
                cultivatorRepo.saveCultivator(c.copy(
                    spiritStones = c.spiritStones + reward.spiritStones,
                    cultivationProgress = c.cultivationProgress.copy(
                        cultivationExp = (c.cultivationProgress.cultivationExp + reward.exp).coerceAtMost(c.cultivationProgress.expCap)
                    )
                ))
                if (reward.bossEssence > 0) inventoryRepo.addItem(c.id, Item(name = "妖王精华", type = ItemType.MATERIAL, quantity = reward.bossEssence, quality = Quality.MYSTIC, description = "妖王之力凝聚的精华，可用于高阶炼器", materialType = MaterialType.AUX))
                if (reward.fateShards > 0) inventoryRepo.addItem(c.id, Item(name = "命格碎片", type = ItemType.MATERIAL, quantity = reward.fateShards, quality = Quality.TRUE, description = "命格残片，集齐可重塑命格", materialType = MaterialType.AUX))
                // Reads and rewrites prestige in the same offline_sect file that sectPrefs reads,
                // so the ZONGMEN score rises on the next load.
                if (reward.sectPrestige > 0) getApplication<Application>().getSharedPreferences("offline_sect", Context.MODE_PRIVATE)
                    .edit().putInt("prestige", getApplication<Application>().getSharedPreferences("offline_sect", Context.MODE_PRIVATE).getInt("prestige", 0) + reward.sectPrestige).apply()
            }
            prefs.edit().putBoolean(key, true).apply()
            // Counts each successful claim toward the weekly progress counter.
            progress.incrementWeekly("ranking_claims")
            val details = listOfNotNull(
                "妖王精华x${reward.bossEssence}".takeIf { reward.bossEssence > 0 },
                "命格碎片x${reward.fateShards}".takeIf { reward.fateShards > 0 },
                "贡献+${reward.sectPrestige}".takeIf { reward.sectPrestige > 0 }
            ).joinToString("，")
            // Example for DOUFA rank 1: the message lists stones, experience and title, and the
            // details string is appended only when an item or prestige was given.
            message.value = "领取成功：灵石+${reward.spiritStones}，修为+${reward.exp}，称号：${reward.title}${if (details.isNotEmpty()) "，$details" else ""}"
        }.invokeOnCompletion { claiming = false }
    }

    /**
     * Rival names are seeded per tab, so a tab shows the same rivals in the same order on every
     * load. Only their values move with the player's power.
     */
    private fun localRivals(tab: RankingTab, playerPower: Long): List<RankingItem> {
        val prefixes = listOf("云","风","雷","霜","雪","月","星","日","天","地","玄","青","紫","白","赤","金","玉","碧","墨","苍","幽","冥","灵","仙","神","道","法","剑","刀","枪","琴","棋","书","画","药","丹","符","阵","器","魂")
        val middles = listOf("尘","影","光","华","清","寒","暖","明","暗","虚","实","空","寂","灭","生","死","幻","真","假","无","有","一","二","三","四","五","六","七","八","九","十","百","千","万","无极","太初","混沌","鸿蒙","太极","两仪")
        val suffixes = listOf("真人","道人","仙子","散修","观主","楼主","书生","剑客","行者","隐士","居士","长老","弟子","掌门","护法","堂主","使者","尊者","圣女","少主")
        val names = mutableListOf<String>()
        val seed = Random(tab.ordinal * 31L + 7)
        // Stops at 100 distinct names. A candidate is skipped when the same full name, suffix
        // included, already exists.
        while (names.size < 100 && names.toSet().size < prefixes.size * middles.size) {
            val candidate = "${prefixes[seed.nextInt(prefixes.size)]}${middles[seed.nextInt(middles.size)]}·${suffixes[seed.nextInt(suffixes.size)]}"
            if (candidate !in names) names.add(candidate)
        }
        return names.mapIndexed { index, name ->
            val deterministicJitter = (index * 137 + tab.ordinal * 251).absoluteValue
            // 前几名对手可高于本人，往后按档位逐级递减，形成阶梯。
            val (start, end) = when {
                // The factor is end minus start. Index 0 gets 1.55, index 2 gets 1.27, index 7
                // gets 0.88, index 19 gets 0.60, index 49 gets 0.29 and index 99 gets 0.035, so
                // each tier starts just below the one before.
                index < 3 -> Pair(index * 0.14, 1.55)
                index < 8 -> Pair((index - 3) * 0.06, 1.12)
                index < 20 -> Pair((index - 8) * 0.02, 0.82)
                index < 50 -> Pair((index - 20) * 0.01, 0.58)
                else -> Pair((index - 50) * 0.005, 0.28)
            }
            // Example: player power 12000, index 0, tab 0 gives 12000*1.55 = 18600 plus zero
            // jitter, and realmForPower maps that to ZHU_JI.
            val rivalBase = (playerPower * (end - start)).toLong() + deterministicJitter * 17L
            // The rank set here is replaced when loadRankings re-ranks the merged list.
            RankingItem(index + 1, name, realmForPower(rivalBase), valueForTab(tab, rivalBase, false), false)
        }
    }

    private fun valueForTab(tab: RankingTab, base: Long, self: Boolean): Long {
        // Only rivals get the salt. The player's base feeds only the TIANJIAO value; on the other
        // tabs a rival's value is its own base, so the rivals form a ladder there too.
        val salt = if (self) 0L else tab.ordinal * 777L
        // Salt example: a DOUFA rival with base 5000 scores 5777, and a ZONGMEN rival with the
        // same base scores 7331.
        if (!self && tab != RankingTab.TIANJIAO) return base + salt
        return when (tab) {
            RankingTab.TIANJIAO -> base + progress.getDaily("activity_points") * 100L + salt
            // The player's DOUFA score ignores base. With no wins and no streak it is 0, so the
            // player ranks 101st there.
            RankingTab.DOUFA -> progress.getDaily("pk_wins") * 5_000L + prefs.getInt("win_streak", 0) * 2_000L + salt
            RankingTab.YAOWANG -> progress.getLong("boss_damage_today") + salt
            // With no sect data, level defaults to 1 and prestige to 0, giving 10000.
            RankingTab.ZONGMEN -> sectPrefs.getInt("level", 1) * 10_000L + sectPrefs.getInt("prestige", 0) * 100L + salt
        }
    }

    /**
     * Checks thresholds from highest to lowest, so the first match is the highest realm the power
     * reaches. 9000 is the lowest bound above LIAN_QI.
     */
    private fun realmForPower(power: Long) = when {
        power >= 72_000 -> RealmType.HUA_SHEN
        power >= 42_000 -> RealmType.YUAN_YING
        power >= 22_000 -> RealmType.JIN_DAN
        power >= 9_000 -> RealmType.ZHU_JI
        else -> RealmType.LIAN_QI
    }

    /**
     * Each tab's rows are in ascending rank order, so the first row whose threshold reaches the
     * rank is the best tier that applies. For example, rank 4 gets the rank-5 row. Ranks above 50,
     * such as 101, match no row and fall back to the tab's last row.
     */
    private fun rewardForRank(rank: Int, tab: RankingTab): RankingReward =
        rewardTable.filter { it.tab == tab }.firstOrNull { rank <= it.rank } ?: rewardTable.filter { it.tab == tab }.last()

    /**
     * Reloads the tab last selected, which also refreshes myRank and todayReward.
     */
    fun loadMyRank() { currentTab.value?.let { loadRankings(it) } }
    /**
     * Clears the last message so the same text is not shown again.
     */
    fun clearMessage() { message.value = null }
}
