/*
 * Turns a cultivator's realm and realm stage, this week's offline counters and the best stored
 * ranking into a single UnlockStage. It also compares stages and supplies locked-feature messages.
 * currentStage() feeds canUse(), while the two lockedReason() overloads give text for a required
 * stage or for a named feature. Creating an instance builds an OfflineProgress, which prunes
 * expired progress keys right away.
 */
package com.bravalin.insaitjoyball.zhutian.progress

import android.content.Context
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog

class UnlockRules(context: Context) {
    private val appContext = context.applicationContext
    /**
     * Constructing this runs OfflineProgress's expired-key cleanup on every UnlockRules creation.
     */
    private val progress = OfflineProgress(context)

    /**
     * A null cultivator is START. Otherwise the branches are tried top to bottom and the first
     * match wins, so realm checks outrank the weekly counters.
     */
    fun currentStage(cultivator: Cultivator?): SinglePlayerContentCatalog.UnlockStage {
        if (cultivator == null) return SinglePlayerContentCatalog.UnlockStage.START
        val scenariosWeekly = progress.getWeekly("dungeon_runs")
        val bossAttempts = progress.getWeekly("boss_attempts")
        val sectContribution = progress.getWeekly("sect_contribution")
        // This is Int.MAX_VALUE when no ranking is stored, so the 1..50 test below fails.
        val bestRanking = bestRanking()
        return when {
            // Realms at or above the JIN_DAN order map straight to their stage, highest first.
            cultivator.realm.order >= RealmType.LIAN_XU.order -> SinglePlayerContentCatalog.UnlockStage.VOID_REFINING
            cultivator.realm.order >= RealmType.HUA_SHEN.order -> SinglePlayerContentCatalog.UnlockStage.SPIRIT_TRANSFORM
            cultivator.realm.order >= RealmType.YUAN_YING.order -> SinglePlayerContentCatalog.UnlockStage.NASCENT_SOUL
            cultivator.realm.order >= RealmType.JIN_DAN.order -> SinglePlayerContentCatalog.UnlockStage.GOLDEN_CORE
            // ZHU_JI realms at MIDDLE stage or above are resolved by stage alone, before any
            // counter is consulted.
            cultivator.realm == RealmType.ZHU_JI && cultivator.realmStage.order >= RealmStage.PERFECTION.order -> SinglePlayerContentCatalog.UnlockStage.GOLDEN_CORE_PREP
            cultivator.realm == RealmType.ZHU_JI && cultivator.realmStage.order >= RealmStage.LATE.order -> SinglePlayerContentCatalog.UnlockStage.FOUNDATION_LATE
            cultivator.realm == RealmType.ZHU_JI && cultivator.realmStage.order >= RealmStage.MIDDLE.order -> SinglePlayerContentCatalog.UnlockStage.FOUNDATION_MIDDLE
            // These branches are reached by ZHU_JI below the MIDDLE stage and by any other realm
            // of at least ZHU_JI order not matched above. For example, 1200 weekly sect
            // contribution fails the 3000 test here but passes 1000 on the next line, giving
            // FOUNDATION_MIDDLE.
            cultivator.realm.order >= RealmType.ZHU_JI.order && sectContribution >= 3000 -> SinglePlayerContentCatalog.UnlockStage.FOUNDATION_LATE
            cultivator.realm.order >= RealmType.ZHU_JI.order && (sectContribution >= 1000 || (bestRanking in 1..50)) -> SinglePlayerContentCatalog.UnlockStage.FOUNDATION_MIDDLE
            cultivator.realm.order >= RealmType.ZHU_JI.order -> SinglePlayerContentCatalog.UnlockStage.FOUNDATION_EARLY
            cultivator.realm == RealmType.LIAN_QI && cultivator.realmStage.order >= RealmStage.PERFECTION.order -> SinglePlayerContentCatalog.UnlockStage.QI_PERFECTION
            cultivator.realm == RealmType.LIAN_QI && cultivator.realmStage.order >= RealmStage.LATE.order -> SinglePlayerContentCatalog.UnlockStage.QI_LATE
            cultivator.realm == RealmType.LIAN_QI && cultivator.realmStage.order >= RealmStage.MIDDLE.order -> SinglePlayerContentCatalog.UnlockStage.QI_MIDDLE
            cultivator.realm == RealmType.LIAN_QI && cultivator.realmStage.order >= RealmStage.EARLY.order -> SinglePlayerContentCatalog.UnlockStage.QI_EARLY
            // Reached only by a cultivator no realm branch matched: a boss attempt or at least one
            // dungeon run this week lifts them to QI_LATE.
            bossAttempts > 0 || scenariosWeekly >= 1 -> SinglePlayerContentCatalog.UnlockStage.QI_LATE
            // Counts days' first completions recorded by
            // OfflineProgress.recordDailyTaskCompletion.
            progress.getWeekly("daily_tasks_done") >= 3 -> SinglePlayerContentCatalog.UnlockStage.QI_MIDDLE
            else -> SinglePlayerContentCatalog.UnlockStage.QI_EARLY
        }
    }

    /**
     * Equal stages pass, and any stage ordered above the requirement also passes.
     */
    fun canUse(stage: SinglePlayerContentCatalog.UnlockStage, required: SinglePlayerContentCatalog.UnlockStage): Boolean {
        return stage.order >= required.order
    }

    fun lockedReason(required: SinglePlayerContentCatalog.UnlockStage): String {
        // As a when expression over the enum, it must list every UnlockStage value. START yields
        // an empty string.
        return when (required) {
            SinglePlayerContentCatalog.UnlockStage.START -> ""
            SinglePlayerContentCatalog.UnlockStage.QI_EARLY -> "达到炼气初期后开放。"
            SinglePlayerContentCatalog.UnlockStage.QI_MIDDLE -> "达到炼气中期后开放。"
            SinglePlayerContentCatalog.UnlockStage.QI_LATE -> "达到炼气后期后开放。"
            SinglePlayerContentCatalog.UnlockStage.QI_PERFECTION -> "达到炼气大圆满后开放。"
            SinglePlayerContentCatalog.UnlockStage.FOUNDATION_EARLY -> "达到筑基初期后开放。"
            SinglePlayerContentCatalog.UnlockStage.FOUNDATION_MIDDLE -> "达到筑基中期后开放。"
            SinglePlayerContentCatalog.UnlockStage.FOUNDATION_LATE -> "达到筑基后期后开放。"
            SinglePlayerContentCatalog.UnlockStage.GOLDEN_CORE_PREP -> "金丹前置阶段开放。"
            SinglePlayerContentCatalog.UnlockStage.GOLDEN_CORE -> "达到金丹后开放。"
            SinglePlayerContentCatalog.UnlockStage.NASCENT_SOUL -> "达到元婴后开放。"
            SinglePlayerContentCatalog.UnlockStage.SPIRIT_TRANSFORM -> "达到化神后开放。"
            SinglePlayerContentCatalog.UnlockStage.VOID_REFINING -> "达到炼虚后开放。"
            SinglePlayerContentCatalog.UnlockStage.BODY_INTEGRATION -> "达到合体后开放。"
            SinglePlayerContentCatalog.UnlockStage.GREAT_SUCCESS -> "达到大乘后开放。"
            SinglePlayerContentCatalog.UnlockStage.TRIBULATION -> "达到渡劫后开放。"
        }
    }

    /**
     * The feature name must match one of these keys exactly. Any other name gives an empty string.
     */
    fun lockedReason(feature: String): String {
        return when (feature) {
            "功法" -> "缺少残卷"
            "命格" -> "天机未显"
            "妖王" -> "妖气尚弱，需先历练"
            "宗门" -> "声望不足，尚不能立宗"
            "市场" -> "坊市商旅尚未抵达"
            "演武" -> "演武场尚未建成"
            "炼器" -> "缺少矿材"
            "秘境" -> "继续游历东岭可发现秘境入口"
            "黑市" -> "需达到筑基境界方可进入"
            "排行榜" -> "尚无战绩"
            else -> ""
        }
    }

    /**
     * A smaller stored number is treated as the better rank. Keys that are missing default to
     * Int.MAX_VALUE so they never win the minimum. For example, stored ranks 80 and 12 give 12.
     */
    private fun bestRanking(): Int {
        val prefs = appContext.getSharedPreferences("offline_ranking", Context.MODE_PRIVATE)
        return listOf("rank_TIANJIAO", "rank_DOUFA", "rank_YAOWANG", "rank_ZONGMEN")
            .map { prefs.getInt(it, Int.MAX_VALUE) }
            .minOrNull() ?: Int.MAX_VALUE
    }
}
