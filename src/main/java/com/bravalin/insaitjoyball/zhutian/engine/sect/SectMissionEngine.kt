/*
 * Builds the sect's daily and weekly mission lists and holds the fixed rank ladder. Mission
 * targets grow with sect level and rewards with the player's realm order. Each mission is an
 * immutable SectMission that callers pass through updateMissionProgress and then
 * claimMissionReward, keeping the returned copy each time. Rank lookups read sectRanks, whose
 * order getNextRank depends on. The object has no mutable state, so its functions can be called in
 * any order.
 */
package com.bravalin.insaitjoyball.zhutian.engine.sect

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

object SectMissionEngine {

    /**
     * Ranks run from lowest to highest, with requiredContribution and requiredRealm both rising.
     * getNextRank takes the following element by index, so a new rank must be inserted in its
     * correct position. Every benefits map uses the same three keys.
     */
    private val sectRanks = listOf(
        SectRank("rank_outer", "外门弟子", 0L, RealmType.LIAN_QI,
            mapOf("shop_discount" to 0.0, "exp_bonus" to 0.0, "cultivation_bonus" to 0.0),
            "刚入门的弟子，尚需努力。"),
        SectRank("rank_inner", "内门弟子", 500L, RealmType.ZHU_JI,
            mapOf("shop_discount" to 0.05, "exp_bonus" to 0.05, "cultivation_bonus" to 0.03),
            "正式弟子，享受宗门资源。"),
        SectRank("rank_core", "核心弟子", 3000L, RealmType.JIN_DAN,
            mapOf("shop_discount" to 0.10, "exp_bonus" to 0.10, "cultivation_bonus" to 0.08),
            "宗门核心，享有优先资源分配。"),
        SectRank("rank_elite", "精英弟子", 10000L, RealmType.YUAN_YING,
            mapOf("shop_discount" to 0.15, "exp_bonus" to 0.15, "cultivation_bonus" to 0.12),
            "宗门精英，可参与高层决策。"),
        SectRank("rank_elder", "长老", 30000L, RealmType.HUA_SHEN,
            mapOf("shop_discount" to 0.20, "exp_bonus" to 0.20, "cultivation_bonus" to 0.18),
            "宗门长老，负责管理宗门事务。"),
        SectRank("rank_great_elder", "大长老", 80000L, RealmType.LIAN_XU,
            mapOf("shop_discount" to 0.25, "exp_bonus" to 0.25, "cultivation_bonus" to 0.22),
            "宗门大长老，地位仅次于掌门。"),
        SectRank("rank_vice_master", "副掌门", 200000L, RealmType.HE_TI,
            mapOf("shop_discount" to 0.30, "exp_bonus" to 0.30, "cultivation_bonus" to 0.28),
            "宗门副掌门，辅助掌门管理。"),
        SectRank("rank_master", "掌门", 500000L, RealmType.DA_CHENG,
            mapOf("shop_discount" to 0.40, "exp_bonus" to 0.40, "cultivation_bonus" to 0.35),
            "宗门掌门，统领全宗。"),
        SectRank("rank_ancestor", "太上长老", 1500000L, RealmType.DU_JIE,
            mapOf("shop_discount" to 0.50, "exp_bonus" to 0.50, "cultivation_bonus" to 0.45),
            "宗门太上长老，超然物外。")
    )

    /**
     * Always adds three missions open from LIAN_QI, plus a crafting mission once the realm order
     * reaches ZHU_JI's.
     */
    fun generateDailyMissions(playerRealm: RealmType, sectLevel: Int): List<SectMission> {
        val missions = mutableListOf<SectMission>()
        // Realm order plus one, so a realm of order 0 still earns nonzero rewards. For a realm of
        // order 2 this gives 3, and the combat mission pays 60 contribution, 45 stones and 300
        // exp.
        val realmIdx = playerRealm.order + 1
        // Sect levels of 0 or below are treated as 1, so the combat target is then 1/2+3 = 3
        // kills.
        val lvl = sectLevel.coerceAtLeast(1)

        // Each id joins a kind prefix with the current millisecond time, so ids differ within one
        // batch but repeat if the same kind is generated twice in one millisecond.
        missions.add(SectMission(
            id = "daily_combat_${System.currentTimeMillis()}",
            name = "斩妖除魔",
            type = SectMissionType.DAILY,
            category = SectMissionCategory.COMBAT,
            requiredRealm = RealmType.LIAN_QI,
            description = "击杀妖兽，保卫宗门安宁。",
            objective = "击杀妖兽",
            targetCount = lvl / 2 + 3,
            rewardContribution = realmIdx * 20,
            rewardSpiritStones = realmIdx * 15,
            rewardExp = realmIdx * 100L,
            difficulty = 1
        ))

        // The collection target is sect level plus five, so level 5 needs 10, against 5/2+3 = 5
        // kills for combat.
        missions.add(SectMission(
            id = "daily_collect_${System.currentTimeMillis()}",
            name = "灵材采集",
            type = SectMissionType.DAILY,
            category = SectMissionCategory.COLLECTION,
            requiredRealm = RealmType.LIAN_QI,
            description = "采集灵材供宗门使用。",
            objective = "采集灵材",
            targetCount = lvl + 5,
            rewardContribution = realmIdx * 15,
            rewardSpiritStones = realmIdx * 10,
            rewardExp = realmIdx * 80L,
            difficulty = 1
        ))

        missions.add(SectMission(
            id = "daily_cultivate_${System.currentTimeMillis()}",
            name = "勤修苦练",
            type = SectMissionType.DAILY,
            category = SectMissionCategory.EXPLORATION,
            requiredRealm = RealmType.LIAN_QI,
            description = "闭关修炼提升修为。",
            objective = "闭关修炼",
            targetCount = 2,
            rewardContribution = realmIdx * 10,
            rewardSpiritStones = realmIdx * 5,
            rewardExp = realmIdx * 150L,
            difficulty = 1
        ))

        if (playerRealm.order >= RealmType.ZHU_JI.order) {
            missions.add(SectMission(
                id = "daily_craft_${System.currentTimeMillis()}",
                name = "丹药炼制",
                type = SectMissionType.DAILY,
                category = SectMissionCategory.CRAFTING,
                requiredRealm = RealmType.ZHU_JI,
                description = "为宗门炼制丹药。",
                objective = "炼制丹药",
                targetCount = 2,
                rewardContribution = realmIdx * 25,
                rewardSpiritStones = realmIdx * 20,
                rewardExp = realmIdx * 120L,
                difficulty = 2
            ))
        }

        return missions
    }

    /**
     * Always returns the boss and exploration missions. It adds further entries at YUAN_YING order
     * or above and at HUA_SHEN order or above.
     */
    fun generateWeeklyMissions(playerRealm: RealmType, sectLevel: Int): List<SectMission> {
        val missions = mutableListOf<SectMission>()
        val realmIdx = playerRealm.order + 1
        val lvl = sectLevel.coerceAtLeast(1)

        // The reward item id comes from the lowercased realm name, so ZHU_JI yields
        // pill_zhu_ji_exp_1. Sect level 5 gives a target of 5/3+1 = 2.
        missions.add(SectMission(
            id = "weekly_boss_${System.currentTimeMillis()}",
            name = "讨伐妖王",
            type = SectMissionType.WEEKLY,
            category = SectMissionCategory.COMBAT,
            requiredRealm = RealmType.ZHU_JI,
            description = "击败强大的妖王。",
            objective = "击败妖王",
            targetCount = lvl / 3 + 1,
            rewardContribution = realmIdx * 100,
            rewardSpiritStones = realmIdx * 80,
            rewardExp = realmIdx * 1000L,
            rewardItemId = "pill_${playerRealm.name.lowercase()}_exp_1",
            difficulty = 3
        ))

        missions.add(SectMission(
            id = "weekly_explore_${System.currentTimeMillis()}",
            name = "秘境探索",
            type = SectMissionType.WEEKLY,
            category = SectMissionCategory.EXPLORATION,
            requiredRealm = RealmType.JIN_DAN,
            description = "深入秘境探索未知区域。",
            objective = "完成秘境",
            targetCount = lvl / 2 + 3,
            rewardContribution = realmIdx * 80,
            rewardSpiritStones = realmIdx * 60,
            rewardExp = realmIdx * 800L,
            difficulty = 3
        ))

        // This entry is typed ELITE, and the one below is typed LEGENDARY, rather than WEEKLY.
        if (playerRealm.order >= RealmType.YUAN_YING.order) {
            missions.add(SectMission(
                id = "weekly_elite_${System.currentTimeMillis()}",
                name = "精英试炼",
                type = SectMissionType.ELITE,
                category = SectMissionCategory.COMBAT,
                requiredRealm = RealmType.YUAN_YING,
                description = "完成精英级战斗试炼。",
                objective = "完成精英试炼",
                targetCount = 2,
                rewardContribution = realmIdx * 200,
                rewardSpiritStones = realmIdx * 150,
                rewardExp = realmIdx * 3000L,
                rewardItemId = "pill_${playerRealm.name.lowercase()}_att_1",
                difficulty = 5
            ))
        }

        if (playerRealm.order >= RealmType.HUA_SHEN.order) {
            missions.add(SectMission(
                id = "weekly_legendary_${System.currentTimeMillis()}",
                name = "传奇征途",
                type = SectMissionType.LEGENDARY,
                category = SectMissionCategory.COMBAT,
                requiredRealm = RealmType.HUA_SHEN,
                description = "完成传奇级挑战，证明你的实力。",
                objective = "完成传奇挑战",
                targetCount = 1,
                rewardContribution = realmIdx * 500,
                rewardSpiritStones = realmIdx * 400,
                rewardExp = realmIdx * 10000L,
                rewardItemId = "pill_${playerRealm.name.lowercase()}_bt_1",
                difficulty = 8
            ))
        }

        return missions
    }

    /**
     * Adds progress and caps the count at targetCount, discarding any overshoot: 3 of 5 plus 4
     * gives 5 and marks the mission complete. It returns a new copy.
     */
    fun updateMissionProgress(mission: SectMission, progress: Int): SectMission {
        val newCount = (mission.currentCount + progress).coerceAtMost(mission.targetCount)
        return mission.copy(
            currentCount = newCount,
            isCompleted = newCount >= mission.targetCount
        )
    }

    /**
     * Sets isClaimed only on a completed, unclaimed mission; any other mission comes back
     * unchanged, so a repeated claim does nothing. No contribution, stones, exp or item is granted
     * here.
     */
    fun claimMissionReward(mission: SectMission): SectMission {
        return if (mission.isCompleted && !mission.isClaimed) {
            mission.copy(isClaimed = true)
        } else mission
    }

    fun getSectRanks(): List<SectRank> = sectRanks

    /**
     * 根据贡献度和境界确定当前宗门等级。
     * 使用境界门槛过滤：同时满足贡献度和境界要求才能晋升。
     */
    fun getCurrentRank(contribution: Long, realm: RealmType): SectRank {
        // Keeps ranks whose contribution and realm thresholds are both met, then picks the one
        // with the highest contribution requirement. With 5000 contribution and a realm at ZHU_JI
        // order but below JIN_DAN's, rank_core is filtered out and rank_inner is returned. If no
        // rank qualifies, the first rank is returned.
        return sectRanks
            .filter { contribution >= it.requiredContribution && realm.order >= it.requiredRealm.order }
            .maxByOrNull { it.requiredContribution }
            ?: sectRanks.first()
    }

    /**
     * Returns the rank right after the current one in list order, even if its realm requirement is
     * not yet met. It returns null at the last rank.
     */
    fun getNextRank(contribution: Long, realm: RealmType): SectRank? {
        val currentRank = getCurrentRank(contribution, realm)
        val idx = sectRanks.indexOf(currentRank)
        return if (idx < sectRanks.lastIndex) sectRanks[idx + 1] else null
    }
}
