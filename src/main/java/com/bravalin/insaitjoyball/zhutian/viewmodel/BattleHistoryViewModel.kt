package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BattleHistoryViewModel(application: Application) : AndroidViewModel(application) {
    val battleHistory = MutableLiveData<List<BattleHistoryItem>>(emptyList())
    val battleDetail = MutableLiveData<BattleHistoryDetail?>(null)
    val isLoading = MutableLiveData(false)
    val message = MutableLiveData<String?>(null)
    val currentTab = MutableLiveData(BattleHistoryTab.ALL)

    fun loadBattleHistory(tab: BattleHistoryTab = BattleHistoryTab.ALL) {
        currentTab.value = tab
        isLoading.value = true
        val all = generatedHistory()
        // Ids starting with "def_" are battles where the player was the one challenged.
        val items = when (tab) {
            BattleHistoryTab.ALL -> all
            // Every id without the "def_" prefix counts as the player's own challenge.
            BattleHistoryTab.MY_CHALLENGE -> all.filterNot { it.id.startsWith("def_") }
            BattleHistoryTab.CHALLENGED -> all.filter { it.id.startsWith("def_") }
        }
        battleHistory.value = items
        isLoading.value = false
    }

    fun loadBattleDetail(battleId: String) {
        // An unknown id returns early and leaves any earlier detail in place.
        val item = generatedHistory().firstOrNull { it.id == battleId } ?: return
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

    private fun generatedHistory(): List<BattleHistoryItem> {
        // The timestamp is rebuilt on every call, so "pk_latest" can show a different time in the
        // list and in the detail.
        val timestamp = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date())
        return listOf(
            BattleHistoryItem("pk_latest", "青衣剑修", "筑基", "win", timestamp),
            BattleHistoryItem("boss_today", "每日妖王", "金丹", "win", "今日"),
            BattleHistoryItem("bet_today", "赤炉道人", "筑基", "lose", "今日"),
            BattleHistoryItem("def_mirror", "寒潭。", "炼气", "defender_win", "昨日"),
            BattleHistoryItem("dungeon_1", "秘境妖兽", "炼气", "win", "昨日"),
            BattleHistoryItem("pk_old", "玄月仙子", "金丹", "lose", "三日。")
        )
    }

    private fun logsFor(item: BattleHistoryItem): List<String> {
        // "defender_win" also contains "win", so it is excluded explicitly and gets the losing log
        // lines. The match ignores case, so "WIN" still counts as a win.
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
