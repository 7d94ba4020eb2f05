package com.bravalin.insaitjoyball.zhutian.ui.screen

// Holds the fixed lists of origin and personality choices offered when
// creating a character.
// ── 出身选项数据 ────────────────────────────────────────────────────────────

private val originOptions = listOf(
    OriginOption("灵兽宗",    "灵兽为伴，驭兽入道", "灵石+200，凝气草+2", 200, listOf(ExtraItem("凝气草", 2))),
    OriginOption("丹鼎门",    "丹道传承，以丹入道", "灵石+100，丹药×1",  100, listOf(ExtraItem("回气丹", 1))),
    OriginOption("剑宗外门",  "剑修传承，以剑入道", "灵石+150，青铜矿+2", 150, listOf(ExtraItem("青铜矿", 2))),
    OriginOption("散修",      "无门无派，自由闯荡", "灵石+300（无额外物品）", 300),
    OriginOption("商修世家",  "商贾之家，以商入道", "灵石+500，市场折扣3%", 500),
)

// ── 性格词条数据 ────────────────────────────────────────────────────────────

private val personalityOptions = listOf(
    PersonalityOption("谨慎",  "步步为营，谋定后动", "秘境受伤-10%，奇遇稀有奖励概率5%"),
    PersonalityOption("稳重",  "道心坚定，稳步前行", "修炼效率+3%，无额外风险"),
    PersonalityOption("冒险",  "富贵险中求，勇往直前", "奇遇稀有奖励概率8%，秘境受伤5%"),
    PersonalityOption("豪爽",  "仗义疏财，快意恩仇", "市场折扣-3%，灵石消耗5%"),
    PersonalityOption("阴沉",  "深藏不露，伺机而动", "妖王伤害+5%，宗门声望获取10%"),
)
