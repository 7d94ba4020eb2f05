/*
 * Runs an offline arena that needs no network: it serves opponents for a realm, scores each fight
 * and maps a score to a rank title. A fixed table holds 44 preset opponents, grouped by realm: ten
 * for LIAN_QI, ten for ZHU_JI, and eight each for JIN_DAN, YUAN_YING and HUA_SHEN. Any other realm
 * gets eight generated opponents at PERFECTION stage instead. Score deltas depend on the power
 * ratio between player and opponent and on the current win streak. The object keeps only read-only
 * lists, and ArenaRecord is a mutable holder that nothing here updates, so the caller must apply
 * each returned delta to it.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import kotlin.random.Random

/**
 * 本地竞技场系统
 * 离线PK系统，对手为预设或动态生成
 */
object LocalArenaSystem {

    // ==================== 数据模型 ====================

    /** 竞技场排名数据 */
    data class ArenaRecord(
        var score: Int = 1000,      // 排名积分
        var rank: Int = 1,           // 名次
        var totalBattles: Int = 0,   // 总战斗次数
        var winCount: Int = 0,       // 胜利次数
        var loseCount: Int = 0,      // 失败次数
        var streakWins: Int = 0,     // 连胜次数
        var streakLoses: Int = 0,    // 连败次数
        var maxStreakWins: Int = 0,  // 最高连胜
        var lastBattleTime: Long = 0 // 上次战斗时间
    )

    /** 竞技场对手 */
    data class ArenaOpponent(
        val id: String,
        val name: String,
        val title: String,           // 称号
        val realm: RealmType,        // 境界
        val realmStage: RealmStage,  // 境界阶段
        val power: Long,             // 总战力
        val attack: Int,
        val defense: Int,
        val speed: Int,
        val hp: Int,
        val mp: Int,
        val skills: List<String>,    // 技能列表
        val personality: Personality,// 性格
        val wins: Int,               // 历史胜利
        val losses: Int,             // 历史失败
        val specialty: String,       // 特长
        val description: String      // 描述
    )

    /** 对手性格 */
    enum class Personality(val label: String, val style: String) {
        /**
         * Each constant carries a display label and a short style word. The generator draws one
         * uniformly with entries.random(), so adding or removing a constant changes the odds for
         * generated opponents. Preset opponents name their personality explicitly and are not
         * affected.
         */
        AGGRESSIVE("激进型", "进攻"),
        DEFENSIVE("防守型", "防守"),
        BALANCED("均衡型", "平衡"),
        TRICKY("诡道型", "诡计"),
        BURST("爆发型", "爆发")
    }

    /** 竞技场奖励 */
    data class ArenaReward(
        val winStreak: Int,          // 连胜要求
        val scoreBonus: Int,         // 积分奖励
        val spiritStones: Int,       // 灵石奖励
        val description: String      // 描述
    )

    // ==================== 预设对手 ====================

    /** 各境界段位的预设对手 */
    private val opponents: List<ArenaOpponent> = listOf(
        // ==================== 炼气期对手（10人）====================
        ArenaOpponent(
            id = "lq_001", name = "赵天行", title = "散修",
            realm = RealmType.LIAN_QI, realmStage = RealmStage.EARLY,
            power = 800L, attack = 60, defense = 40, speed = 55,
            hp = 1200, mp = 600,
            skills = listOf("灵气弹", "护体灵光"), personality = Personality.AGGRESSIVE,
            wins = 45, losses = 12, specialty = "攻势凶猛", description = "初入修途的散修，剑法凌厉。"
        ),
        ArenaOpponent(
            id = "lq_002", name = "钱云裳", title = "碧落弟子",
            realm = RealmType.LIAN_QI, realmStage = RealmStage.EARLY,
            power = 750L, attack = 50, defense = 70, speed = 65,
            hp = 1400, mp = 700,
            skills = listOf("清风掌", "护体灵光"), personality = Personality.DEFENSIVE,
            wins = 30, losses = 10, specialty = "防守稳健", description = "碧落门女弟子，身法飘逸。"
        ),
        ArenaOpponent(
            id = "lq_003", name = "孙玄明", title = "游侠散修",
            realm = RealmType.LIAN_QI, realmStage = RealmStage.MIDDLE,
            power = 1100L, attack = 70, defense = 50, speed = 80,
            hp = 1500, mp = 650,
            skills = listOf("清风掌", "风刃"), personality = Personality.TRICKY,
            wins = 35, losses = 18, specialty = "来去如风", description = "走南闯北的散修，身法诡异。"
        ),
        ArenaOpponent(
            id = "lq_004", name = "李道衍", title = "火云洞弟子",
            realm = RealmType.LIAN_QI, realmStage = RealmStage.MIDDLE,
            power = 1000L, attack = 85, defense = 35, speed = 60,
            hp = 1100, mp = 550,
            skills = listOf("火球术", "灵气弹"), personality = Personality.BURST,
            wins = 28, losses = 15, specialty = "爆发力强", description = "火系功法初成，爆发惊人。"
        ),
        ArenaOpponent(
            id = "lq_005", name = "周清虚", title = "清虚观居士",
            realm = RealmType.LIAN_QI, realmStage = RealmStage.LATE,
            power = 1400L, attack = 60, defense = 80, speed = 65,
            hp = 1800, mp = 800,
            skills = listOf("筑基剑诀", "护体灵光"), personality = Personality.DEFENSIVE,
            wins = 40, losses = 8, specialty = "防御稳健", description = "以守为攻，消耗对手至虚弱。"
        ),
        ArenaOpponent(
            id = "lq_006", name = "吴无极", title = "天机阁散人",
            realm = RealmType.LIAN_QI, realmStage = RealmStage.LATE,
            power = 1300L, attack = 75, defense = 55, speed = 75,
            hp = 1350, mp = 700,
            skills = listOf("破灵击", "清风掌"), personality = Personality.BALANCED,
            wins = 32, losses = 12, specialty = "攻守均衡", description = "天机阁情报商人，见多识广。"
        ),
        ArenaOpponent(
            id = "lq_007", name = "郑紫阳", title = "紫霄宗见习",
            realm = RealmType.LIAN_QI, realmStage = RealmStage.PERFECTION,
            power = 1800L, attack = 90, defense = 60, speed = 85,
            hp = 1800, mp = 800,
            skills = listOf("筑基剑诀", "剑气纵横"), personality = Personality.AGGRESSIVE,
            wins = 50, losses = 10, specialty = "剑法凌厉", description = "紫霄宗初出茅庐的剑修。"
        ),
        ArenaOpponent(
            id = "lq_008", name = "王青莲", title = "归元山散人",
            realm = RealmType.LIAN_QI, realmStage = RealmStage.PERFECTION,
            power = 1700L, attack = 70, defense = 75, speed = 70,
            hp = 1900, mp = 850,
            skills = listOf("护体灵光", "水箭术"), personality = Personality.DEFENSIVE,
            wins = 38, losses = 14, specialty = "坚韧不拔", description = "归元山隐修，根基深厚。"
        ),
        ArenaOpponent(
            id = "lq_009", name = "冯苍穹", title = "流浪散修",
            realm = RealmType.LIAN_QI, realmStage = RealmStage.EARLY,
            power = 650L, attack = 55, defense = 35, speed = 70,
            hp = 1000, mp = 500,
            skills = listOf("风刃", "疾风步"), personality = Personality.TRICKY,
            wins = 20, losses = 25, specialty = "以弱胜强", description = "身法极快，出其不意。"
        ),
        ArenaOpponent(
            id = "lq_010", name = "陈凌霄", title = "青云居士",
            realm = RealmType.LIAN_QI, realmStage = RealmStage.MIDDLE,
            power = 1200L, attack = 65, defense = 60, speed = 60,
            hp = 1550, mp = 700,
            skills = listOf("筑基剑诀", "护体灵光"), personality = Personality.BALANCED,
            wins = 33, losses = 16, specialty = "稳中求胜", description = "青云宗外门弟子，根基扎实。"
        ),

        // ==================== 筑基期对手（10人）====================
        ArenaOpponent(
            id = "zj_001", name = "楚玉清", title = "玉清宫真传",
            realm = RealmType.ZHU_JI, realmStage = RealmStage.EARLY,
            power = 5000L, attack = 450, defense = 350, speed = 400,
            hp = 12000, mp = 6000,
            skills = listOf("筑基剑诀", "冰魄寒光", "清心咒"), personality = Personality.BALANCED,
            wins = 55, losses = 15, specialty = "冰法无双", description = "玉清宫真传弟子，冰系法术出神入化。"
        ),
        ArenaOpponent(
            id = "zj_002", name = "卫赤焰", title = "烈焰宗护法",
            realm = RealmType.ZHU_JI, realmStage = RealmStage.EARLY,
            power = 4500L, attack = 550, defense = 250, speed = 350,
            hp = 10000, mp = 5000,
            skills = listOf("火球术", "烈焰焚天", "金钟罩"), personality = Personality.AGGRESSIVE,
            wins = 48, losses = 22, specialty = "火系霸道", description = "烈焰宗护法，火焰威力惊人。"
        ),
        ArenaOpponent(
            id = "zj_003", name = "蒋幽冥", title = "幽冥谷行者",
            realm = RealmType.ZHU_JI, realmStage = RealmStage.MIDDLE,
            power = 8000L, attack = 500, defense = 400, speed = 600,
            hp = 18000, mp = 8000,
            skills = listOf("筑基剑诀", "幽冥步", "鬼影迷踪"), personality = Personality.TRICKY,
            wins = 40, losses = 25, specialty = "诡道难测", description = "幽冥谷弟子，擅长偷袭。"
        ),
        ArenaOpponent(
            id = "zj_004", name = "沈厚土", title = "地宗护法",
            realm = RealmType.ZHU_JI, realmStage = RealmStage.MIDDLE,
            power = 7000L, attack = 350, defense = 700, speed = 400,
            hp = 25000, mp = 9000,
            skills = listOf("铁壁", "厚土壁", "地裂术"), personality = Personality.DEFENSIVE,
            wins = 32, losses = 15, specialty = "铜墙铁壁", description = "地宗护法，防御极强。"
        ),
        ArenaOpponent(
            id = "zj_005", name = "韩天雷", title = "雷音阁少主",
            realm = RealmType.ZHU_JI, realmStage = RealmStage.LATE,
            power = 12000L, attack = 800, defense = 400, speed = 550,
            hp = 22000, mp = 10000,
            skills = listOf("落雷", "天雷引", "雷动九天"), personality = Personality.BURST,
            wins = 52, losses = 18, specialty = "雷法通神", description = "雷音阁少主，雷系爆发极强。"
        ),
        ArenaOpponent(
            id = "zj_006", name = "杨剑心", title = "蜀山剑修",
            realm = RealmType.ZHU_JI, realmStage = RealmStage.LATE,
            power = 11000L, attack = 750, defense = 450, speed = 500,
            hp = 20000, mp = 9500,
            skills = listOf("筑基剑诀", "万剑归宗", "疾风步"), personality = Personality.AGGRESSIVE,
            wins = 42, losses = 16, specialty = "剑道天才", description = "蜀山新一代剑修天才。"
        ),
        ArenaOpponent(
            id = "zj_007", name = "朱玄水", title = "归元湖真人",
            realm = RealmType.ZHU_JI, realmStage = RealmStage.PERFECTION,
            power = 18000L, attack = 700, defense = 650, speed = 600,
            hp = 32000, mp = 14000,
            skills = listOf("沧海横流", "水幕天华", "碧水清心"), personality = Personality.DEFENSIVE,
            wins = 55, losses = 12, specialty = "水法绵长", description = "归元湖隐修，水法深厚。"
        ),
        ArenaOpponent(
            id = "zj_008", name = "秦木灵", title = "苍梧宫弟子",
            realm = RealmType.ZHU_JI, realmStage = RealmStage.PERFECTION,
            power = 16000L, attack = 650, defense = 550, speed = 580,
            hp = 28000, mp = 15000,
            skills = listOf("青木长生诀", "木灵回春诀", "青木愈伤"), personality = Personality.BALANCED,
            wins = 48, losses = 14, specialty = "生生不息", description = "苍梧宫弟子，愈战愈强。"
        ),
        ArenaOpponent(
            id = "zj_009", name = "许冰心", title = "广寒宫弟子",
            realm = RealmType.ZHU_JI, realmStage = RealmStage.MIDDLE,
            power = 7500L, attack = 480, defense = 420, speed = 520,
            hp = 19000, mp = 8500,
            skills = listOf("寒冰刺", "冰莲绽放", "清心咒"), personality = Personality.TRICKY,
            wins = 36, losses = 20, specialty = "冷静制敌", description = "冰属性功法，冷静克制。"
        ),
        ArenaOpponent(
            id = "zj_010", name = "何铁甲", title = "玄铁洞散修",
            realm = RealmType.ZHU_JI, realmStage = RealmStage.EARLY,
            power = 5500L, attack = 400, defense = 550, speed = 380,
            hp = 22000, mp = 7000,
            skills = listOf("铁壁", "山岳崩摧", "金钟罩"), personality = Personality.DEFENSIVE,
            wins = 30, losses = 10, specialty = "铁壁无双", description = "玄铁洞苦修，防御惊人。"
        ),

        // ==================== 金丹期对手（8人）====================
        ArenaOpponent(
            id = "jd_001", name = "吕玄天", title = "玄天宗宗主",
            realm = RealmType.JIN_DAN, realmStage = RealmStage.EARLY,
            power = 50000L, attack = 3500, defense = 2800, speed = 3000,
            hp = 120000, mp = 50000,
            skills = listOf("金丹剑气", "万剑归宗", "金锋裂空"), personality = Personality.AGGRESSIVE,
            wins = 65, losses = 18, specialty = "剑道通神", description = "玄天宗宗主，剑术化境。"
        ),
        ArenaOpponent(
            id = "jd_002", name = "张九幽", title = "九幽殿殿主",
            realm = RealmType.JIN_DAN, realmStage = RealmStage.EARLY,
            power = 45000L, attack = 4200, defense = 2000, speed = 2500,
            hp = 100000, mp = 45000,
            skills = listOf("九幽冥火", "幽冥爪", "噬魂击"), personality = Personality.AGGRESSIVE,
            wins = 58, losses = 25, specialty = "魔焰滔天", description = "九幽殿殿主，魔功深厚。"
        ),
        ArenaOpponent(
            id = "jd_003", name = "孔碧海", title = "碧海宗长老",
            realm = RealmType.JIN_DAN, realmStage = RealmStage.MIDDLE,
            power = 80000L, attack = 3200, defense = 4500, speed = 3500,
            hp = 160000, mp = 70000,
            skills = listOf("沧海横流", "水幕天华", "碧水清心"), personality = Personality.DEFENSIVE,
            wins = 50, losses = 20, specialty = "水法绵长", description = "碧海宗长老，水系功法深厚。"
        ),
        ArenaOpponent(
            id = "jd_004", name = "曹金钟", title = "金刚寺首座",
            realm = RealmType.JIN_DAN, realmStage = RealmStage.MIDDLE,
            power = 70000L, attack = 2800, defense = 5500, speed = 2800,
            hp = 200000, mp = 65000,
            skills = listOf("金钟罩", "天罡护体", "金刚不坏"), personality = Personality.DEFENSIVE,
            wins = 42, losses = 12, specialty = "金刚不坏", description = "金刚寺首座，防御登峰造极。"
        ),
        ArenaOpponent(
            id = "jd_005", name = "严焚天", title = "焚天谷太上",
            realm = RealmType.JIN_DAN, realmStage = RealmStage.LATE,
            power = 150000L, attack = 6000, defense = 3200, speed = 4200,
            hp = 140000, mp = 80000,
            skills = listOf("烈火焚天", "天火燎原", "涅槃重生"), personality = Personality.BURST,
            wins = 68, losses = 15, specialty = "浴火重生", description = "焚天谷太上长老，火法至高。"
        ),
        ArenaOpponent(
            id = "jd_006", name = "华紫电", title = "紫电门真传",
            realm = RealmType.JIN_DAN, realmStage = RealmStage.LATE,
            power = 130000L, attack = 5500, defense = 3500, speed = 4800,
            hp = 125000, mp = 75000,
            skills = listOf("紫电穿云", "天雷诀", "雷动九天"), personality = Personality.BURST,
            wins = 55, losses = 18, specialty = "迅雷不及", description = "紫电门真传，雷法速度惊人。"
        ),
        ArenaOpponent(
            id = "jd_007", name = "金冰魄", title = "冰极宫长老",
            realm = RealmType.JIN_DAN, realmStage = RealmStage.PERFECTION,
            power = 220000L, attack = 7000, defense = 5000, speed = 5500,
            hp = 180000, mp = 95000,
            skills = listOf("冰封万里", "玄冰蛟影", "绝对零度"), personality = Personality.BALANCED,
            wins = 62, losses = 14, specialty = "冰封万物", description = "冰极宫长老，冰法登峰造极。"
        ),
        ArenaOpponent(
            id = "jd_008", name = "魏星辰", title = "星海阁真传",
            realm = RealmType.JIN_DAN, realmStage = RealmStage.PERFECTION,
            power = 200000L, attack = 6500, defense = 4800, speed = 5000,
            hp = 170000, mp = 90000,
            skills = listOf("星辰坠落", "聚灵阵", "五行归元"), personality = Personality.BALANCED,
            wins = 58, losses = 16, specialty = "星辰之力", description = "星海阁真传，星辰功法大成。"
        ),

        // ==================== 元婴期对手（8人）====================
        ArenaOpponent(
            id = "yy_001", name = "姜万剑", title = "万剑宗宗主",
            realm = RealmType.YUAN_YING, realmStage = RealmStage.EARLY,
            power = 800000L, attack = 45000, defense = 35000, speed = 40000,
            hp = 2000000, mp = 1000000,
            skills = listOf("万剑归宗", "剑开天门", "人剑合一"), personality = Personality.AGGRESSIVE,
            wins = 72, losses = 20, specialty = "万剑齐发", description = "万剑宗宗主，剑道集大成者。"
        ),
        ArenaOpponent(
            id = "yy_002", name = "戚血煞", title = "血煞门门主",
            realm = RealmType.YUAN_YING, realmStage = RealmStage.EARLY,
            power = 700000L, attack = 55000, defense = 28000, speed = 35000,
            hp = 1800000, mp = 900000,
            skills = listOf("血魔吞天", "噬血魔功", "血海无边"), personality = Personality.AGGRESSIVE,
            wins = 60, losses = 30, specialty = "血海滔天", description = "血煞门门主，以血为媒。"
        ),
        ArenaOpponent(
            id = "yy_003", name = "谢冰魄", title = "广寒宫宫主",
            realm = RealmType.YUAN_YING, realmStage = RealmStage.MIDDLE,
            power = 1500000L, attack = 65000, defense = 85000, speed = 55000,
            hp = 3500000, mp = 1800000,
            skills = listOf("冰封万里", "绝对零度", "极光灭绝"), personality = Personality.BALANCED,
            wins = 55, losses = 18, specialty = "冰封万物", description = "广寒宫宫主，冰系法术出神入化。"
        ),
        ArenaOpponent(
            id = "yy_004", name = "邹毒蛊", title = "五毒教教主",
            realm = RealmType.YUAN_YING, realmStage = RealmStage.MIDDLE,
            power = 1200000L, attack = 50000, defense = 40000, speed = 65000,
            hp = 2200000, mp = 1200000,
            skills = listOf("万蛊噬心", "毒雾弥漫", "蛊王降临"), personality = Personality.TRICKY,
            wins = 48, losses = 22, specialty = "防不胜防", description = "五毒教教主，用毒如神。"
        ),
        ArenaOpponent(
            id = "yy_005", name = "喻太极", title = "太极宗太上",
            realm = RealmType.YUAN_YING, realmStage = RealmStage.LATE,
            power = 2800000L, attack = 90000, defense = 95000, speed = 70000,
            hp = 4500000, mp = 2500000,
            skills = listOf("太极乾坤", "阴阳归一", "道法自然"), personality = Personality.BALANCED,
            wins = 78, losses = 12, specialty = "道法通玄", description = "太极宗太上长老，阴阳相生。"
        ),
        ArenaOpponent(
            id = "yy_006", name = "柏金翅", title = "大鹏一族",
            realm = RealmType.YUAN_YING, realmStage = RealmStage.LATE,
            power = 2500000L, attack = 100000, defense = 60000, speed = 80000,
            hp = 3200000, mp = 2000000,
            skills = listOf("金翅裂空", "虚空遁", "鹏击九天"), personality = Personality.BURST,
            wins = 60, losses = 20, specialty = "大鹏展翅", description = "大鹏一族后裔，速度惊人。"
        ),
        ArenaOpponent(
            id = "yy_007", name = "水幽冥", title = "幽冥宫宫主",
            realm = RealmType.YUAN_YING, realmStage = RealmStage.PERFECTION,
            power = 4200000L, attack = 110000, defense = 90000, speed = 85000,
            hp = 5500000, mp = 3200000,
            skills = listOf("九幽冥火", "万鬼噬天", "太阴绝杀"), personality = Personality.AGGRESSIVE,
            wins = 70, losses = 18, specialty = "幽冥之力", description = "幽冥宫宫主，阴系功法至高。"
        ),
        ArenaOpponent(
            id = "yy_008", name = "窦灵鹤", title = "仙鹤化形",
            realm = RealmType.YUAN_YING, realmStage = RealmStage.PERFECTION,
            power = 3800000L, attack = 85000, defense = 100000, speed = 95000,
            hp = 6000000, mp = 3500000,
            skills = listOf("碧水清心", "生生不息", "造化生机"), personality = Personality.DEFENSIVE,
            wins = 65, losses = 14, specialty = "生生不息", description = "仙鹤化形大妖，回复力惊人。"
        ),

        // ==================== 化神期对手（8人）====================
        ArenaOpponent(
            id = "hs_001", name = "章道祖", title = "道祖投影",
            realm = RealmType.HUA_SHEN, realmStage = RealmStage.EARLY,
            power = 15000000L, attack = 800000, defense = 600000, speed = 700000,
            hp = 30000000, mp = 18000000,
            skills = listOf("道法自然", "万法归宗", "道生一"), personality = Personality.BALANCED,
            wins = 85, losses = 10, specialty = "道法通玄", description = "道祖投影，道法通玄。"
        ),
        ArenaOpponent(
            id = "hs_002", name = "云天魔", title = "天魔化身",
            realm = RealmType.HUA_SHEN, realmStage = RealmStage.EARLY,
            power = 12000000L, attack = 950000, defense = 450000, speed = 650000,
            hp = 25000000, mp = 15000000,
            skills = listOf("天魔解体", "魔吞天地", "混沌一击"), personality = Personality.AGGRESSIVE,
            wins = 70, losses = 25, specialty = "天魔降世", description = "天魔化身，毁天灭地。"
        ),
        ArenaOpponent(
            id = "hs_003", name = "苏玄武", title = "玄武殿主",
            realm = RealmType.HUA_SHEN, realmStage = RealmStage.MIDDLE,
            power = 22000000L, attack = 700000, defense = 1100000, speed = 600000,
            hp = 45000000, mp = 25000000,
            skills = listOf("玄武护体", "龟息大法", "不灭金身"), personality = Personality.DEFENSIVE,
            wins = 65, losses = 15, specialty = "坚不可摧", description = "玄武殿主，万法不侵。"
        ),
        ArenaOpponent(
            id = "hs_004", name = "潘凤凰", title = "凤凰谷主",
            realm = RealmType.HUA_SHEN, realmStage = RealmStage.MIDDLE,
            power = 20000000L, attack = 950000, defense = 550000, speed = 900000,
            hp = 28000000, mp = 22000000,
            skills = listOf("凤舞九天", "涅槃之火", "天火燎原"), personality = Personality.BURST,
            wins = 58, losses = 20, specialty = "浴火涅槃", description = "凤凰谷主，可涅槃重生。"
        ),
        ArenaOpponent(
            id = "hs_005", name = "葛混元", title = "混元宗太上",
            realm = RealmType.HUA_SHEN, realmStage = RealmStage.LATE,
            power = 35000000L, attack = 1200000, defense = 1000000, speed = 950000,
            hp = 50000000, mp = 32000000,
            skills = listOf("混元无极", "混沌初开", "天地归元"), personality = Personality.BALANCED,
            wins = 90, losses = 8, specialty = "混元之力", description = "混元宗太上，掌控混元。"
        ),
        ArenaOpponent(
            id = "hs_006", name = "范虚空", title = "虚空行者",
            realm = RealmType.HUA_SHEN, realmStage = RealmStage.LATE,
            power = 30000000L, attack = 900000, defense = 800000, speed = 1100000,
            hp = 38000000, mp = 28000000,
            skills = listOf("虚空步", "虚空破碎", "虚空吞噬"), personality = Personality.TRICKY,
            wins = 72, losses = 16, specialty = "虚空穿梭", description = "虚空行者，穿梭虚空如无物。"
        ),
        ArenaOpponent(
            id = "hs_007", name = "彭天劫", title = "天劫残念",
            realm = RealmType.HUA_SHEN, realmStage = RealmStage.PERFECTION,
            power = 55000000L, attack = 1500000, defense = 1200000, speed = 1300000,
            hp = 70000000, mp = 45000000,
            skills = listOf("天劫降临", "九天雷劫", "天罚使者"), personality = Personality.BURST,
            wins = 80, losses = 12, specialty = "天劫之威", description = "天劫残念化身，雷霆万钧。"
        ),
        ArenaOpponent(
            id = "hs_008", name = "郎青龙", title = "青龙后裔",
            realm = RealmType.HUA_SHEN, realmStage = RealmStage.PERFECTION,
            power = 48000000L, attack = 1300000, defense = 1300000, speed = 1200000,
            hp = 65000000, mp = 40000000,
            skills = listOf("沧海横流", "龙威", "天道甘霖"), personality = Personality.BALANCED,
            wins = 75, losses = 14, specialty = "龙族血脉", description = "青龙一族后裔，龙威天成。"
        )
    )

    // ==================== 核心功能 ====================

    /**
     * 获取指定境界的对手列表
     */
    fun getOpponentsForRealm(realm: RealmType): List<ArenaOpponent> {
        // The filter keeps the table's declaration order, which is not sorted by stage or power:
        // lq_009 is EARLY stage yet comes ninth among the LIAN_QI entries. The generator runs only
        // when no preset matches. A realm with even one preset entry therefore never receives
        // generated opponents. Because ifEmpty calls the generator afresh each time, repeated
        // calls for an unlisted realm return new objects. Their ids and stats repeat, but
        // personality, wins and losses are rolled again, so two lists for the same realm can
        // differ.
        return opponents.filter { it.realm == realm }.ifEmpty {
            // 如果没有该境界对手，生成一些
            generateHighRealmOpponents(realm)
        }
    }

    /**
     * 获取全部预设对手
     */
    fun getAllOpponents(): List<ArenaOpponent> = opponents

    /**
     * 生成高境界对手
     */
    private fun generateHighRealmOpponents(realm: RealmType): List<ArenaOpponent> {
        // Position in this list decides both the id suffix and the stat multiplier. Reordering
        // names therefore changes which name gets which strength.
        val names = listOf("天道化身", "虚空行者", "永恒存在", "法则守护者", "位面之主", "混沌真仙", "鸿蒙之灵", "太虚古仙")
        // This list is read with the same index as names, paired one to one. It must hold at least
        // as many entries as names, or titles[index] throws IndexOutOfBoundsException.
        val titles = listOf("至高修士", "位面意志", "法则具现", "永恒主宰", "混沌化身", "鸿蒙古仙", "太虚帝君", "万古长存")
        
        // Every stat grows linearly with index + 1. Index 0 gets power 50,000,000, attack
        // 1,500,000 and hp 60,000,000. Index 7 gets power 400,000,000, attack 12,000,000 and hp
        // 480,000,000, which is still within Int range. Random.nextInt excludes its upper bound,
        // so wins fall in 100..499 and losses in 10..49. Each id is the enum constant's name, an
        // underscore and the index, giving eight distinct ids per realm. The description embeds
        // the realm's label property.
        return names.mapIndexed { index, name ->
            ArenaOpponent(
                id = "${realm.name}_$index",
                name = name,
                title = titles[index],
                realm = realm,
                realmStage = RealmStage.PERFECTION,
                power = (50_000_000L * (index + 1)).coerceAtLeast(1L),
                attack = 1500000 * (index + 1),
                defense = 1200000 * (index + 1),
                speed = 1300000 * (index + 1),
                hp = 60000000 * (index + 1),
                mp = 40000000 * (index + 1),
                skills = listOf("终极一击", "法则压制", "位面之力"),
                personality = Personality.entries.random(),
                wins = Random.nextInt(100, 500),
                losses = Random.nextInt(10, 50),
                specialty = "至高法则",
                description = "来自${realm.label}的至高存在"
            )
        }
    }

    /**
     * 计算战斗积分变化
     */
    fun calculateScoreChange(
        playerPower: Long,
        opponentPower: Long,
        isWin: Boolean,
        currentStreak: Int
    ): Int {
        // Branches are tried top to bottom and the first true one decides. The 1.5x check must
        // therefore precede the plain "opponent is stronger" check, which would otherwise capture
        // those wins too. Multiplying playerPower by 1.5 or 0.5 turns those comparisons into
        // Double comparisons, so no fraction is lost. The result is a signed delta for the caller
        // to add to the score; only the win streak scales it.
        return when {
            // 连胜加成
            isWin && opponentPower > playerPower * 1.5 -> {
                // Each streak win adds two points here, the steepest streak scaling of all three
                // win branches.
                val streakBonus = currentStreak * 2
                // Example: player 1,000 and opponent 1,600. Since 1,600 exceeds 1,500, a streak of
                // 3 yields 25 + 6 = 31. An opponent at exactly 1,500 is not strictly greater, so
                // it drops to the next branch.
                25 + streakBonus
            }
            // This covers opponents stronger than the player but no more than 1.5x as strong. For
            // example, 1,200 against a player at 1,000 qualifies here.
            isWin && opponentPower > playerPower -> {
                val streakBonus = currentStreak
                // The streak adds one point per win, so a streak of 3 gives 18 + 3 = 21.
                18 + streakBonus
            }
            // This covers wins against an opponent of equal or lower power. Equal power counts
            // here because the previous check is strictly greater-than.
            isWin -> {
                // Integer division rounds the half-streak down. Streak 1 adds nothing and streak 3
                // adds 1, giving 12 and 13 points.
                val streakBonus = currentStreak / 2
                12 + streakBonus
            }
            // 失败惩罚
            !isWin && opponentPower < playerPower * 0.5 -> -12
            // Every other loss costs a flat 8, whether the opponent was stronger or moderately
            // weaker. No losing streak is passed in, so repeated losses never deepen the penalty
            // here.
            !isWin -> -8
            else -> -5
        }
    }

    /**
     * 获取排名称号
     */
    fun getRankTitle(score: Int): Pair<String, String> {
        // Thresholds are checked from the highest down and the first match wins. Each band
        // therefore spans from its threshold up to one below the next, for example 2500..2999 for
        // 宗师. The pair's first value is the rank name and the second its flavor phrase.
        return when {
            // The top band has no upper limit, so any score from 3000 upward, however large,
            // returns the same title.
            score >= 3000 -> "王者" to "傲视群雄"
            // Example: 2999 fails the check above and lands here. Reaching 3000 moves to the top
            // band.
            score >= 2500 -> "宗师" to "一代宗师"
            // This band spans 2000..2499. At 12 points per equal-power win with no streak,
            // climbing from 2000 to 2500 takes 42 wins.
            score >= 2000 -> "大师" to "大师风范"
            // This band spans 1500..1999. It is the first one that a single big upset cannot reach
            // from the starting score, because the largest win branch gives only 25 plus the
            // streak bonus.
            score >= 1500 -> "高手" to "难逢敌手"
            // This band spans 1200..1499, the first one above the starting 1000.
            score >= 1200 -> "精英" to "小有名气"
            // ArenaRecord's default score is 1000, exactly this threshold, so a fresh record maps
            // to 修士. A single -8 loss from there drops it to 入门.
            score >= 1000 -> "修士" to "初出茅庐"
            // This band spans 800..999. Any score below 800, including negative ones, falls to 凡人,
            // because nothing here clamps the score.
            score >= 800 -> "入门" to "仍需努力"
            else -> "凡人" to "尚在凡尘"
        }
    }

    // ==================== 奖励系统 ====================

    /** 竞技场奖励 */
    val rewardTiers: List<ArenaReward> = listOf(
        ArenaReward(3, 50, 100, "三连胜"),
        ArenaReward(5, 100, 200, "五连胜"),
        ArenaReward(10, 200, 500, "十连胜"),
        ArenaReward(20, 500, 1000, "二十连胜")
    )
}
