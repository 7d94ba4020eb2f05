/*
 * Turns the active cultivator's stored battle records into LiveData lists for a history screen,
 * filtered by tab, and builds a detail view for a selected battle. loadBattleHistory fills both
 * battleHistory and the private recorded cache on viewModelScope. loadBattleDetail reads only that
 * cache, so it needs a finished history load first. Rewards and log lines in the detail are fixed
 * texts, picked by whether the result is a win.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.repository.BattleRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.engine.enemy.EnemyGenerator
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BattleHistoryViewModel(application: Application) : AndroidViewModel(application) {
    val battleHistory = MutableLiveData<List<BattleHistoryItem>>(emptyList())
    val battleDetail = MutableLiveData<BattleHistoryDetail?>(null)
    val isLoading = MutableLiveData(false)
    val message = MutableLiveData<String?>(null)
    val currentTab = MutableLiveData(BattleHistoryTab.ALL)

    private val database = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    private val battleRepository = BattleRepository(database.battleRecordDao())
    private var recorded: List<BattleHistoryItem> = emptyList()

    /**
     * currentTab and isLoading are set at once, before the coroutine starts, so observers see the
     * new tab and the loading state immediately. isLoading goes back to false only after the
     * records are published.
     */
    fun loadBattleHistory(tab: BattleHistoryTab = BattleHistoryTab.ALL) {
        currentTab.value = tab
        isLoading.value = true
        viewModelScope.launch {
            val all = recordedHistory()
            // The cache keeps the unfiltered list, so a detail can be opened for any battle
            // whichever tab is showing.
            recorded = all
            // Ids starting with "def_" are battles where the player was the one challenged.
            val items = when (tab) {
                BattleHistoryTab.ALL -> all
                BattleHistoryTab.MY_CHALLENGE -> all.filterNot { it.id.startsWith("def_") }
                BattleHistoryTab.CHALLENGED -> all.filter { it.id.startsWith("def_") }
            }
            battleHistory.value = items
            isLoading.value = false
        }
    }

    fun loadBattleDetail(battleId: String) {
        // An id not in the cache leaves battleDetail unchanged, and so does any call made before a
        // history load completes.
        val item = recorded.firstOrNull { it.id == battleId } ?: return
        battleDetail.value = BattleHistoryDetail(
            item.id,
            item.enemyName,
            item.enemyRealm,
            item.result,
            if (item.result == "win") mapOf("灵石" to 180, "修为" to 90) else mapOf("心得" to 12),
            logsFor(item),
            item.time
        )
    }

    fun clearDetail() { battleDetail.value = null }
    fun clearMessage() { message.value = null }

    /** 当前修士的战斗记录（BattleRepository），敌人名/境界按模板id查出，"victory" 记为 "win" */
    private suspend fun recordedHistory(): List<BattleHistoryItem> {
        // With no active cultivator the history becomes empty.
        val cultivator = cultivatorRepository.getActiveCultivator() ?: return emptyList()
        val templates = EnemyGenerator().getAllTemplates()
        val format = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
        return battleRepository.getRecentBattleRecords(cultivator.id).map { r ->
            val tpl = templates.firstOrNull { it.id == r.opponentCultivatorId }
            BattleHistoryItem(
                r.id,
                tpl?.name ?: r.opponentCultivatorId ?: "",
                tpl?.baseRealm?.label ?: "",
                if (r.battleResult == "victory") "win" else "lose",
                format.format(Date(r.createdAt))
            )
        }
    }

    private fun logsFor(item: BattleHistoryItem): List<String> {
        // Results here are only "win" or "lose", so "win" gives the victory lines and "lose" gives
        // the defeat lines.
        val win = item.result.contains("win", ignoreCase = true) && !item.result.contains("defender_win")
        return listOf(
            "战斗开始：你遭遇 ${item.enemyName}（${item.enemyRealm}）。",
            "第一回合：双方试探出手，灵力碰撞，各退半步。",
            if (win) "第二回合：你抓住破绽，打出关键伤害。" else "第二回合：对手压制节奏，你的气血下降。",
            if (win) "第三回合：道法贯通，奠定胜势。" else "第三回合：灵力不继，被迫收招。",
            if (win) "【胜利】获得战利品与修为心得。" else "【战败】获得少量心得，建议提升境界或装备。"
        )
    }
}
