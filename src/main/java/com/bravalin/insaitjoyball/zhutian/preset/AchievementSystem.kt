/*
 * A fixed catalogue of achievements, with lookup and progress helpers on top. It is held in a
 * singleton object as three read-only lists: 40 single-goal entries in `achievements`, five
 * three-step tier tracks in `tieredAchievements`, and five extra hidden entries in
 * `specialHiddenAchievements`. Each entry pairs one requirement (a counter type and a target
 * number) with a list of rewards. The helpers store no player progress: the caller passes in the
 * current counter value, and each helper only compares it against the stored targets with `>=` or
 * `<`. Most helpers read only `achievements`; the tier helpers read the `TieredAchievement` passed
 * to them.
 */
package com.bravalin.insaitjoyball.zhutian.preset

// ═══════════════════════════════════════════════════════════
// 成就系统
// 隐藏成就 + 成就点 + 称号奖励 + 累计里程碑
// ═══════════════════════════════════════════════════════════

object AchievementSystem {

    /**
     * The five groups used to sort entries; `achievements` holds exactly eight entries for each
     * group, 40 in total.
     */
    enum class AchievementCategory(val label: String) {
        /**
         * `label` is the display text for each group; no helper here reads it, since
         * `getAchievementsByCategory` compares the enum constant itself.
         */
        GROWTH("成长"), EXPLORATION("探索"), BATTLE("战斗"),
        MANAGEMENT("经营"), COLLECTION("收集")
    }

    /**
     * Each rarity carries a display label, a colour and the point value that
     * `calculateTotalPoints` adds up. `color` is a `Long` because literals such as 0xFF808080 are
     * larger than `Int.MAX_VALUE` and would not fit in an `Int`.
     */
    enum class AchievementRarity(val label: String, val color: Long, val pointValue: Int) {
        /**
         * The lowest point step is 10. The points then rise 10, 25, 50, 100, 200, 500, with each
         * step at least doubling the one before.
         */
        COMMON("普通", 0xFF808080, 10),
        UNCOMMON("优秀", 0xFF4CAF50, 25),
        RARE("稀有", 0xFF2196F3, 50),
        EPIC("史诗", 0xFF9C27B0, 100),
        LEGENDARY("传说", 0xFFFF9800, 200),
        /**
         * The highest tier, used by the du_jie growth entry and the hidden_all_realm special
         * entry.
         */
        MYTHIC("神话", 0xFFE91E63, 500)
    }

    /**
     * One achievement definition. `id` is the key `getAchievement` searches by, and ids in
     * `achievements` are unique, so `find` matches at most one. `isHidden` defaults to false; only
     * the visibility filters below read it.
     */
    data class Achievement(
        val id: String,
        val name: String,
        val description: String,
        val category: AchievementCategory,
        val rarity: AchievementRarity,
        val requirement: AchievementRequirement,
        val rewards: List<AchievementReward>,
        val isHidden: Boolean = false
    )

    /**
     * A single goal: completion means the caller's counter for `type` is at least `target`.
     * `description` is display text and no helper reads it. Several growth entries share type
     * BREAKTHROUGH_REALM with target 1, so from these fields alone they complete at the same
     * count.
     */
    data class AchievementRequirement(
        val type: RequirementType,
        val target: Int,
        val description: String
    )

    /**
     * The counter kinds a requirement can name. The enum only labels which counter the caller
     * should pass in; nothing here maps a type to a value.
     */
    enum class RequirementType {
        /**
         * BREAKTHROUGH also backs hidden entries described as a comeback after failures and as
         * rebirth, so the same type stands for different counters depending on the entry.
         */
        BATTLE_WIN, BATTLE_COUNT, DUNGEON_CLEAR, DUNGEON_FLOOR,
        BOSS_DEFEAT, BOSS_DEFEAT_COUNT, BREAKTHROUGH, BREAKTHROUGH_REALM,
        CULTIVATION_TIME, SPIRIT_STONES_EARN, ITEMS_COLLECT, FATES_COLLECT,
        SKILLS_LEARN, GONGFAS_LEARN, ARENA_WIN, ARENA_WIN_STREAK,
        CONSUME_ITEM, EQUIP_FULL_SET, KILL_MONSTER_TYPE,
        CHALLENGE_COMPLETE, SECT_CONTRIBUTE, MARKET_TRADE,
        SECT_DISPATCH, SECT_LEVEL, MAP_NODE_UNLOCK, MAP_ENCOUNTER,
        FATE_DRAW, TITLE_COLLECT
    }

    /**
     * One reward line. `amount` is a plain `Int`, so the largest preset, 1_000_000_000 experience,
     * still fits under `Int.MAX_VALUE`. `itemId` defaults to null and no preset in this object
     * sets it.
     */
    data class AchievementReward(
        val type: RewardType,
        val amount: Int,
        val itemId: String? = null
    )

    /**
     * TITLE rewards are always given with amount 1. SKILL_MANUAL, GONGFA_MANUAL and POINT are
     * declared, but no preset in this object uses them.
     */
    enum class RewardType { SPIRIT_STONES, CULTIVATION_EXP, LIFESPAN,
        COMPREHENSION, SKILL_MANUAL, GONGFA_MANUAL, TITLE, POINT }

    // ═══════════════════════════════════════════
    // 预设成就 (每类别8个)
    // ═══════════════════════════════════════════
    val achievements = listOf(

        // ── 成长系成就 (Growth) ──
        Achievement("growth_create_character", "初入道途", "创建角色", AchievementCategory.GROWTH, AchievementRarity.COMMON,
            AchievementRequirement(RequirementType.BREAKTHROUGH, 1, "创建角色"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 100))),
        Achievement("growth_zhu_ji", "筑基成功", "突破到筑基期", AchievementCategory.GROWTH, AchievementRarity.COMMON,
            AchievementRequirement(RequirementType.BREAKTHROUGH_REALM, 1, "突破到筑基期"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 500), AchievementReward(RewardType.LIFESPAN, 100))),
        Achievement("growth_jin_dan", "金丹大成", "突破到金丹期", AchievementCategory.GROWTH, AchievementRarity.UNCOMMON,
            AchievementRequirement(RequirementType.BREAKTHROUGH_REALM, 1, "突破到金丹期"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 2000), AchievementReward(RewardType.LIFESPAN, 300))),
        Achievement("growth_yuan_ying", "元婴显化", "突破到元婴期", AchievementCategory.GROWTH, AchievementRarity.RARE,
            AchievementRequirement(RequirementType.BREAKTHROUGH_REALM, 1, "突破到元婴期"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 10000), AchievementReward(RewardType.LIFESPAN, 500))),
        Achievement("growth_hua_sheng", "化神在即", "突破到化神期", AchievementCategory.GROWTH, AchievementRarity.EPIC,
            AchievementRequirement(RequirementType.BREAKTHROUGH_REALM, 1, "突破到化神期"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 50000), AchievementReward(RewardType.LIFESPAN, 1000))),
        Achievement("growth_seclusion_100", "闭关百日", "累计闭关100年", AchievementCategory.GROWTH, AchievementRarity.COMMON,
            AchievementRequirement(RequirementType.CULTIVATION_TIME, 100, "累计闭关100年"),
            listOf(AchievementReward(RewardType.CULTIVATION_EXP, 5000))),
        Achievement("growth_cultivation_100k", "修为精进", "累计获得修为100000", AchievementCategory.GROWTH, AchievementRarity.UNCOMMON,
            AchievementRequirement(RequirementType.SPIRIT_STONES_EARN, 100000, "累计获得修为100000"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 1000))),
        Achievement("growth_du_jie", "长生可期", "突破到渡劫期", AchievementCategory.GROWTH, AchievementRarity.MYTHIC,
            AchievementRequirement(RequirementType.BREAKTHROUGH_REALM, 1, "突破到渡劫期"),
            listOf(AchievementReward(RewardType.CULTIVATION_EXP, 500_000_000), AchievementReward(RewardType.LIFESPAN, 50000))),

        // ── 探索系成就 (Exploration) ──
        Achievement("explore_dungeon_first", "初探秘境", "完成1次副本", AchievementCategory.EXPLORATION, AchievementRarity.COMMON,
            AchievementRequirement(RequirementType.DUNGEON_CLEAR, 1, "完成1次副本"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 150))),
        Achievement("explore_dungeon_10", "秘境探险家", "完成10次副本", AchievementCategory.EXPLORATION, AchievementRarity.UNCOMMON,
            AchievementRequirement(RequirementType.DUNGEON_CLEAR, 10, "完成10次副本"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 500))),
        Achievement("explore_dungeon_50", "秘境征服者", "完成50次副本", AchievementCategory.EXPLORATION, AchievementRarity.RARE,
            AchievementRequirement(RequirementType.DUNGEON_CLEAR, 50, "完成50次副本"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 2000), AchievementReward(RewardType.CULTIVATION_EXP, 20000))),
        Achievement("explore_encounter_10", "地图行者", "触发10次奇遇", AchievementCategory.EXPLORATION, AchievementRarity.COMMON,
            AchievementRequirement(RequirementType.MAP_ENCOUNTER, 10, "触发10次奇遇"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 200))),
        Achievement("explore_map_node_10", "足迹遍布", "解锁10个地图节点", AchievementCategory.EXPLORATION, AchievementRarity.UNCOMMON,
            AchievementRequirement(RequirementType.MAP_NODE_UNLOCK, 10, "解锁10个地图节点"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 500), AchievementReward(RewardType.COMPREHENSION, 20))),
        Achievement("explore_dungeon_s_rank", "深渊探索者", "秘境S评级1次", AchievementCategory.EXPLORATION, AchievementRarity.RARE,
            AchievementRequirement(RequirementType.DUNGEON_FLOOR, 1, "秘境S评级1次"),
            listOf(AchievementReward(RewardType.CULTIVATION_EXP, 50000), AchievementReward(RewardType.COMPREHENSION, 50))),
        Achievement("explore_fate_first", "天命初显", "首次抽签命格", AchievementCategory.EXPLORATION, AchievementRarity.COMMON,
            AchievementRequirement(RequirementType.FATE_DRAW, 1, "首次抽签命格"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 100))),
        Achievement("explore_fate_5", "命格收集者", "拥有5种命格", AchievementCategory.EXPLORATION, AchievementRarity.EPIC,
            AchievementRequirement(RequirementType.FATES_COLLECT, 5, "拥有5种命格"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 10000), AchievementReward(RewardType.COMPREHENSION, 100))),

        // ── 战斗系成就 (Battle) ──
        Achievement("battle_first_win", "初战告捷", "赢得1场战斗", AchievementCategory.BATTLE, AchievementRarity.COMMON,
            AchievementRequirement(RequirementType.BATTLE_WIN, 1, "赢得1场战斗"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 100))),
        Achievement("battle_boss_hunter", "妖王猎人", "击杀1个妖王", AchievementCategory.BATTLE, AchievementRarity.UNCOMMON,
            AchievementRequirement(RequirementType.BOSS_DEFEAT, 1, "击杀1个妖王"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 1000))),
        Achievement("battle_boss_10", "妖王克星", "击杀10个妖王", AchievementCategory.BATTLE, AchievementRarity.RARE,
            AchievementRequirement(RequirementType.BOSS_DEFEAT_COUNT, 10, "累计击杀10个妖王"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 5000), AchievementReward(RewardType.CULTIVATION_EXP, 50000))),
        Achievement("battle_win_100", "战斗冠军", "赢得100场战斗", AchievementCategory.BATTLE, AchievementRarity.RARE,
            AchievementRequirement(RequirementType.BATTLE_WIN, 100, "赢得100场战斗"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 1000), AchievementReward(RewardType.CULTIVATION_EXP, 10000))),
        Achievement("battle_arena_streak_5", "竞技新星", "竞技5连胜", AchievementCategory.BATTLE, AchievementRarity.UNCOMMON,
            AchievementRequirement(RequirementType.ARENA_WIN_STREAK, 5, "竞技5连胜"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 500), AchievementReward(RewardType.COMPREHENSION, 30))),
        Achievement("battle_boss_20", "屠妖勇士", "击杀20个妖王", AchievementCategory.BATTLE, AchievementRarity.EPIC,
            AchievementRequirement(RequirementType.BOSS_DEFEAT_COUNT, 20, "累计击杀20个妖王"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 10000), AchievementReward(RewardType.CULTIVATION_EXP, 100000))),
        Achievement("battle_demon_slayer", "诛魔降妖", "击杀紫府魔影", AchievementCategory.BATTLE, AchievementRarity.LEGENDARY,
            AchievementRequirement(RequirementType.BOSS_DEFEAT, 1, "击杀紫府魔影"),
            listOf(AchievementReward(RewardType.CULTIVATION_EXP, 500000), AchievementReward(RewardType.TITLE, 1)),
            isHidden = true),
        Achievement("battle_arena_streak_20", "斗法宗师", "竞技20连胜", AchievementCategory.BATTLE, AchievementRarity.LEGENDARY,
            AchievementRequirement(RequirementType.ARENA_WIN_STREAK, 20, "竞技20连胜"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 5000), AchievementReward(RewardType.TITLE, 1))),

        // ── 经营系成就 (Management) ──
        Achievement("mgmt_sect_contribute_500", "宗门新秀", "宗门贡献累计500", AchievementCategory.MANAGEMENT, AchievementRarity.COMMON,
            AchievementRequirement(RequirementType.SECT_CONTRIBUTE, 500, "宗门贡献累计500"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 200))),
        Achievement("mgmt_market_trade_10", "商道初成", "市场交易10次", AchievementCategory.MANAGEMENT, AchievementRarity.COMMON,
            AchievementRequirement(RequirementType.MARKET_TRADE, 10, "市场交易10次"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 200))),
        Achievement("mgmt_sect_contribute_3000", "宗门栋梁", "宗门贡献累计3000", AchievementCategory.MANAGEMENT, AchievementRarity.UNCOMMON,
            AchievementRequirement(RequirementType.SECT_CONTRIBUTE, 3000, "宗门贡献累计3000"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 1000))),
        Achievement("mgmt_market_trade_50", "精打细算", "市场交易50次", AchievementCategory.MANAGEMENT, AchievementRarity.UNCOMMON,
            AchievementRequirement(RequirementType.MARKET_TRADE, 50, "市场交易50次"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 500), AchievementReward(RewardType.COMPREHENSION, 20))),
        Achievement("mgmt_sect_level_5", "宗门长老", "宗门等级达到5级", AchievementCategory.MANAGEMENT, AchievementRarity.RARE,
            AchievementRequirement(RequirementType.SECT_LEVEL, 5, "宗门等级达到5级"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 3000), AchievementReward(RewardType.CULTIVATION_EXP, 30000))),
        Achievement("mgmt_sect_dispatch_20", "门人统帅", "派遣门人20次", AchievementCategory.MANAGEMENT, AchievementRarity.RARE,
            AchievementRequirement(RequirementType.SECT_DISPATCH, 20, "派遣门人20次"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 2000))),
        Achievement("mgmt_sect_level_8", "宗门之主", "宗门等级达到8级", AchievementCategory.MANAGEMENT, AchievementRarity.EPIC,
            AchievementRequirement(RequirementType.SECT_LEVEL, 8, "宗门等级达到8级"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 10000), AchievementReward(RewardType.CULTIVATION_EXP, 100000), AchievementReward(RewardType.TITLE, 1))),
        Achievement("mgmt_market_trade_200", "商贾大亨", "市场交易200次", AchievementCategory.MANAGEMENT, AchievementRarity.EPIC,
            AchievementRequirement(RequirementType.MARKET_TRADE, 200, "市场交易200次"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 8000), AchievementReward(RewardType.COMPREHENSION, 100))),

        // ── 收集系成就 (Collection) ──
        Achievement("collect_items_10", "初窥收藏", "收集10种材料", AchievementCategory.COLLECTION, AchievementRarity.COMMON,
            AchievementRequirement(RequirementType.ITEMS_COLLECT, 10, "收集10种材料"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 200))),
        Achievement("collect_items_50", "收藏家", "收集50种材料", AchievementCategory.COLLECTION, AchievementRarity.UNCOMMON,
            AchievementRequirement(RequirementType.ITEMS_COLLECT, 50, "收集50种材料"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 1000))),
        Achievement("collect_items_100", "大收藏家", "收集100种材料", AchievementCategory.COLLECTION, AchievementRarity.RARE,
            AchievementRequirement(RequirementType.ITEMS_COLLECT, 100, "收集100种材料"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 5000))),
        Achievement("collect_skills_5", "技法初成", "学会5种技能", AchievementCategory.COLLECTION, AchievementRarity.COMMON,
            AchievementRequirement(RequirementType.SKILLS_LEARN, 5, "学会5种技能"),
            listOf(AchievementReward(RewardType.COMPREHENSION, 20))),
        Achievement("collect_gongfa_3", "功法入门", "学习3种功法", AchievementCategory.COLLECTION, AchievementRarity.COMMON,
            AchievementRequirement(RequirementType.GONGFAS_LEARN, 3, "学习3种功法"),
            listOf(AchievementReward(RewardType.CULTIVATION_EXP, 5000))),
        Achievement("collect_full_equip", "全副武装", "装备全套装备", AchievementCategory.COLLECTION, AchievementRarity.UNCOMMON,
            AchievementRequirement(RequirementType.EQUIP_FULL_SET, 1, "装备全套装备"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 500))),
        Achievement("collect_title_5", "称号收集者", "获得5个称号", AchievementCategory.COLLECTION, AchievementRarity.RARE,
            AchievementRequirement(RequirementType.TITLE_COLLECT, 5, "获得5个称号"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 3000), AchievementReward(RewardType.COMPREHENSION, 50))),
        Achievement("collect_fate_20", "天命运筹", "拥有20种命格", AchievementCategory.COLLECTION, AchievementRarity.LEGENDARY,
            AchievementRequirement(RequirementType.FATES_COLLECT, 20, "拥有20种命格"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 50000), AchievementReward(RewardType.LIFESPAN, 500))),
    )

    // ═══════════════════════════════════════════
    // 成就分档系统 (同类型成就按稀有度/数量分档)
    // ═══════════════════════════════════════════
    data class TierDef(
        val tier: String,           // "铜"/"银"/"金"
        val target: Int,
        val rewards: List<AchievementReward>,
        val rarity: AchievementRarity
    )

    /**
     * A counter-based achievement with ordered steps. `tiers` must be sorted by ascending
     * `target`, because `getTieredProgress` takes the last tier reached and `getNextTier` takes
     * the first tier not yet reached. An unsorted list would make both return the wrong step.
     */
    data class TieredAchievement(
        val baseId: String,
        val name: String,
        val description: String,
        val category: AchievementCategory,
        val tiers: List<TierDef>
    )

    /**
     * Five tier tracks, each with 铜/银/金 tiers in rising target order. The bronze and silver
     * targets of tier_sect_contribute (500, 3000) match the mgmt_sect_contribute entries in
     * `achievements`, but the silver rewards differ (1500 versus 1000 spirit stones).
     */
    val tieredAchievements = listOf(
        TieredAchievement(
            "tier_battle_win", "战无不胜", "累计赢得战斗",
            AchievementCategory.BATTLE, listOf(
                TierDef("铜", 10, listOf(AchievementReward(RewardType.SPIRIT_STONES, 300)), AchievementRarity.COMMON),
                TierDef("银", 50, listOf(AchievementReward(RewardType.SPIRIT_STONES, 1500), AchievementReward(RewardType.COMPREHENSION, 30)), AchievementRarity.UNCOMMON),
                TierDef("金", 200, listOf(AchievementReward(RewardType.SPIRIT_STONES, 8000), AchievementReward(RewardType.TITLE, 1)), AchievementRarity.RARE)
            )
        ),
        TieredAchievement(
            "tier_dungeon_clear", "秘境行者", "累计完成副本",
            AchievementCategory.EXPLORATION, listOf(
                TierDef("铜", 5, listOf(AchievementReward(RewardType.SPIRIT_STONES, 200)), AchievementRarity.COMMON),
                TierDef("银", 25, listOf(AchievementReward(RewardType.SPIRIT_STONES, 1000)), AchievementRarity.UNCOMMON),
                TierDef("金", 100, listOf(AchievementReward(RewardType.SPIRIT_STONES, 5000), AchievementReward(RewardType.COMPREHENSION, 80)), AchievementRarity.RARE)
            )
        ),
        TieredAchievement(
            "tier_boss_defeat", "斩妖除魔", "累计击杀妖王",
            AchievementCategory.BATTLE, listOf(
                TierDef("铜", 3, listOf(AchievementReward(RewardType.SPIRIT_STONES, 500)), AchievementRarity.COMMON),
                TierDef("银", 15, listOf(AchievementReward(RewardType.SPIRIT_STONES, 3000)), AchievementRarity.UNCOMMON),
                TierDef("金", 50, listOf(AchievementReward(RewardType.SPIRIT_STONES, 15000), AchievementReward(RewardType.TITLE, 1)), AchievementRarity.EPIC)
            )
        ),
        TieredAchievement(
            "tier_sect_contribute", "宗门栋梁", "累计宗门贡献",
            AchievementCategory.MANAGEMENT, listOf(
                TierDef("铜", 500, listOf(AchievementReward(RewardType.SPIRIT_STONES, 200)), AchievementRarity.COMMON),
                TierDef("银", 3000, listOf(AchievementReward(RewardType.SPIRIT_STONES, 1500)), AchievementRarity.UNCOMMON),
                TierDef("金", 10000, listOf(AchievementReward(RewardType.SPIRIT_STONES, 8000), AchievementReward(RewardType.TITLE, 1)), AchievementRarity.RARE)
            )
        ),
        TieredAchievement(
            "tier_items_collect", "万物收藏", "累计收集材料种类",
            AchievementCategory.COLLECTION, listOf(
                TierDef("铜", 10, listOf(AchievementReward(RewardType.SPIRIT_STONES, 200)), AchievementRarity.COMMON),
                TierDef("银", 50, listOf(AchievementReward(RewardType.SPIRIT_STONES, 1000)), AchievementRarity.UNCOMMON),
                TierDef("金", 150, listOf(AchievementReward(RewardType.SPIRIT_STONES, 5000), AchievementReward(RewardType.COMPREHENSION, 100)), AchievementRarity.RARE)
            )
        )
    )

    // ═══════════════════════════════════════════
    // 特殊隐藏成就
    // ═══════════════════════════════════════════
    val specialHiddenAchievements = listOf(
        Achievement("hidden_breakthrough_fail_3", "百折不挠", "连续3次突破失败后成功突破", AchievementCategory.GROWTH,
            AchievementRarity.LEGENDARY, AchievementRequirement(RequirementType.BREAKTHROUGH, 1, "连续3次失败后成功"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 10000), AchievementReward(RewardType.LIFESPAN, 500)), isHidden = true),
        Achievement("hidden_all_realm", "九天至尊", "达到渡劫期大圆满", AchievementCategory.GROWTH,
            AchievementRarity.MYTHIC, AchievementRequirement(RequirementType.BREAKTHROUGH_REALM, 9, "达到渡劫大圆满"),
            listOf(AchievementReward(RewardType.CULTIVATION_EXP, 1_000_000_000), AchievementReward(RewardType.TITLE, 1)), isHidden = true),
        Achievement("hidden_reincarnate_3", "三世轮回", "转世3次", AchievementCategory.GROWTH,
            AchievementRarity.EPIC, AchievementRequirement(RequirementType.BREAKTHROUGH, 3, "转世3次"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 20000), AchievementReward(RewardType.LIFESPAN, 1000)), isHidden = true),
        Achievement("hidden_stones_1m", "灵石大亨", "累计获得100万灵石", AchievementCategory.COLLECTION,
            AchievementRarity.EPIC, AchievementRequirement(RequirementType.SPIRIT_STONES_EARN, 1_000_000, "累计获得100万灵石"),
            listOf(AchievementReward(RewardType.COMPREHENSION, 200)), isHidden = true),
        Achievement("hidden_map_all", "踏遍诸天", "探索所有地图节点", AchievementCategory.EXPLORATION,
            AchievementRarity.LEGENDARY, AchievementRequirement(RequirementType.MAP_NODE_UNLOCK, 23, "探索所有地图节点"),
            listOf(AchievementReward(RewardType.SPIRIT_STONES, 50000), AchievementReward(RewardType.TITLE, 1)), isHidden = true),
    )

    // ═══════════════════════════════════════════
    // 工具方法
    // ═══════════════════════════════════════════
    fun getAchievement(id: String): Achievement? = achievements.find { it.id == id }
    /**
     * Keeps list order and returns a new list. Each category yields eight entries; any entries
     * added to `achievements` later would also be counted.
     */
    fun getAchievementsByCategory(category: AchievementCategory) = achievements.filter { it.category == category }
    /**
     * Returns an empty list for a rarity with no entries. With the current data, MYTHIC returns
     * one entry, because hidden_all_realm lives in `specialHiddenAchievements`, which is not
     * searched.
     */
    fun getAchievementsByRarity(rarity: AchievementRarity) = achievements.filter { it.rarity == rarity }
    /**
     * This filter and `getHiddenAchievements` split `achievements` into two disjoint parts that
     * together cover every entry. Here that is 39 visible entries.
     */
    fun getVisibleAchievements() = achievements.filter { !it.isHidden }
    /**
     * Searches only `achievements`, where battle_demon_slayer is the single hidden entry, so the
     * result has one element. Entries in `specialHiddenAchievements` are never returned.
     */
    fun getHiddenAchievements() = achievements.filter { it.isHidden }
    /**
     * Adds up the rarity points of every entry in `achievements`, hidden or not and regardless of
     * progress, so it is the catalogue maximum rather than a player's score. With the current
     * data: 12 COMMON × 10 + 10 UNCOMMON × 25 + 9 RARE × 50 + 5 EPIC × 100 + 3 LEGENDARY × 200 + 1
     * MYTHIC × 500 = 2420. Tier and special hidden entries add nothing.
     */
    fun calculateTotalPoints(): Int = achievements.sumOf { it.rarity.pointValue }
    /**
     * Builds the progress line shown for an entry from the caller's counter value. It uses the
     * same `>=` test as `isCompleted`, so the text and the completion check always agree.
     */
    fun getProgressText(achievement: Achievement, current: Int): String {
        // Only the requirement's target is used; its type is not checked, so the caller must pass
        // the counter that matches `requirement.type`.
        val target = achievement.requirement.target
        // Example: target 10 with current 7 gives "进度: 7/10", while 10 or 15 gives "已完成". A
        // current value above the target is never shown as a fraction, and a negative value is
        // printed as it is.
        return if (current >= target) "已完成" else "进度: $current/$target"
    }
    /**
     * True once `current` reaches the target, with no upper bound. It keeps no memory between
     * calls, so a counter that drops back below the target makes it return false again.
     */
    fun isCompleted(achievement: Achievement, current: Int): Boolean = current >= achievement.requirement.target

    // 分档成就：获取某个分档成就的当前进度
    fun getTieredProgress(tiered: TieredAchievement, currentValue: Int): Pair<TierDef, Int> {
        // Picks the highest tier whose target the value has reached. For tier_battle_win
        // (10/50/200), a value of 60 gives 银 and 200 gives 金. If no tier is reached, it falls back
        // to the first tier, so a value of 5 returns 铜 even though 5 < 10. The caller must
        // therefore check the value against the tier's target to know whether that tier is really
        // earned. An empty `tiers` list makes `first()` throw `NoSuchElementException`.
        val currentTier = tiered.tiers.lastOrNull { currentValue >= it.target }
            ?: tiered.tiers.first()
        // The value is passed back unchanged, paired with the chosen tier, so the caller can
        // render both from one call.
        return currentTier to currentValue
    }

    // 分档成就：获取下一个目标
    fun getNextTier(tiered: TieredAchievement, currentValue: Int): TierDef? {
        // Returns the lowest tier still above the value. For tier_battle_win, a value of 60 gives
        // 金 (200), and exactly 50 also gives 金 because 50 < 50 is false. Any value at or above the
        // last target (200) gives null, which marks the track as fully done.
        return tiered.tiers.firstOrNull { currentValue < it.target }
    }
}
