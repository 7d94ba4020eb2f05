/*
 * Holds a fixed catalogue of skill templates and draws one of them at random. Three hand-written
 * lists (attack, heal and support) are joined with a generated grid of 18 grades × 10 element
 * seeds. Each generated entry is then expanded into five named variants, and everything is
 * gathered into allSkills when the object is initialised. Every effect is an EffectConfig list
 * built by the private damage, heal and buff helpers, which return one-element lists so that
 * several effects can be joined with +. randomSkill reads only allSkills, so a template that is
 * not part of that property can never be drawn.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade

/**
 * 技能池 — 包含普通技能与增强衍生技能。
 */
object SkillPool {

    /**
     * Immutable description of one skill. Templates are plain data values, so variants are made
     * with copy, and two templates with equal fields compare equal. effects is an ordered list of
     * EffectConfig entries; their params maps use keys such as multiplier, element, buffId,
     * chance, stat, modType and value. In this object no cost exceeds 99. Cooldown is at least 0
     * for hand-written entries and at least 1 for generated ones and their variants.
     */
    data class SkillTemplate(
        val name: String,
        val element: ElementType,
        val grade: SkillGrade,
        val description: String,
        val effects: List<EffectConfig>,
        val cost: Int, // 消耗
        val cooldown: Int // 冷却
    )

    // ========== 攻击技能 ==========
    val attackSkills = listOf(
        SkillTemplate(
            name = "黄阶剑气",
            element = ElementType.METAL,
            grade = SkillGrade.YELLOW_HIGH,
            description = "基础金属性剑气。",
            effects = damage(1.2, "金"),
            cost = 10, cooldown = 1
        ),
        SkillTemplate(
            name = "火球术",
            element = ElementType.FIRE,
            grade = SkillGrade.YELLOW_MID,
            description = "基础火系法术。",
            effects = damage(1.1, "火"),
            cost = 8, cooldown = 1
        ),
        SkillTemplate(
            name = "水箭术",
            element = ElementType.WATER,
            grade = SkillGrade.YELLOW_MID,
            description = "基础水系法术。",
            effects = damage(1.1, "水"),
            cost = 8, cooldown = 1
        ),
        SkillTemplate(
            name = "风刃",
            element = ElementType.WIND,
            grade = SkillGrade.YELLOW_LOW,
            description = "基础风系法术。",
            effects = damage(1.0, "风"),
            cost = 6, cooldown = 0
        ),
        SkillTemplate(
            name = "落雷",
            element = ElementType.THUNDER,
            grade = SkillGrade.YELLOW_HIGH,
            description = "召唤落雷攻击。",
            effects = damage(1.3, "雷"),
            cost = 12, cooldown = 1
        ),
        SkillTemplate(
            name = "寒冰刺",
            element = ElementType.ICE,
            grade = SkillGrade.YELLOW_HIGH,
            description = "冰属性穿刺攻击。",
            effects = damage(1.2, "冰"),
            cost = 10, cooldown = 1
        ),
        SkillTemplate(
            name = "青木长生诀",
            element = ElementType.WOOD,
            grade = SkillGrade.MYSTIC_HIGH,
            description = "木属性攻击兼恢复。",
            effects = damage(1.5, "木") + heal(0.5),
            cost = 18, cooldown = 2
        ),
        SkillTemplate(
            name = "沧海横流",
            element = ElementType.WATER,
            grade = SkillGrade.MYSTIC_HIGH,
            description = "大海之力横扫一线。",
            effects = damage(1.8, "水"),
            cost = 20, cooldown = 2
        ),
        SkillTemplate(
            name = "山岳崩摧",
            element = ElementType.EARTH,
            grade = SkillGrade.MYSTIC_MID,
            description = "山岳之力崩塌大地。",
            effects = damage(1.7, "土"),
            cost = 18, cooldown = 2
        ),
        SkillTemplate(
            name = "雷动九天",
            element = ElementType.THUNDER,
            grade = SkillGrade.MYSTIC_HIGH,
            description = "雷动九天之威。",
            effects = damage(2.0, "雷") + buff("stun", 0.15),
            cost = 22, cooldown = 2
        ),
        SkillTemplate(
            name = "冰莲绽放",
            element = ElementType.ICE,
            grade = SkillGrade.MYSTIC_MID,
            description = "冰莲绽放伤敌。",
            effects = damage(1.6, "冰") + buff("freeze", 0.2),
            cost = 17, cooldown = 2
        ),
        SkillTemplate(
            name = "金锋裂空",
            element = ElementType.METAL,
            grade = SkillGrade.EARTH_HIGH,
            description = "金属性剑气撕裂虚空。",
            effects = damage(2.0, "金"),
            cost = 25, cooldown = 2
        ),
        SkillTemplate(
            name = "紫电穿云",
            element = ElementType.THUNDER,
            grade = SkillGrade.EARTH_HIGH,
            description = "紫色闪电贯穿云霄。",
            effects = damage(2.4, "雷"),
            cost = 26, cooldown = 3
        ),
        SkillTemplate(
            name = "烈火焚天",
            element = ElementType.FIRE,
            grade = SkillGrade.HEAVEN_LOW,
            description = "召唤天火焚灭敌手。",
            effects = damage(2.5, "火"),
            cost = 30, cooldown = 3
        ),
        SkillTemplate(
            name = "万剑归一剑阵",
            element = ElementType.METAL,
            grade = SkillGrade.HEAVEN_HIGH,
            description = "高阶金系剑阵，万剑合势归于一击。",
            effects = damage(3.2, "金"),
            cost = 38, cooldown = 4
        ),
        SkillTemplate(
            name = "天雷诀",
            element = ElementType.THUNDER,
            grade = SkillGrade.EARTH_LOW,
            description = "金丹期雷系秘术，引天雷轰击。",
            effects = damage(3.0, "雷"),
            cost = 25, cooldown = 4
        ),
        SkillTemplate(
            name = "焚天烈焰",
            element = ElementType.FIRE,
            grade = SkillGrade.EARTH_MID,
            description = "元婴期火系绝学，烈焰焚天灭地。",
            effects = damage(3.5, "火"),
            cost = 30, cooldown = 5
        ),
        SkillTemplate(
            name = "冰封万里",
            element = ElementType.ICE,
            grade = SkillGrade.EARTH_HIGH,
            description = "元婴期冰系神通，冰封万里迟缓万物。",
            effects = damage(2.5, "冰") + buff("slow", 0.3),
            cost = 28, cooldown = 4
        ),
        SkillTemplate(
            name = "万剑归宗·极",
            element = ElementType.METAL,
            grade = SkillGrade.HEAVEN_LOW,
            description = "化神期剑道进阶神通，万剑归宗再进一步。",
            effects = damage(4.0, "金"),
            cost = 35, cooldown = 5
        ),
        SkillTemplate(
            name = "混沌一击",
            element = ElementType.NONE,
            grade = SkillGrade.HEAVEN_MID,
            description = "炼虚期无属性神通，混沌之力贯穿一切。",
            effects = damage(5.0, "无"),
            cost = 45, cooldown = 6
        ),
        SkillTemplate(
            name = "天道轮回",
            element = ElementType.THUNDER,
            grade = SkillGrade.HEAVEN_HIGH,
            description = "合体期雷系上乘神通，天道轮回雷霆万钧。",
            effects = damage(6.0, "雷"),
            cost = 55, cooldown = 7
        ),
        SkillTemplate(
            name = "虚空裂隙",
            element = ElementType.WIND,
            grade = SkillGrade.IMMORTAL_MID,
            description = "大乘期风系仙术，撕裂虚空吞噬万物。",
            effects = damage(7.0, "风"),
            cost = 65, cooldown = 8
        ),
        SkillTemplate(
            name = "混元无极",
            element = ElementType.NONE,
            grade = SkillGrade.DIVINE_MID,
            description = "渡劫期无上神通，混元之力无极无尽。",
            effects = damage(8.0, "无"),
            cost = 80, cooldown = 9
        ),
        SkillTemplate(
            name = "烈焰掌",
            element = ElementType.FIRE,
            grade = SkillGrade.MYSTIC_LOW,
            description = "筑基期火系掌法，烈焰焚掌。",
            effects = damage(1.3, "火"),
            cost = 14, cooldown = 1
        ),
        SkillTemplate(
            name = "岩崩术",
            element = ElementType.EARTH,
            grade = SkillGrade.MYSTIC_LOW,
            description = "筑基期土系法术，巨岩崩落。",
            effects = damage(1.3, "土"),
            cost = 14, cooldown = 1
        ),
        SkillTemplate(
            name = "幽冥爪",
            element = ElementType.YIN,
            grade = SkillGrade.MYSTIC_MID,
            description = "筑基期阴系神通，幽冥之力撕裂。",
            effects = damage(1.5, "阴"),
            cost = 16, cooldown = 2
        ),
        SkillTemplate(
            name = "噬魂击",
            element = ElementType.DEMON,
            grade = SkillGrade.MYSTIC_MID,
            description = "筑基期魔道秘术，噬魂夺魄。",
            effects = damage(1.5, "魔"),
            cost = 16, cooldown = 2
        ),
        SkillTemplate(
            name = "地裂斩",
            element = ElementType.EARTH,
            grade = SkillGrade.EARTH_LOW,
            description = "金丹期土系斩击，大地裂开。",
            effects = damage(2.2, "土"),
            cost = 22, cooldown = 3
        ),
        SkillTemplate(
            name = "寒霜破",
            element = ElementType.ICE,
            grade = SkillGrade.EARTH_MID,
            description = "金丹期冰系破击，寒霜碎裂。",
            effects = damage(2.4, "冰") + buff("slow", 0.15),
            cost = 24, cooldown = 3
        ),
        SkillTemplate(
            name = "天火燎原",
            element = ElementType.FIRE,
            grade = SkillGrade.HEAVEN_LOW,
            description = "元婴期火系大范围攻击，天火燎原。",
            effects = damage(2.8, "火"),
            cost = 32, cooldown = 4
        ),
        SkillTemplate(
            name = "九幽冥火",
            element = ElementType.YIN,
            grade = SkillGrade.HEAVEN_MID,
            description = "元婴期阴系冥火，焚魂灭魄。",
            effects = damage(3.0, "阴") + buff("burn", 0.2),
            cost = 35, cooldown = 4
        ),
        SkillTemplate(
            name = "灭世雷劫",
            element = ElementType.THUNDER,
            grade = SkillGrade.HEAVEN_HIGH,
            description = "化神期雷劫灭世，天威降临。",
            effects = damage(4.5, "雷"),
            cost = 40, cooldown = 5
        ),
        SkillTemplate(
            name = "星辰坠落",
            element = ElementType.EARTH,
            grade = SkillGrade.IMMORTAL_LOW,
            description = "化神期星辰之力，陨星坠落。",
            effects = damage(4.2, "土"),
            cost = 38, cooldown = 5
        ),
        SkillTemplate(
            name = "血魔吞天",
            element = ElementType.DEMON,
            grade = SkillGrade.IMMORTAL_LOW,
            description = "化神期魔道神通，血魔吞噬天地。",
            effects = damage(4.8, "魔") + heal(1.0),
            cost = 42, cooldown = 5
        ),
        SkillTemplate(
            name = "虚空破碎",
            element = ElementType.WIND,
            grade = SkillGrade.IMMORTAL_MID,
            description = "炼虚期风系神通，破碎虚空。",
            effects = damage(5.5, "风"),
            cost = 50, cooldown = 6
        ),
        SkillTemplate(
            name = "九天玄火",
            element = ElementType.FIRE,
            grade = SkillGrade.IMMORTAL_HIGH,
            description = "炼虚期火系仙阶神通，九天玄火焚灭。",
            effects = damage(5.8, "火") + buff("burn", 0.3),
            cost = 52, cooldown = 6
        ),
        SkillTemplate(
            name = "太阴绝杀",
            element = ElementType.YIN,
            grade = SkillGrade.IMMORTAL_MID,
            description = "炼虚期阴系绝杀，太阴之力灭绝。",
            effects = damage(5.2, "阴"),
            cost = 48, cooldown = 6
        ),
        SkillTemplate(
            name = "天道制裁",
            element = ElementType.THUNDER,
            grade = SkillGrade.DIVINE_LOW,
            description = "合体期天道之力制裁万物。",
            effects = damage(6.5, "雷"),
            cost = 58, cooldown = 7
        ),
        SkillTemplate(
            name = "混沌火莲",
            element = ElementType.FIRE,
            grade = SkillGrade.DIVINE_LOW,
            description = "合体期混沌火莲绽放。",
            effects = damage(6.2, "火") + buff("burn", 0.25),
            cost = 56, cooldown = 7
        ),
        SkillTemplate(
            name = "万象归墟",
            element = ElementType.NONE,
            grade = SkillGrade.DIVINE_MID,
            description = "合体期万象归墟，万物终灭。",
            effects = damage(7.0, "无"),
            cost = 62, cooldown = 7
        ),
        SkillTemplate(
            name = "星河倒转",
            element = ElementType.WATER,
            grade = SkillGrade.DIVINE_HIGH,
            description = "大乘期水系仙术，星河倒转。",
            effects = damage(7.5, "水"),
            cost = 68, cooldown = 8
        ),
        SkillTemplate(
            name = "天魔解体",
            element = ElementType.DEMON,
            grade = SkillGrade.DIVINE_HIGH,
            description = "大乘期魔道仙术，天魔解体大法。",
            effects = damage(8.0, "魔") + heal(1.5),
            cost = 72, cooldown = 8
        ),
        SkillTemplate(
            name = "极光灭绝",
            element = ElementType.ICE,
            grade = SkillGrade.DIVINE_HIGH,
            description = "大乘期冰系仙术，极光灭绝万物。",
            effects = damage(7.8, "冰") + buff("freeze", 0.25),
            cost = 70, cooldown = 8
        ),
        SkillTemplate(
            name = "天劫降临",
            element = ElementType.THUNDER,
            grade = SkillGrade.DIVINE_HIGH,
            description = "渡劫期天劫降临，雷霆审判。",
            effects = damage(9.0, "雷") + buff("stun", 0.2),
            cost = 82, cooldown = 9
        ),
        SkillTemplate(
            name = "毁灭之光",
            element = ElementType.NONE,
            grade = SkillGrade.DIVINE_HIGH,
            description = "渡劫期毁灭之光，万物归无。",
            effects = damage(9.5, "无"),
            cost = 85, cooldown = 10
        ),
        SkillTemplate(
            name = "轮回之眼",
            element = ElementType.YIN,
            grade = SkillGrade.DIVINE_HIGH,
            description = "渡劫期轮回之力，轮回之眼洞察生死。",
            effects = damage(8.5, "阴") + buff("slow", 0.4),
            cost = 80, cooldown = 9
        )
    )

    // ========== 恢复技能 ==========
    val healSkills = listOf(
        SkillTemplate(
            name = "碧水清心",
            element = ElementType.WATER,
            grade = SkillGrade.YELLOW_HIGH,
            description = "清水之力平心静气。",
            effects = heal(0.8),
            cost = 8, cooldown = 1
        ),
        SkillTemplate(
            name = "青木愈伤",
            element = ElementType.WOOD,
            grade = SkillGrade.YELLOW_HIGH,
            description = "青木之力治愈伤口。",
            effects = heal(1.0),
            cost = 10, cooldown = 1
        ),
        SkillTemplate(
            name = "回春术",
            element = ElementType.WOOD,
            grade = SkillGrade.MYSTIC_LOW,
            description = "恢复少量气血。",
            effects = heal(1.2),
            cost = 12, cooldown = 2
        ),
        SkillTemplate(
            name = "生命之泉",
            element = ElementType.WOOD,
            grade = SkillGrade.MYSTIC_HIGH,
            description = "生命之泉涌出治愈之力。",
            effects = heal(1.8),
            cost = 20, cooldown = 2
        ),
        SkillTemplate(
            name = "九转回春",
            element = ElementType.WOOD,
            grade = SkillGrade.EARTH_LOW,
            description = "金丹期治愈术，恢复大量气血。",
            effects = heal(2.5),
            cost = 25, cooldown = 3
        ),
        SkillTemplate(
            name = "太乙还丹术",
            element = ElementType.WATER,
            grade = SkillGrade.EARTH_HIGH,
            description = "元婴期治愈术，起死回生。",
            effects = heal(3.5),
            cost = 30, cooldown = 4
        ),
        SkillTemplate(
            name = "涅槃重生",
            element = ElementType.FIRE,
            grade = SkillGrade.HEAVEN_LOW,
            description = "化神期治愈术，浴火重生。",
            effects = heal(5.0) + buff("revive", 0.3),
            cost = 45, cooldown = 5
        ),
        SkillTemplate(
            name = "造化生机",
            element = ElementType.WOOD,
            grade = SkillGrade.HEAVEN_HIGH,
            description = "炼虚期治愈术，造化之力恢复生机。",
            effects = heal(6.0),
            cost = 50, cooldown = 6
        ),
        SkillTemplate(
            name = "天道甘霖",
            element = ElementType.WATER,
            grade = SkillGrade.IMMORTAL_MID,
            description = "大乘期治愈术，天道甘霖普降。",
            effects = heal(8.0),
            cost = 65, cooldown = 7
        ),
        SkillTemplate(
            name = "永生之泉",
            element = ElementType.WOOD,
            grade = SkillGrade.DIVINE_MID,
            description = "渡劫期治愈术，永生之泉涌出。",
            effects = heal(10.0),
            cost = 80, cooldown = 8
        ),
        SkillTemplate(
            name = "灵泉术",
            element = ElementType.WATER,
            grade = SkillGrade.MYSTIC_LOW,
            description = "筑基期水系治愈，灵泉洗涤伤口。",
            effects = heal(1.4),
            cost = 14, cooldown = 2
        ),
        SkillTemplate(
            name = "木灵回春诀",
            element = ElementType.WOOD,
            grade = SkillGrade.MYSTIC_MID,
            description = "筑基期木系恢复，木灵之力回春。",
            effects = heal(1.6),
            cost = 16, cooldown = 2
        ),
        SkillTemplate(
            name = "灵丹术",
            element = ElementType.WOOD,
            grade = SkillGrade.EARTH_MID,
            description = "金丹期丹道治愈，灵丹妙药回天。",
            effects = heal(2.0),
            cost = 22, cooldown = 3
        ),
        SkillTemplate(
            name = "菩提甘露",
            element = ElementType.WATER,
            grade = SkillGrade.HEAVEN_MID,
            description = "元婴期水系治愈，菩提甘露降世。",
            effects = heal(4.0),
            cost = 35, cooldown = 4
        ),
        SkillTemplate(
            name = "生生不息",
            element = ElementType.WOOD,
            grade = SkillGrade.IMMORTAL_LOW,
            description = "化神期木系治愈，生生不息绵延。",
            effects = heal(5.5),
            cost = 42, cooldown = 5
        ),
        SkillTemplate(
            name = "天地归元",
            element = ElementType.WOOD,
            grade = SkillGrade.IMMORTAL_HIGH,
            description = "炼虚期天地之力归元复生。",
            effects = heal(7.0),
            cost = 52, cooldown = 6
        ),
        SkillTemplate(
            name = "涅槃之焰",
            element = ElementType.FIRE,
            grade = SkillGrade.DIVINE_LOW,
            description = "合体期涅槃之焰治愈，浴火重生。",
            effects = heal(8.0) + buff("revive", 0.2),
            cost = 58, cooldown = 7
        ),
        SkillTemplate(
            name = "太乙真水",
            element = ElementType.WATER,
            grade = SkillGrade.DIVINE_MID,
            description = "合体期太乙真水，润泽万物。",
            effects = heal(9.0),
            cost = 62, cooldown = 7
        ),
        SkillTemplate(
            name = "造化天露",
            element = ElementType.WOOD,
            grade = SkillGrade.DIVINE_HIGH,
            description = "大乘期造化天露，起死回生。",
            effects = heal(10.0),
            cost = 70, cooldown = 8
        ),
        SkillTemplate(
            name = "不灭金身",
            element = ElementType.METAL,
            grade = SkillGrade.DIVINE_HIGH,
            description = "渡劫期不灭金身，金刚不坏。",
            effects = heal(12.0) + buff("immune_fatal", 0.5),
            cost = 85, cooldown = 9
        )
    )

    // ========== 辅助技能 ==========
    val supportSkills = listOf(
        SkillTemplate(
            name = "金钟罩",
            element = ElementType.METAL,
            grade = SkillGrade.MYSTIC_LOW,
            description = "凝聚护体金钟。",
            effects = listOf(EffectConfig(EffectType.SHIELD, params = mapOf("multiplier" to 1.0))),
            cost = 14, cooldown = 2
        ),
        SkillTemplate(
            name = "清心咒",
            element = ElementType.WATER,
            grade = SkillGrade.MYSTIC_LOW,
            description = "驱散不良状态。",
            effects = listOf(EffectConfig(EffectType.DISPEL, params = mapOf("chance" to 0.5))),
            cost = 12, cooldown = 2
        ),
        SkillTemplate(
            name = "疾风步",
            element = ElementType.WIND,
            grade = SkillGrade.YELLOW_HIGH,
            description = "短时提高速度。",
            effects = listOf(EffectConfig(EffectType.STAT_MODIFIER,
                params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.15))),
            cost = 10, cooldown = 2
        ),
        SkillTemplate(
            name = "铁壁",
            element = ElementType.EARTH,
            grade = SkillGrade.MYSTIC_MID,
            description = "凝聚土属性护盾。",
            effects = listOf(EffectConfig(EffectType.SHIELD, params = mapOf("multiplier" to 1.5))),
            cost = 16, cooldown = 3
        ),
        SkillTemplate(
            name = "聚灵阵",
            element = ElementType.NONE,
            grade = SkillGrade.EARTH_LOW,
            description = "聚拢灵气提升修为。",
            effects = listOf(EffectConfig(EffectType.STAT_MODIFIER,
                params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.2))),
            cost = 20, cooldown = 3
        ),
        SkillTemplate(
            name = "天罡护体",
            element = ElementType.METAL,
            grade = SkillGrade.EARTH_HIGH,
            description = "天罡之力护体。",
            effects = listOf(EffectConfig(EffectType.SHIELD, params = mapOf("multiplier" to 2.5))),
            cost = 28, cooldown = 4
        ),
        SkillTemplate(
            name = "五行归元",
            element = ElementType.NONE,
            grade = SkillGrade.HEAVEN_LOW,
            description = "五行归一，全属性提升。",
            effects = listOf(EffectConfig(EffectType.STAT_MODIFIER,
                params = mapOf("stat" to "all", "modType" to "percent", "value" to 0.15))),
            cost = 35, cooldown = 4
        ),
        SkillTemplate(
            name = "虚空遁",
            element = ElementType.WIND,
            grade = SkillGrade.HEAVEN_MID,
            description = "虚空遁法，闪避攻击。",
            effects = listOf(EffectConfig(EffectType.STAT_MODIFIER,
                params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.35))) +
                buff("dodge", 0.3),
            cost = 40, cooldown = 5
        ),
        SkillTemplate(
            name = "天道庇佑",
            element = ElementType.NONE,
            grade = SkillGrade.IMMORTAL_LOW,
            description = "天道庇佑，免疫致命一击。",
            effects = listOf(EffectConfig(EffectType.SHIELD, params = mapOf("multiplier" to 5.0))) +
                buff("immune_fatal", 1.0),
            cost = 55, cooldown = 6
        ),
        SkillTemplate(
            name = "创世守护",
            element = ElementType.NONE,
            grade = SkillGrade.DIVINE_LOW,
            description = "创世之力守护，全属性大幅提升。",
            effects = listOf(EffectConfig(EffectType.STAT_MODIFIER,
                params = mapOf("stat" to "all", "modType" to "percent", "value" to 0.3))) +
                buff("immune_fatal", 1.0),
            cost = 70, cooldown = 7
        ),
        SkillTemplate(
            name = "土墙术",
            element = ElementType.EARTH,
            grade = SkillGrade.YELLOW_MID,
            description = "凝聚土墙抵挡攻击。",
            effects = listOf(EffectConfig(EffectType.SHIELD, params = mapOf("multiplier" to 0.8))),
            cost = 8, cooldown = 2
        ),
        SkillTemplate(
            name = "风行术",
            element = ElementType.WIND,
            grade = SkillGrade.MYSTIC_LOW,
            description = "筑基期风系加速，身轻如燕。",
            effects = listOf(EffectConfig(EffectType.STAT_MODIFIER,
                params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.2))),
            cost = 14, cooldown = 2
        ),
        SkillTemplate(
            name = "金甲术",
            element = ElementType.METAL,
            grade = SkillGrade.MYSTIC_MID,
            description = "筑基期金系护盾，金甲护身。",
            effects = listOf(EffectConfig(EffectType.SHIELD, params = mapOf("multiplier" to 1.2))),
            cost = 16, cooldown = 3
        ),
        SkillTemplate(
            name = "四象阵",
            element = ElementType.NONE,
            grade = SkillGrade.HEAVEN_MID,
            description = "元婴期四象阵法，全属性微升。",
            effects = listOf(EffectConfig(EffectType.STAT_MODIFIER,
                params = mapOf("stat" to "all", "modType" to "percent", "value" to 0.1))),
            cost = 32, cooldown = 4
        ),
        SkillTemplate(
            name = "太极护盾",
            element = ElementType.NONE,
            grade = SkillGrade.IMMORTAL_LOW,
            description = "化神期太极之力护体。",
            effects = listOf(EffectConfig(EffectType.SHIELD, params = mapOf("multiplier" to 3.5))),
            cost = 40, cooldown = 5
        ),
        SkillTemplate(
            name = "乾坤大阵",
            element = ElementType.NONE,
            grade = SkillGrade.IMMORTAL_MID,
            description = "炼虚期乾坤阵法，攻守兼备。",
            effects = listOf(EffectConfig(EffectType.STAT_MODIFIER,
                params = mapOf("stat" to "all", "modType" to "percent", "value" to 0.2)),
                EffectConfig(EffectType.SHIELD, params = mapOf("multiplier" to 3.0))),
            cost = 50, cooldown = 6
        ),
        SkillTemplate(
            name = "天罡北斗阵",
            element = ElementType.METAL,
            grade = SkillGrade.DIVINE_LOW,
            description = "合体期天罡北斗阵，坚不可摧。",
            effects = listOf(EffectConfig(EffectType.SHIELD, params = mapOf("multiplier" to 4.5))),
            cost = 56, cooldown = 7
        ),
        SkillTemplate(
            name = "混元护体",
            element = ElementType.NONE,
            grade = SkillGrade.DIVINE_MID,
            description = "合体期混元护体，万法不侵。",
            effects = listOf(EffectConfig(EffectType.STAT_MODIFIER,
                params = mapOf("stat" to "all", "modType" to "percent", "value" to 0.25))) +
                buff("dodge", 0.2),
            cost = 60, cooldown = 7
        ),
        SkillTemplate(
            name = "万法归一",
            element = ElementType.NONE,
            grade = SkillGrade.DIVINE_HIGH,
            description = "大乘期万法归一，全属性大幅提升。",
            effects = listOf(EffectConfig(EffectType.STAT_MODIFIER,
                params = mapOf("stat" to "all", "modType" to "percent", "value" to 0.3)),
                EffectConfig(EffectType.SHIELD, params = mapOf("multiplier" to 5.0))),
            cost = 72, cooldown = 8
        ),
        SkillTemplate(
            name = "创世之盾",
            element = ElementType.NONE,
            grade = SkillGrade.DIVINE_HIGH,
            description = "渡劫期创世之力守护，万法不破。",
            effects = listOf(EffectConfig(EffectType.SHIELD, params = mapOf("multiplier" to 8.0))) +
                buff("immune_fatal", 1.0),
            cost = 88, cooldown = 10
        )
    )

    /**
     * Only generated templates get variants; each hand-written template appears once. Each
     * generated base yields five entries: the base itself; ·破 with only the name changed; ·御 with
     * cost +2; ·疾 with cooldown −1, never below 1; and ·绝 with cost +5. Both cost changes are
     * capped at 99. Example: a base with cost 30 and cooldown 2 gives ·御 cost 32, ·疾 cooldown 1
     * and ·绝 cost 35. A base with cooldown 1 gives a ·疾 equal to it except for the name. The 180
     * bases contribute 900 entries. This property comes after the three lists because object
     * properties initialise in declaration order.
     */
    val allSkills = attackSkills + healSkills + supportSkills + generatedSkills().flatMap { base ->
        listOf(
            base,
            base.copy(name = base.name + "·破"),
            base.copy(name = base.name + "·御", cost = (base.cost + 2).coerceAtMost(99)),
            base.copy(name = base.name + "·疾", cooldown = (base.cooldown - 1).coerceAtLeast(1)),
            base.copy(name = base.name + "·绝", cost = (base.cost + 5).coerceAtMost(99))
        )
    }

    /**
     * 程序化扩展：按“小境界系数”和“属性特效”批量补齐技能池。
     */
    private fun generatedSkills(): List<SkillTemplate> {
        // Pairs each grade with the damage multiplier for its generated skills, rising from 1.0 to
        // 9.2. The position in this list, not the grade itself, becomes the tier index 0 to 17.
        // That index drives cost, cooldown, form choice and buff or heal chances, so reordering or
        // inserting an entry shifts all of those for every later grade.
        val grades = listOf(
            SkillGrade.YELLOW_LOW to 1.0,
            SkillGrade.YELLOW_MID to 1.15,
            SkillGrade.YELLOW_HIGH to 1.3,
            SkillGrade.MYSTIC_LOW to 1.55,
            SkillGrade.MYSTIC_MID to 1.8,
            SkillGrade.MYSTIC_HIGH to 2.05,
            SkillGrade.EARTH_LOW to 2.35,
            SkillGrade.EARTH_MID to 2.65,
            SkillGrade.EARTH_HIGH to 3.0,
            SkillGrade.HEAVEN_LOW to 3.4,
            SkillGrade.HEAVEN_MID to 3.8,
            SkillGrade.HEAVEN_HIGH to 4.25,
            SkillGrade.IMMORTAL_LOW to 4.9,
            SkillGrade.IMMORTAL_MID to 5.5,
            SkillGrade.IMMORTAL_HIGH to 6.2,
            SkillGrade.DIVINE_LOW to 7.0,
            SkillGrade.DIVINE_MID to 8.0,
            SkillGrade.DIVINE_HIGH to 9.2
        )

        // Ten element seeds. The list index idx offsets the form choice and adds idx % 4 to the
        // cost. The seed's element decides which extra effect, if any, follows the damage.
        // elementLabel is the string damage stores under its element key, the same
        // single-character labels the hand-written skills pass.
        val attrs = listOf(
            ElementSeed("金虹", ElementType.METAL, "金", "破甲"),
            ElementSeed("青藤", ElementType.WOOD, "木", "缠绕"),
            ElementSeed("玄浪", ElementType.WATER, "水", "回涌"),
            ElementSeed("赤焰", ElementType.FIRE, "火", "灼烧"),
            ElementSeed("岩岳", ElementType.EARTH, "土", "震荡"),
            ElementSeed("流风", ElementType.WIND, "风", "追击"),
            ElementSeed("奔雷", ElementType.THUNDER, "雷", "麻痹"),
            ElementSeed("霜华", ElementType.ICE, "冰", "迟缓"),
            ElementSeed("幽月", ElementType.YIN, "阴", "蚀魂"),
            ElementSeed("魔焰", ElementType.DEMON, "魔", "吞噬")
        )

        // The form suffix is chosen by (tier + idx) % 6, so one seed's form advances by one each
        // tier and repeats every six tiers. A seed therefore gets the same generated name at tiers
        // t, t+6 and t+12, differing only in grade and numbers. A name alone does not identify one
        // template.
        val forms = listOf("指", "掌", "剑", "印", "诀", "轮")
        // Filled in grade-major order: all ten seeds of tier 0, then all ten of tier 1, and so on,
        // for 180 templates in total.
        val result = mutableListOf<SkillTemplate>()

        // tier is the index into grades, and each pair is destructured into the grade and its
        // damage coefficient; idx below is the seed's index in attrs.
        grades.forEachIndexed { tier, (grade, coeff) ->
            attrs.forEachIndexed { idx, attr ->
                val form = forms[(tier + idx) % forms.size]
                // Example: tier 5 with the thunder seed (idx 6) picks forms[(5 + 6) % 6] =
                // forms[5], giving the name 奔雷麻痹轮.
                val name = "${attr.prefix}${attr.style}$form"
                // Cost grows by 4 per tier, plus 0 to 3 from the seed index. At tier 5 with idx 6
                // this is 8 + 20 + 2 = 30. The highest value reached is 8 + 68 + 3 = 79 at tier
                // 17, which stays below the cap of 90. The ·绝 variant of that skill then costs 84.
                val cost = (8 + tier * 4 + idx % 4).coerceAtMost(90)
                // Integer division raises the cooldown by one every three tiers. Tiers 0–2 give 1
                // and tiers 3–5 give 2, up to 6 at tier 17, below the cap of 9. Because the lowest
                // value is 1, the ·疾 variant of a tier 0–2 skill keeps cooldown 1.
                val cooldown = (1 + tier / 3).coerceAtMost(9)

                // Damage is always the first effect, and at most one element-specific effect is
                // appended after it.
                val effects = buildList {
                    addAll(damage(coeff, attr.elementLabel))
                    // Only fire, ice, thunder, wood and demon seeds get a second effect. Metal,
                    // water, earth, wind and yin seeds produce damage-only skills.
                    when (attr.element) {
                        // Burn chance grows by 0.01 per tier, from 0.12 at tier 0 to 0.29 at tier
                        // 17. Slow for ice on the next line uses the same formula.
                        ElementType.FIRE -> addAll(buff("burn", 0.12 + tier * 0.01))
                        ElementType.ICE -> addAll(buff("slow", 0.12 + tier * 0.01))
                        // Stun starts lower and grows more slowly: 0.08 at tier 0, and 0.08 + 17 ×
                        // 0.008 = 0.216 at tier 17.
                        ElementType.THUNDER -> addAll(buff("stun", 0.08 + tier * 0.008))
                        // Wood adds a heal multiplier rising from 0.20 at tier 0 to 0.71 at tier
                        // 17. Demon, on the next line, rises from 0.15 to 0.49.
                        ElementType.WOOD -> addAll(heal(0.20 + tier * 0.03))
                        ElementType.DEMON -> addAll(heal(0.15 + tier * 0.02))
                        else -> Unit
                    }
                }

                // The description joins the grade's label, the element's label and the style word.
                // The base template keeps the computed cost and cooldown unchanged; the four extra
                // variants are derived from it later in allSkills.
                result += SkillTemplate(
                    name = name,
                    element = attr.element,
                    grade = grade,
                    description = "${grade.label}${attr.element.label}系神通，主打${attr.style}与连段搭配。",
                    effects = effects,
                    cost = cost,
                    cooldown = cooldown
                )
            }
        }

        // A new list is built on each call. The function is private and is called only once, while
        // allSkills is being initialised.
        return result
    }

    /**
     * 随机获得一个技能
     */
    fun randomSkill(grade: SkillGrade? = null, rng: () -> Double = { Math.random() }): SkillTemplate {
        // A null grade keeps every entry; otherwise only templates of exactly that grade remain.
        // For any grade in the generated table, the result holds at least that grade's 50
        // generated entries (10 seeds × 5 variants), plus any hand-written ones.
        val pool = allSkills.filter { grade == null || it.grade == grade }
        // Falls back to the full pool when no template has the requested grade, so the call
        // returns some skill instead of failing.
        val actualPool = pool.ifEmpty { allSkills }
        // rng is expected to return a value in [0, 1), as Math.random does. The value is scaled by
        // the pool size and truncated to an index; for example, 0.37 with 50 entries gives 18. The
        // clamp maps a value of 1.0 or more to the last entry and a negative value to the first.
        // allSkills is non-empty, so the range 0 to size − 1 is always valid. Passing a fixed rng
        // makes the pick reproducible.
        return actualPool[(rng() * actualPool.size).toInt().coerceIn(0, actualPool.size - 1)]
    }

    /**
     * One input row for the generator. prefix starts the generated name, and style follows it in
     * the name and appears in the description. element sets the template's element and selects the
     * extra effect. elementLabel is passed to damage.
     */
    private data class ElementSeed(
        val prefix: String,
        val element: ElementType,
        val elementLabel: String,
        val style: String
    )

    // ========== 效果构建助手 ==========
    private fun damage(multiplier: Double, element: String) = listOf(
        EffectConfig(EffectType.DAMAGE, params = mapOf("multiplier" to multiplier, "element" to element))
    )
    /**
     * Like damage above, heal and buff wrap a single EffectConfig in a list so that effects can be
     * joined with +. heal stores only a multiplier.
     */
    private fun heal(multiplier: Double) = listOf(
        EffectConfig(EffectType.HEAL, params = mapOf("multiplier" to multiplier))
    )
    /**
     * Stores the buff id and the chance exactly as given; the chance is not clamped here. The ids
     * used in this object are burn, slow, stun, freeze, revive, dodge and immune_fatal.
     */
    private fun buff(buffId: String, chance: Double) = listOf(
        EffectConfig(EffectType.ADD_BUFF, params = mapOf("buffId" to buffId, "chance" to chance))
    )
}
