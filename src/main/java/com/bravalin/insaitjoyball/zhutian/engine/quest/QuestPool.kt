/*
 * Holds the game's fixed quest data and small lookups over it. allQuests is built once, when the
 * object is first used, from 39 main-story quests made through the private main and obj helpers.
 * Each quest names the one before it as its prerequisite, so the nine chapters form one unbroken
 * chain from main_1_1, which has none, to main_9_3. getQuestsByChapter and getQuestById only scan
 * that list. generateDailyQuests builds a fresh set of five realm-scaled daily quests on every
 * call and never adds them to allQuests, and chapters gives titles and realms keyed by the same
 * chapter numbers.
 */
package com.bravalin.insaitjoyball.zhutian.engine.quest

import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 任务池 — 全游戏任务数据
 * 主线9章 + 日常任务
 */
object QuestPool {

    /**
     * 全部预定义任务
     */
    val allQuests: List<Quest> = listOf(
        // === 第一章：初入修途 ===
        main("main_1_1", 1, "踏入修途", RealmType.LIAN_QI, RealmStage.EARLY, null,
            listOf(obj("cultivation", "cultivate", 3)),
            100, 200, 5,
            storyText = "你从昏睡中醒来，发现自己身处一片雾气缭绕的山谷之中。四周古木参天，灵气如绿色星光在空气中浮动。一位白衣老者正微笑着看着你……"),

        main("main_1_2", 1, "初探天下", RealmType.LIAN_QI, RealmStage.EARLY, "main_1_1",
            listOf(obj("exploration", "map", 3), obj("cultivation", "cultivate", 2)),
            150, 300, 5,
            storyText = "白衣老者带你走出山谷，远处山峦叠嶂，灵气纵横。你第一次看到这个修仙世界的全貌——比想象中更加壮阔，也更加危险。",
            storyChoices = listOf("谨慎探索", "大胆前行")),

        main("main_1_3", 1, "首入秘境", RealmType.LIAN_QI, RealmStage.EARLY, "main_1_2",
            listOf(obj("dungeon", "dungeon", 3), obj("battle", "any", 2)),
            200, 400, 10,
            storyText = "一处秘境入口在你面前缓缓开启，灵气从中涌出。老者说：'去吧，这是你第一次真正的考验。'",
            storyChoices = listOf("独自进入", "请求老者同行")),

        main("main_1_4", 1, "坊市交易", RealmType.LIAN_QI, RealmStage.EARLY, "main_1_3",
            listOf(obj("market", "trade", 3), obj("cultivation", "stabilize", 5)),
            250, 500, 10,
            storyText = "坊市里人声鼎沸，各种奇珍异宝摆在柜台上。一位小贩跑过来对你说：'道友，你需要什么？'",
            storyChoices = listOf("浏览法器", "购买丹药")),

        main("main_1_5", 1, "初悟大道", RealmType.LIAN_QI, RealmStage.EARLY, "main_1_4",
            listOf(obj("cultivation", "cultivate", 3), obj("exploration", "map", 2)),
            200, 400, 15,
            storyText = "修炼中你隐约感知到体内封印的存在，竹简上的文字似乎在指引你……",
            storyChoices = listOf("研读竹简", "压制封印")),

        main("main_1_6", 1, "初试炼器", RealmType.LIAN_QI, RealmStage.MIDDLE, "main_1_5",
            listOf(obj("craft", "craft", 2), obj("dungeon", "dungeon", 2)),
            300, 600, 15,
            storyText = "老者教你炼器之道：'法器是修士的第二生命。一件好的法器，能在关键时刻救你一命。'"),

        // === 第二章：筑基之路 ===
        main("main_2_1", 2, "突破筑基", RealmType.ZHU_JI, RealmStage.EARLY, "main_1_6",
            listOf(obj("breakthrough", "zhu_ji", 1), obj("cultivation", "cultivate", 5)),
            500, 1000, 20,
            storyText = "筑基，是修仙路上第一道真正的关卡。凡人之躯必须以灵力重塑，方能踏上长生大道。",
            storyChoices = listOf("全力冲击", "稳扎稳打")),

        main("main_2_2", 2, "宗门初立", RealmType.ZHU_JI, RealmStage.EARLY, "main_2_1",
            listOf(obj("sect", "sect", 3), obj("market", "trade", 3)),
            400, 800, 15,
            storyText = "你来到一座山门前，上书'云隐宗'三个大字。宗门，是修士在乱世中的根基。"),

        main("main_2_3", 2, "初试锋芒", RealmType.ZHU_JI, RealmStage.EARLY, "main_2_2",
            listOf(obj("battle", "any", 3), obj("boss", "boss", 2)),
            500, 1000, 20,
            storyText = "战斗的余温还在，你喘着粗气看向远方。这个世界不是和平的乐土，妖兽、魔修、争卷……当你弱小的时候，谁都想欺负你。"),

        main("main_2_4", 2, "丹器并修", RealmType.ZHU_JI, RealmStage.MIDDLE, "main_2_3",
            listOf(obj("craft", "craft", 3), obj("dungeon", "dungeon", 3)),
            450, 900, 20,
            storyText = "修仙之路，内外兼修。炼丹炼器，是提升实力的重要途径。"),

        main("main_2_5", 2, "经营洞府", RealmType.ZHU_JI, RealmStage.MIDDLE, "main_2_4",
            listOf(obj("sect", "sect", 5), obj("dungeon", "dungeon", 4)),
            500, 1000, 25,
            storyText = "洞府是修士的根基，一处好的洞府能让修炼事半功倍。"),

        // === 第三章：金丹大道 ===
        main("main_3_1", 3, "凝结金丹", RealmType.JIN_DAN, RealmStage.EARLY, "main_2_5",
            listOf(obj("breakthrough", "jin_dan", 1), obj("boss", "boss", 3)),
            1000, 3000, 30,
            storyText = "凝结金丹，是修士从凡入圣的分水岭。金丹一成，便可御剑飞行，遨游天地。",
            storyChoices = listOf("全力凝丹", "谨慎突破")),

        main("main_3_2", 3, "妖王试炼", RealmType.JIN_DAN, RealmStage.EARLY, "main_3_1",
            listOf(obj("boss", "boss", 5), obj("dungeon", "dungeon", 4)),
            800, 2500, 35,
            storyText = "九幽殿的追兵已经到了。一群黑衣修士包围了你的洞府……"),

        main("main_3_3", 3, "收服灵兽", RealmType.JIN_DAN, RealmStage.EARLY, "main_3_2",
            listOf(obj("sect", "sect", 5), obj("dungeon", "dungeon", 5)),
            600, 2000, 25,
            storyText = "剑痴带你来到一处灵兽栖息地：'灵兽是修士最好的伙伴，选一只与你灵根相合的。'"),

        main("main_3_4", 3, "绘制符箓", RealmType.JIN_DAN, RealmStage.MIDDLE, "main_3_3",
            listOf(obj("craft", "craft", 4), obj("market", "supply", 5)),
            700, 2200, 20,
            storyText = "符箓之道，在于以灵力为墨，以天地为纸。一张好的符箓，胜过千军万马。"),

        main("main_3_5", 3, "拍卖风云", RealmType.JIN_DAN, RealmStage.MIDDLE, "main_3_4",
            listOf(obj("dungeon", "dungeon", 6), obj("market", "trade", 5)),
            800, 2500, 25,
            storyText = "拍卖行中，各路修士齐聚。一件稀世珍宝即将现身……"),

        // === 第四章：元婴 ===
        main("main_4_1", 4, "化生元婴", RealmType.YUAN_YING, RealmStage.EARLY, "main_3_5",
            listOf(obj("breakthrough", "yuan_ying", 1), obj("boss", "boss", 5)),
            2000, 8000, 40,
            storyText = "元婴化生，标志着修士真正脱离了凡人之躯。一个熟悉的身影出现了——影煞的首领，竟然是你前世的至交好友'玄天道人'转世……",
            storyChoices = listOf("呼唤玄天", "全力应战")),

        main("main_4_2", 4, "高阶猎杀", RealmType.YUAN_YING, RealmStage.EARLY, "main_4_1",
            listOf(obj("boss", "boss", 8), obj("dungeon", "dungeon", 5)),
            1500, 6000, 35,
            storyText = "你含泪取走了玄天的道果碎片。距离封印魔尊的目标又近了一步，但你的心却越来越沉重。"),

        main("main_4_3", 4, "器灵觉醒", RealmType.YUAN_YING, RealmStage.EARLY, "main_4_2",
            listOf(obj("sect", "sect", 8), obj("craft", "craft", 5)),
            1200, 5000, 40,
            storyText = "你的器灵似乎感应到了你的心境变化，亲密度大幅提升，觉醒的契机已经到来……"),

        main("main_4_4", 4, "强敌磨砺", RealmType.YUAN_YING, RealmStage.MIDDLE, "main_4_3",
            listOf(obj("dungeon", "dungeon", 8), obj("battle", "any", 5)),
            1800, 7000, 30,
            storyText = "玄天道人倒下前，留下了一句话：'还有一块碎片……在九幽殿最深处……'"),

        // === 第五章：化神 ===
        main("main_5_1", 5, "化神蜕变", RealmType.HUA_SHEN, RealmStage.EARLY, "main_4_4",
            listOf(obj("breakthrough", "hua_shen", 1), obj("boss", "boss", 8)),
            5000, 20000, 50,
            storyText = "九幽殿主终于现身——他已经被魔尊残魂彻底吞噬。'太虚……你终究还是来了。'",
            storyChoices = listOf("正面迎战", "寻找破绽")),

        main("main_5_2", 5, "布阵之道", RealmType.HUA_SHEN, RealmStage.EARLY, "main_5_1",
            listOf(obj("sect", "sect", 10), obj("craft", "craft", 5)),
            4000, 15000, 40,
            storyText = "集齐七块碎片后，你需要布下封印大阵。阵法之道，是封印魔尊的关键。"),

        main("main_5_3", 5, "广结盟友", RealmType.HUA_SHEN, RealmStage.MIDDLE, "main_5_2",
            listOf(obj("battle", "any", 5), obj("market", "trade", 8)),
            3000, 12000, 45,
            storyText = "封印魔尊需要强大的力量，你需要更多的盟友。"),

        main("main_5_4", 5, "宗门备战", RealmType.HUA_SHEN, RealmStage.MIDDLE, "main_5_3",
            listOf(obj("boss", "boss", 10), obj("dungeon", "dungeon", 10)),
            4500, 18000, 35,
            storyText = "九幽殿的大军即将到来，宗门上下严阵以待。"),

        // === 第六章：炼虚 ===
        main("main_6_1", 6, "炼虚入道", RealmType.LIAN_XU, RealmStage.EARLY, "main_5_4",
            listOf(obj("breakthrough", "lian_xu", 1), obj("boss", "boss", 10)),
            10000, 50000, 60,
            storyText = "炼虚之境，已触及天道法则的边缘。你开始理解天道的本质——它是规则，是秩序，但并非绝对的正义。"),

        main("main_6_2", 6, "上古遗秘", RealmType.LIAN_XU, RealmStage.EARLY, "main_6_1",
            listOf(obj("dungeon", "dungeon", 12), obj("exploration", "map", 8)),
            8000, 40000, 55,
            storyText = "老修士临终前告诉你一个惊天秘密：'魔尊，其实是天道分裂出去的一部分。封印魔尊，等于封印天道的一半。'",
            storyChoices = listOf("坚定封印", "陷入沉思")),

        main("main_6_3", 6, "参悟大道", RealmType.LIAN_XU, RealmStage.MIDDLE, "main_6_2",
            listOf(obj("cultivation", "cultivate", 10), obj("sect", "sect", 12)),
            7000, 35000, 70,
            storyText = "天道惧怕任何可能打破平衡的力量。包括魔尊，也包括你。"),

        main("main_6_4", 6, "锻造至宝", RealmType.LIAN_XU, RealmStage.LATE, "main_6_3",
            listOf(obj("craft", "craft", 8), obj("market", "trade", 10)),
            9000, 45000, 50,
            storyText = "你需要一件足以承载封印之力的至宝。炼器之道，在此刻显得尤为重要。"),

        // === 第七章：合体 ===
        main("main_7_1", 7, "合体归元", RealmType.HE_TI, RealmStage.EARLY, "main_6_4",
            listOf(obj("breakthrough", "he_ti", 1), obj("boss", "boss", 8)),
            20000, 100000, 70,
            storyText = "合体之境，肉身与元婴彻底融合，修士成为真正的不朽存在。剑痴向你坦白了自己的身世……",
            storyChoices = listOf("接受剑痴", "感到震惊")),

        main("main_7_2", 7, "天劫将至", RealmType.HE_TI, RealmStage.EARLY, "main_7_1",
            listOf(obj("boss", "boss", 15), obj("dungeon", "dungeon", 10)),
            15000, 80000, 65,
            storyText = "天道降下了前所未有的大天劫，试图阻止你封印魔尊。"),

        main("main_7_3", 7, "振兴宗门", RealmType.HE_TI, RealmStage.MIDDLE, "main_7_2",
            listOf(obj("sect", "sect", 15), obj("craft", "craft", 8)),
            12000, 60000, 55,
            storyText = "宗门是你最坚实的后盾，在最终之战前，你需要确保宗门的力量。"),

        main("main_7_4", 7, "命格碎片", RealmType.HE_TI, RealmStage.LATE, "main_7_3",
            listOf(obj("dungeon", "dungeon", 15), obj("craft", "craft", 10)),
            18000, 90000, 60,
            storyText = "道果碎片在你体内共鸣，你感受到了前世太虚真人的意志。"),

        // === 第八章：大乘 ===
        main("main_8_1", 8, "大乘之路", RealmType.DA_CHENG, RealmStage.EARLY, "main_7_4",
            listOf(obj("breakthrough", "da_cheng", 1), obj("boss", "boss", 12)),
            50000, 300000, 80,
            storyText = "大乘之境，距离飞升只有一步之遥。天道对你发出最后的召唤。",
            storyChoices = listOf("坚持封印", "聆听天道")),

        main("main_8_2", 8, "三九天劫", RealmType.DA_CHENG, RealmStage.EARLY, "main_8_1",
            listOf(obj("boss", "boss", 18), obj("cultivation", "cultivate", 12)),
            40000, 250000, 75,
            storyText = "天劫的雷霆撕裂了天空，但你的目光穿透了雷云，看到了一个全新的世界。"),

        main("main_8_3", 8, "行走诸天", RealmType.DA_CHENG, RealmStage.MIDDLE, "main_8_2",
            listOf(obj("exploration", "map", 15), obj("dungeon", "dungeon", 10)),
            35000, 200000, 70,
            storyText = "封印阵开启前，天道化为人形出现在你面前：'孩子，你确定要这么做吗？'"),

        main("main_8_4", 8, "极限淬炼", RealmType.DA_CHENG, RealmStage.LATE, "main_8_3",
            listOf(obj("craft", "craft", 15), obj("sect", "sect", 18)),
            45000, 280000, 85,
            storyText = "封印仪式已经准备好了。七块道果碎片在你面前排列成北斗七星之势。"),

        // === 第九章：渡劫 ===
        main("main_9_1", 9, "踏入渡劫", RealmType.DU_JIE, RealmStage.EARLY, "main_8_4",
            listOf(obj("breakthrough", "du_jie", 1), obj("boss", "boss", 15)),
            100000, 800000, 100,
            storyText = "渡劫——修仙之路的终点，也是新的起点。封印阵在你脚下展开……",
            storyChoices = listOf("启动封印", "再做思考")),

        main("main_9_2", 9, "终极天劫", RealmType.DU_JIE, RealmStage.MIDDLE, "main_9_1",
            listOf(obj("boss", "boss", 25), obj("dungeon", "dungeon", 15)),
            80000, 600000, 100,
            storyText = "魔尊的嘶吼声响彻天地，天劫的雷霆不断落下。这是最后的考验。"),

        main("main_9_3", 9, "白日飞升", RealmType.DU_JIE, RealmStage.LATE, "main_9_2",
            listOf(obj("dungeon", "dungeon", 20), obj("boss", "boss", 20), obj("cultivation", "cultivate", 15)),
            200000, 2000000, 200,
            storyText = "封印完成的瞬间，天劫停止了。天地间一片寂静。你站在废墟之上，抬头望向苍穹——那里，一道新的光芒正在浮现。",
            storyChoices = listOf("飞升仙界", "守护人间", "重入轮回")),
    )

    /**
     * 按章节获取任务
     */
    fun getQuestsByChapter(chapter: Int): List<Quest> {
        // Linear scan that keeps allQuests order, so chapter 1 yields main_1_1 through main_1_6 in
        // story order. A chapter with no quests, such as 0 or 10, gives an empty list rather than
        // null. Daily quests carry chapter 0 but are not stored in allQuests, so they never appear
        // here.
        return allQuests.filter { it.chapter == chapter }
    }

    /**
     * 获取任务
     */
    fun getQuestById(id: String): Quest? {
        // Returns the first quest whose id matches, or null when none does. Every id in allQuests
        // is distinct, so the first match is the only one. Prerequisite ids such as main_1_6,
        // named by main_2_1, resolve through here. Ids made by generateDailyQuests, like
        // daily_battle, return null because those quests exist only in the list that call returns.
        return allQuests.find { it.id == id }
    }

    /**
     * 生成日常任务模板
     */
    fun generateDailyQuests(realm: RealmType): List<Quest> {
        // Base experience for the player's realm, rising from 100 at LIAN_QI to 200000 at DU_JIE,
        // roughly two to three times per step. This is a when expression over the enum with no
        // else branch, so it must list every RealmType, and adding a realm fails to compile until
        // a value is added here.
        val baseExp = when (realm) {
            RealmType.LIAN_QI -> 100
            RealmType.ZHU_JI -> 300
            RealmType.JIN_DAN -> 800
            RealmType.YUAN_YING -> 2000
            RealmType.HUA_SHEN -> 5000
            RealmType.LIAN_XU -> 12000
            RealmType.HE_TI -> 30000
            RealmType.DA_CHENG -> 80000
            RealmType.DU_JIE -> 200000
        }
        // The stone reward is half the experience by integer division. Every base value is even,
        // so nothing is lost: LIAN_QI gives 100 / 2 = 50, JIN_DAN gives 800 / 2 = 400 and DU_JIE
        // gives 200000 / 2 = 100000.
        val baseStones = baseExp / 2

        // Five quests, each needing a single action of a different kind. They all share the same
        // reward, chapter 0, EARLY stage and the realm passed in, so only the realm changes their
        // payout. QuestReward here takes baseStones, baseExp and a flat 5 in the same three
        // positional slots where main passes stones, exp and comprehension, followed by two extra
        // arguments that main never supplies. Ids are fixed strings, so repeated calls return new
        // lists holding quests with the same ids.
        return listOf(
            Quest("daily_cultivation", 0, "日常修炼", "日常修炼",
                QuestType.DAILY, realm, RealmStage.EARLY,
                listOf(QuestObjective("cultivation", "cultivate", 1)),
                QuestReward(baseStones, baseExp, 5, "material_pack_common", 1)),

            Quest("daily_battle", 0, "日常斗法", "日常斗法",
                QuestType.DAILY, realm, RealmStage.EARLY,
                listOf(QuestObjective("battle", "any", 1)),
                QuestReward(baseStones, baseExp, 5, "material_pack_common", 1)),

            Quest("daily_alchemy", 0, "日常炼丹", "日常炼丹",
                QuestType.DAILY, realm, RealmStage.EARLY,
                listOf(QuestObjective("alchemy", "alchemy", 1)),
                QuestReward(baseStones, baseExp, 5, "material_pack_common", 1)),

            Quest("daily_craft", 0, "日常炼器", "日常炼器",
                QuestType.DAILY, realm, RealmStage.EARLY,
                listOf(QuestObjective("craft", "craft", 1)),
                QuestReward(baseStones, baseExp, 5, "material_pack_common", 1)),

            Quest("daily_dungeon", 0, "日常秘境", "日常秘境",
                QuestType.DAILY, realm, RealmStage.EARLY,
                listOf(QuestObjective("dungeon", "dungeon", 1)),
                QuestReward(baseStones, baseExp, 5, "material_pack_common", 1)),
        )
    }

    /**
     * 辅助函数：构建主线任务
     */
    private fun main(
        id: String,
        chapter: Int,
        title: String,
        realm: RealmType,
        stage: RealmStage,
        prerequisite: String?,
        objectives: List<QuestObjective>,
        stones: Int,
        exp: Int,
        comprehension: Int,
        storyText: String? = null,
        storyChoices: List<String>? = null,
    ): Quest {
        // Every quest built here is typed MAIN, and its description is a copy of its title. The
        // reward receives only stones, exp and comprehension, positionally and in that order, so
        // swapping the stones and exp arguments at a call site still compiles: for main_1_1 it
        // would give 200 stones and 100 exp instead of 100 and 200. storyText and storyChoices
        // stay null when omitted, as for main_1_6. Where choices are given there are two, except
        // main_9_3, which has three.
        return Quest(
            id = id,
            chapter = chapter,
            title = title,
            description = title,
            type = QuestType.MAIN,
            requiredRealm = realm,
            requiredRealmStage = stage,
            objectives = objectives,
            rewards = QuestReward(stones, exp, comprehension),
            prerequisiteQuestId = prerequisite,
            storyText = storyText,
            storyChoices = storyChoices,
        )
    }

    /**
     * Shorthand for QuestObjective that passes type, target and count positionally, in the same
     * order generateDailyQuests uses. In allQuests, the opening quest of each chapter from 2 to 9
     * starts with a breakthrough objective with count 1. Its target, such as zhu_ji or du_jie, is
     * the lowercase form of that chapter's realm name.
     */
    private fun obj(type: String, target: String, count: Int): QuestObjective {
        return QuestObjective(type, target, count)
    }

    /**
     * 章节信息
     */
    data class ChapterInfo(
        val index: Int,
        val title: String,
        val realm: RealmType,
    )

    /**
     * Nine entries whose index matches the chapter numbers used in allQuests. Each realm equals
     * the requiredRealm of every quest in that chapter, so getQuestsByChapter(info.index) returns
     * the quests for that entry, for example the four YUAN_YING quests for index 4. This list is
     * initialized after allQuests because it is declared later, though neither list reads the
     * other.
     */
    val chapters = listOf(
        ChapterInfo(1, "初入修途", RealmType.LIAN_QI),
        ChapterInfo(2, "筑基之路", RealmType.ZHU_JI),
        ChapterInfo(3, "金丹大道", RealmType.JIN_DAN),
        ChapterInfo(4, "元婴出窍", RealmType.YUAN_YING),
        ChapterInfo(5, "化神飞升", RealmType.HUA_SHEN),
        ChapterInfo(6, "炼虚归真", RealmType.LIAN_XU),
        ChapterInfo(7, "合体归一", RealmType.HE_TI),
        ChapterInfo(8, "大乘圆满", RealmType.DA_CHENG),
        ChapterInfo(9, "渡劫飞升", RealmType.DU_JIE),
    )
}
