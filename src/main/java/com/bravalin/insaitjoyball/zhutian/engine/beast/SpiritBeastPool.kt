/*
 * Holds a fixed, in-memory catalogue of spirit beast templates and looks one up by species.
 * Entries are grouped by RealmType from LIAN_QI up to DU_JIE, and within every group the
 * RealmStage never falls. Callers either read allBeasts directly or call getBySpecies, which scans
 * that same list. Because of that scan, the order of entries decides which template a lookup
 * returns when a species appears more than once. Nothing in this object changes the list after it
 * is built.
 */
package com.bravalin.insaitjoyball.zhutian.engine.beast

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * As a Kotlin object, this is initialised once on first access, so every caller shares the same
 * allBeasts list.
 */
object SpiritBeastPool {

    /**
     * Each entry is positional: id, display name, species, element, realm and stage, then four
     * integers, a skill list, the constant 50, 0, false that every entry passes, and a final
     * integer. The integers carry no names here, so check SpiritBeast's constructor before editing
     * or reordering them. The final integer never falls from one realm group to the next: it is 2
     * or 3 in LIAN_QI, 4 in ZHU_JI, mixes 8 and 9 in HE_TI, and reaches 10 in DU_JIE. The id
     * "template_tiger" and species TIGER occur twice, in HUA_SHEN and in DA_CHENG.
     */
    val allBeasts: List<SpiritBeast> = listOf(
        // ════════════════════════════════════════════
        // 练气期
        // ════════════════════════════════════════════
        SpiritBeast("template_fox", "灵狐", SpiritBeastSpecies.FOX,
            ElementType.WIND, RealmType.LIAN_QI, RealmStage.EARLY,
            200, 30, 15, 40, listOf("狐火", "幻影"), 50, 0, false, 3),

        SpiritBeast("template_snake", "青蛇", SpiritBeastSpecies.SNAKE,
            ElementType.WOOD, RealmType.LIAN_QI, RealmStage.EARLY,
            250, 35, 20, 30, listOf("毒雾", "缠绕"), 50, 0, false, 3),

        SpiritBeast("template_carp", "锦鲤", SpiritBeastSpecies.CARP,
            ElementType.WATER, RealmType.LIAN_QI, RealmStage.EARLY,
            180, 20, 15, 25, listOf("水泡", "跃龙门"), 50, 0, false, 2),

        SpiritBeast("template_butterfly", "灵蝶", SpiritBeastSpecies.BUTTERFLY,
            ElementType.WIND, RealmType.LIAN_QI, RealmStage.EARLY,
            150, 25, 10, 45, listOf("鳞粉", "飞舞"), 50, 0, false, 2),

        SpiritBeast("template_rabbit", "玉兔", SpiritBeastSpecies.RABBIT,
            ElementType.WOOD, RealmType.LIAN_QI, RealmStage.MIDDLE,
            220, 28, 18, 35, listOf("月华", "蹦跳"), 50, 0, false, 3),

        // ════════════════════════════════════════════
        // 筑基期
        // ════════════════════════════════════════════
        SpiritBeast("template_turtle", "玄龟", SpiritBeastSpecies.TURTLE,
            ElementType.EARTH, RealmType.ZHU_JI, RealmStage.EARLY,
            500, 20, 50, 15, listOf("龟甲护盾", "地裂"), 50, 0, false, 4),

        SpiritBeast("template_deer", "仙鹿", SpiritBeastSpecies.DEER,
            ElementType.WOOD, RealmType.ZHU_JI, RealmStage.EARLY,
            350, 25, 25, 35, listOf("治愈之光", "灵角冲撞"), 50, 0, false, 4),

        SpiritBeast("template_owl", "夜枭", SpiritBeastSpecies.OWL,
            ElementType.WIND, RealmType.ZHU_JI, RealmStage.MIDDLE,
            380, 30, 22, 40, listOf("夜视", "利爪"), 50, 0, false, 4),

        SpiritBeast("template_lion", "小狮", SpiritBeastSpecies.LION,
            ElementType.FIRE, RealmType.ZHU_JI, RealmStage.MIDDLE,
            450, 35, 28, 30, listOf("狮吼", "扑击"), 50, 0, false, 4),

        // ════════════════════════════════════════════
        // 金丹期
        // ════════════════════════════════════════════
        SpiritBeast("template_crow", "火鸦", SpiritBeastSpecies.CROW,
            ElementType.FIRE, RealmType.JIN_DAN, RealmStage.EARLY,
            400, 50, 20, 35, listOf("烈焰吐息", "火羽"), 50, 0, false, 5),

        SpiritBeast("template_crane", "仙鹤", SpiritBeastSpecies.CRANE,
            ElementType.WIND, RealmType.JIN_DAN, RealmStage.EARLY,
            450, 45, 25, 50, listOf("鹤鸣", "风刃"), 50, 0, false, 5),

        SpiritBeast("template_peacock", "孔雀", SpiritBeastSpecies.PEACOCK,
            ElementType.WIND, RealmType.JIN_DAN, RealmStage.MIDDLE,
            480, 48, 30, 42, listOf("羽屏", "炫彩"), 50, 0, false, 5),

        SpiritBeast("template_wolf", "银狼", SpiritBeastSpecies.WOLF,
            ElementType.METAL, RealmType.JIN_DAN, RealmStage.MIDDLE,
            520, 55, 25, 40, listOf("狼嚎", "利爪"), 50, 0, false, 5),

        // ════════════════════════════════════════════
        // 元婴期
        // ════════════════════════════════════════════
        SpiritBeast("template_phoenix", "冰凰", SpiritBeastSpecies.PHOENIX,
            ElementType.ICE, RealmType.YUAN_YING, RealmStage.EARLY,
            600, 60, 30, 45, listOf("冰封", "凤鸣"), 50, 0, false, 6),

        SpiritBeast("template_qilin", "玉麒麟", SpiritBeastSpecies.QILIN,
            ElementType.WOOD, RealmType.YUAN_YING, RealmStage.MIDDLE,
            650, 55, 40, 50, listOf("祥瑞", "玉角冲"), 50, 0, false, 6),

        SpiritBeast("template_swan", "天鹅", SpiritBeastSpecies.SWAN,
            ElementType.WATER, RealmType.YUAN_YING, RealmStage.MIDDLE,
            580, 52, 32, 48, listOf("羽翼斩", "净水"), 50, 0, false, 6),

        // ════════════════════════════════════════════
        // 化神期
        // ════════════════════════════════════════════
        SpiritBeast("template_roc", "雷鹏", SpiritBeastSpecies.ROC,
            ElementType.THUNDER, RealmType.HUA_SHEN, RealmStage.EARLY,
            800, 70, 35, 55, listOf("雷击", "风雷翼"), 50, 0, false, 7),

        SpiritBeast("template_griffin", "金翅大鹏", SpiritBeastSpecies.GRIFFIN,
            ElementType.METAL, RealmType.HUA_SHEN, RealmStage.MIDDLE,
            850, 75, 40, 58, listOf("金翅斩", "俯冲"), 50, 0, false, 7),

        SpiritBeast("template_tiger", "白虎", SpiritBeastSpecies.TIGER,
            ElementType.METAL, RealmType.HUA_SHEN, RealmStage.LATE,
            900, 80, 45, 52, listOf("虎啸", "金刚爪"), 50, 0, false, 7),

        // ════════════════════════════════════════════
        // 炼虚期
        // ════════════════════════════════════════════
        SpiritBeast("template_whale", "虚空鲸", SpiritBeastSpecies.WHALE,
            ElementType.NONE, RealmType.LIAN_XU, RealmStage.EARLY,
            1200, 80, 50, 30, listOf("虚空吞噬", "维度裂缝"), 50, 0, false, 8),

        SpiritBeast("template_serpent", "蛟龙", SpiritBeastSpecies.SERPENT,
            ElementType.WATER, RealmType.LIAN_XU, RealmStage.MIDDLE,
            1100, 85, 48, 45, listOf("水龙弹", "龙卷"), 50, 0, false, 8),

        SpiritBeast("template_cheetah", "玄豹", SpiritBeastSpecies.CHEETAH,
            ElementType.WIND, RealmType.LIAN_XU, RealmStage.MIDDLE,
            950, 78, 42, 65, listOf("风影", "闪击"), 50, 0, false, 8),

        // ════════════════════════════════════════════
        // 合体期
        // ════════════════════════════════════════════
        SpiritBeast("template_dragon", "幼龙", SpiritBeastSpecies.DRAGON,
            ElementType.WATER, RealmType.HE_TI, RealmStage.EARLY,
            1500, 90, 60, 40, listOf("龙息", "龙鳞护甲"), 50, 0, false, 8),

        SpiritBeast("template_unicorn", "独角兽", SpiritBeastSpecies.UNICORN,
            ElementType.LIGHT, RealmType.HE_TI, RealmStage.MIDDLE,
            1400, 88, 55, 50, listOf("圣光", "角突"), 50, 0, false, 8),

        SpiritBeast("template_basilisk", "九头蛇", SpiritBeastSpecies.BASILISK,
            ElementType.WATER, RealmType.HE_TI, RealmStage.LATE,
            1600, 95, 65, 35, listOf("多头攻击", "剧毒"), 50, 0, false, 9),

        // ════════════════════════════════════════════
        // 大乘期
        // ════════════════════════════════════════════
        SpiritBeast("template_tiger", "白虎", SpiritBeastSpecies.TIGER,
            ElementType.METAL, RealmType.DA_CHENG, RealmStage.EARLY,
            1800, 100, 70, 50, listOf("虎啸", "金刚爪"), 50, 0, false, 9),

        SpiritBeast("template_ancient_dragon", "古龙", SpiritBeastSpecies.ANCIENT_DRAGON,
            ElementType.FIRE, RealmType.DA_CHENG, RealmStage.MIDDLE,
            2000, 110, 75, 42, listOf("龙息", "龙鳞护甲", "龙威"), 50, 0, false, 9),

        SpiritBeast("template_thunder_beast", "雷兽", SpiritBeastSpecies.THUNDER_BEAST,
            ElementType.THUNDER, RealmType.DA_CHENG, RealmStage.LATE,
            1900, 105, 68, 55, listOf("天雷", "雷盾"), 50, 0, false, 9),

        // ════════════════════════════════════════════
        // 渡劫期
        // ════════════════════════════════════════════
        SpiritBeast("template_celestial", "天马", SpiritBeastSpecies.CELESTIAL,
            ElementType.LIGHT, RealmType.DU_JIE, RealmStage.EARLY,
            2200, 115, 80, 60, listOf("天罚", "神圣之翼"), 50, 0, false, 10),

        SpiritBeast("template_divine_beast", "神兽·白泽", SpiritBeastSpecies.DIVINE_BEAST,
            ElementType.NONE, RealmType.DU_JIE, RealmStage.MIDDLE,
            2500, 120, 85, 50, listOf("神谕", "通灵"), 50, 0, false, 10),

        SpiritBeast("template_primordial_dragon", "原始祖龙", SpiritBeastSpecies.PRIMORDIAL_DRAGON,
            ElementType.NONE, RealmType.DU_JIE, RealmStage.LATE,
            3000, 130, 90, 45, listOf("祖龙之力", "龙魂不灭"), 50, 0, false, 10),
    )

    /**
     * Returns the first entry in allBeasts whose species matches, found by a linear scan in list
     * order, or null if none matches. For TIGER the scan stops at the HUA_SHEN template, whose
     * first integer is 900. The later DA_CHENG tiger, with 1800, is never returned by this method.
     * In the current list every SpiritBeastSpecies value has at least one entry. So null appears
     * only if an entry is removed, or if a species is added to the enum without a template.
     */
    fun getBySpecies(species: SpiritBeastSpecies): SpiritBeast? {
        // Only species is compared; realm and stage play no part. Moving the DA_CHENG tiger above
        // the HUA_SHEN one would change what every TIGER lookup returns.
        return allBeasts.find { it.species == species }
    }
}
