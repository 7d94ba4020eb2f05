/*
 * Holds a fixed catalogue of cultivation-technique templates and picks one at random. The
 * catalogue joins a hand-written list with entries from generatedTemplates, which crosses realm
 * and grade tiers with school seeds. Each generated entry is then repeated under four extra name
 * variants. randomGongFa filters that single shared list by optional grade and category, then
 * indexes into it with a caller-supplied random source. Everything is built once, when the object
 * is first used, and is only read after that; the stat helper builds the single percentage stat
 * modifier used by the short entries.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade

/**
 * 功法池，包含具体功法和按境界/门派匹配的流派条目。
 */
object GongFaPool {

    /**
     * Immutable description of one technique. It holds the grade it is rated at, the realm a
     * cultivator must reach, display text, the effects it grants and the category that
     * randomGongFa filters on. Each EffectConfig carries its numbers in a params map, for example
     * stat, modType and value for STAT_MODIFIER, or bonusRate for RETREAT_CULTIVATION_BONUS;
     * amounts are written as fractions such as 0.16.
     */
    data class GongFaTemplate(
        val name: String,
        val grade: SkillGrade,
        val requiredRealm: RealmType,
        val description: String,
        val effects: List<EffectConfig>,
        val category: GongFaCategory
    )

    /**
     * The whole pool, with the hand-written entries first and the generated ones after them. Each
     * generated template appears five times: once under its own name and once with each of the
     * ·外篇, ·内篇, ·战篇 and ·秘篇 endings. copy changes only the name, so the five share grade, realm,
     * category and the same effects list instance. With 18 tiers and 10 schools this adds 180 × 5
     * = 900 entries. Because randomGongFa picks uniformly by position, each generated design is
     * five times as likely to be drawn as a hand-written entry with the same grade and category.
     */
    val templates: List<GongFaTemplate> = listOf(
        GongFaTemplate("小周天引气诀", SkillGrade.MYSTIC_LOW, RealmType.LIAN_QI, "五行基础引气，适合稳定提升灵力。",
            stat("spirit", 0.10), GongFaCategory.ELEMENT),
        GongFaTemplate("疾风步法", SkillGrade.MYSTIC_MID, RealmType.LIAN_QI, "身法如风，适合秘境与妖王先手。",
            stat("speed", 0.16), GongFaCategory.ESCAPE),
        GongFaTemplate("金锋剑诀", SkillGrade.MYSTIC_MID, RealmType.LIAN_QI, "剑气凌厉，前期攻伐核心。",
            stat("spirit", 0.16), GongFaCategory.SWORD),
        GongFaTemplate("铁布衫", SkillGrade.MYSTIC_LOW, RealmType.LIAN_QI, "外功筑基，提高气血与容错。",
            stat("vitality", 0.14), GongFaCategory.BODY),
        GongFaTemplate("百草丹经", SkillGrade.MYSTIC_MID, RealmType.LIAN_QI, "丹道入门，提高恢复与悟性收益。",
            stat("willpower", 0.14), GongFaCategory.ALCHEMY_ARTIFACT),
        GongFaTemplate("静心诀", SkillGrade.MYSTIC_LOW, RealmType.LIAN_QI, "静心凝神，修炼效率微增。",
            listOf(EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.06))), GongFaCategory.SECT),
        GongFaTemplate("紫霄雷法", SkillGrade.EARTH_LOW, RealmType.ZHU_JI, "引雷入体，爆发力强。",
            stat("spirit", 0.22), GongFaCategory.ELEMENT),
        GongFaTemplate("青木长生诀", SkillGrade.EARTH_LOW, RealmType.ZHU_JI, "青木生机，增强生存和闭关稳定性。",
            stat("vitality", 0.20), GongFaCategory.ELEMENT),
        GongFaTemplate("破妖真诀", SkillGrade.EARTH_LOW, RealmType.ZHU_JI, "专克妖邪，妖王伤害表现更好。",
            listOf(EffectConfig(EffectType.BONUS_DAMAGE, params = mapOf("target" to "boss", "bonus" to 0.08))), GongFaCategory.SWORD),
        GongFaTemplate("天工造物诀", SkillGrade.EARTH_MID, RealmType.ZHU_JI, "炼器与资源经营并重。",
            stat("willpower", 0.22), GongFaCategory.ALCHEMY_ARTIFACT),
        GongFaTemplate("灵龟吐纳法", SkillGrade.EARTH_LOW, RealmType.ZHU_JI, "龟息吐纳，增强体魄与意志。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.12)),
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.12))
            ), GongFaCategory.BODY),
        GongFaTemplate("御风行", SkillGrade.EARTH_MID, RealmType.ZHU_JI, "御风而行，速度与闪避兼得。",
            stat("speed", 0.22), GongFaCategory.ESCAPE),
        GongFaTemplate("九转玄功", SkillGrade.EARTH_HIGH, RealmType.JIN_DAN, "九转炼体，气血与速度兼顾。",
            stat("vitality", 0.28), GongFaCategory.BODY),
        GongFaTemplate("天罡剑经", SkillGrade.EARTH_HIGH, RealmType.JIN_DAN, "天罡正剑，攻防一体。",
            stat("spirit", 0.30), GongFaCategory.SWORD),
        GongFaTemplate("缩地成寸", SkillGrade.EARTH_MID, RealmType.JIN_DAN, "缩地之术，提升速度与闪避。",
            stat("speed", 0.28), GongFaCategory.ESCAPE),
        GongFaTemplate("丹鼎真经", SkillGrade.EARTH_MID, RealmType.JIN_DAN, "丹道进阶，炼丹品质与悟性提升。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.18)),
                EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.08))
            ), GongFaCategory.ALCHEMY_ARTIFACT),
        GongFaTemplate("五行归元诀", SkillGrade.EARTH_HIGH, RealmType.JIN_DAN, "五行归元，灵力与体魄双修。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.18)),
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.12))
            ), GongFaCategory.ELEMENT),
        GongFaTemplate("太上忘情诀", SkillGrade.HEAVEN_LOW, RealmType.YUAN_YING, "心境沉静，修炼效率极高。",
            stat("willpower", 0.35), GongFaCategory.SECT),
        GongFaTemplate("七星剑诀", SkillGrade.HEAVEN_LOW, RealmType.YUAN_YING, "七星连珠，爆发稳定。",
            stat("spirit", 0.36), GongFaCategory.SWORD),
        GongFaTemplate("玄冥真经", SkillGrade.HEAVEN_LOW, RealmType.YUAN_YING, "玄冥之力，体魄与减伤兼修。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.25)),
                EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reduction" to 0.05))
            ), GongFaCategory.BODY),
        GongFaTemplate("天机心法", SkillGrade.HEAVEN_LOW, RealmType.YUAN_YING, "参悟天机，悟性与速度双修。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.22)),
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.15))
            ), GongFaCategory.ESCAPE),
        GongFaTemplate("混元一气功", SkillGrade.HEAVEN_MID, RealmType.HUA_SHEN, "混元归一，综合属性成长。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.22)),
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.22))
            ), GongFaCategory.ELEMENT),
        GongFaTemplate("太乙真经", SkillGrade.EARTH_LOW, RealmType.LIAN_XU, "太乙门镇派功法，炼虚期修士必修。",
            stat("spirit", 0.25), GongFaCategory.SECT),
        GongFaTemplate("混沌心经", SkillGrade.EARTH_HIGH, RealmType.LIAN_XU, "参悟混沌之道，身心兼修。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.28)),
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.10))
            ), GongFaCategory.SECT),
        GongFaTemplate("虚空遁法", SkillGrade.HEAVEN_LOW, RealmType.LIAN_XU, "虚空穿梭，速度与闪避大幅提升。",
            stat("speed", 0.30), GongFaCategory.ESCAPE),
        GongFaTemplate("天火焚天诀", SkillGrade.HEAVEN_MID, RealmType.LIAN_XU, "炼虚期火行攻伐法门，擅长持续压制。",
            stat("spirit", 0.32), GongFaCategory.ELEMENT),
        GongFaTemplate("不灭金身", SkillGrade.HEAVEN_MID, RealmType.LIAN_XU, "炼虚期炼体护身功，重在承伤与续战。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.30)),
                EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reduction" to 0.08))
            ), GongFaCategory.BODY),
        GongFaTemplate("诛仙剑典", SkillGrade.HEAVEN_HIGH, RealmType.HE_TI, "合体期上乘剑典，极重攻伐。",
            stat("spirit", 0.45), GongFaCategory.SWORD),
        GongFaTemplate("天道感悟诀", SkillGrade.HEAVEN_LOW, RealmType.HE_TI, "合体期法则入门功法，偏向灵力成长。",
            stat("spirit", 0.35), GongFaCategory.ELEMENT),
        GongFaTemplate("万法归一诀", SkillGrade.HEAVEN_MID, RealmType.HE_TI, "万法归宗，大道至简。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.38)),
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.15))
            ), GongFaCategory.SECT),
        GongFaTemplate("乾坤大挪移", SkillGrade.HEAVEN_MID, RealmType.HE_TI, "乾坤挪移，速度与反击兼修。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.32)),
                EffectConfig(EffectType.COUNTER_ATTACK, params = mapOf("chance" to 0.15, "damageRate" to 0.30))
            ), GongFaCategory.ESCAPE),
        GongFaTemplate("虚空造化经", SkillGrade.HEAVEN_HIGH, RealmType.DA_CHENG, "大乘期虚空造化功，兼具灵力与道基沉淀。",
            stat("spirit", 0.42), GongFaCategory.ELEMENT),
        GongFaTemplate("混元道典", SkillGrade.IMMORTAL_HIGH, RealmType.DA_CHENG, "混元一气，道之根本。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.45)),
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.15)),
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.10))
            ), GongFaCategory.SECT),
        GongFaTemplate("造化天书", SkillGrade.IMMORTAL_HIGH, RealmType.DU_JIE, "天书载道，渡劫期至宝。",
            stat("spirit", 0.48), GongFaCategory.ELEMENT),
        GongFaTemplate("混沌本源诀", SkillGrade.DIVINE_HIGH, RealmType.DU_JIE, "混沌本源之力，修仙终极功法。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.50)),
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.10)),
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.10)),
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.10)),
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.10))
            ), GongFaCategory.SECT),
        GongFaTemplate("玄天宗秘典", SkillGrade.HEAVEN_LOW, RealmType.JIN_DAN, "宗门秘传心法，金丹期悟道根基。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.22)),
                EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.08))
            ), GongFaCategory.SECT),
        GongFaTemplate("真火炼器诀", SkillGrade.EARTH_HIGH, RealmType.JIN_DAN, "真火炼器，灵力与悟性兼修。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.18)),
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.14))
            ), GongFaCategory.ALCHEMY_ARTIFACT),
        GongFaTemplate("焚天烈焰诀", SkillGrade.HEAVEN_LOW, RealmType.YUAN_YING, "焚天烈焰，元婴期五行攻伐至法。",
            stat("spirit", 0.34), GongFaCategory.ELEMENT),
        GongFaTemplate("九天玄鼎诀", SkillGrade.HEAVEN_MID, RealmType.YUAN_YING, "九天玄鼎，丹道大成与悟性飞升。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.20)),
                EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.10))
            ), GongFaCategory.ALCHEMY_ARTIFACT),
        GongFaTemplate("万剑归宗", SkillGrade.MYSTIC_MID, RealmType.ZHU_JI, "筑基期剑修群攻心法，以分光剑影积蓄万剑之势。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.18)),
                EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.04)),
                EffectConfig(EffectType.BONUS_DAMAGE, params = mapOf("target" to "boss", "bonus" to 0.05))
            ), GongFaCategory.SWORD),
        GongFaTemplate("龙象般若功", SkillGrade.HEAVEN_MID, RealmType.HUA_SHEN, "化神期体修重功，提升体魄与正面压制力。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.28)),
                EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reduction" to 0.06))
            ), GongFaCategory.BODY),
        GongFaTemplate("天工开物经", SkillGrade.HEAVEN_MID, RealmType.HUA_SHEN, "天工开物，丹器双修。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.22)),
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.14))
            ), GongFaCategory.ALCHEMY_ARTIFACT),
        GongFaTemplate("瞬息千里诀", SkillGrade.HEAVEN_MID, RealmType.HUA_SHEN, "化神期遁法进阶篇，适合先手与闪避。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.28)),
                EffectConfig(EffectType.COUNTER_ATTACK, params = mapOf("chance" to 0.10, "damageRate" to 0.25))
            ), GongFaCategory.ESCAPE),
        GongFaTemplate("太虚宗心法", SkillGrade.HEAVEN_HIGH, RealmType.HUA_SHEN, "太虚宗化神心法，偏重悟性与宗门传承。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.25)),
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.18))
            ), GongFaCategory.SECT),
        GongFaTemplate("斩仙飞刀诀", SkillGrade.HEAVEN_MID, RealmType.LIAN_XU, "斩仙飞刀，炼虚期剑修杀伐之法。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.30)),
                EffectConfig(EffectType.BONUS_DAMAGE, params = mapOf("target" to "boss", "bonus" to 0.10))
            ), GongFaCategory.SWORD),
        GongFaTemplate("不动明王诀", SkillGrade.HEAVEN_HIGH, RealmType.HE_TI, "不动如山，合体期体修至法。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.35)),
                EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reduction" to 0.08))
            ), GongFaCategory.BODY),
        GongFaTemplate("造化丹经", SkillGrade.HEAVEN_MID, RealmType.HE_TI, "造化丹经，合体期丹器双修。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.25)),
                EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.10))
            ), GongFaCategory.ALCHEMY_ARTIFACT),
        GongFaTemplate("天诛剑典", SkillGrade.IMMORTAL_LOW, RealmType.DA_CHENG, "大乘期仙阶剑典，主打高爆发攻伐。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.42)),
                EffectConfig(EffectType.BONUS_DAMAGE, params = mapOf("target" to "boss", "bonus" to 0.12))
            ), GongFaCategory.SWORD),
        GongFaTemplate("金刚不坏体", SkillGrade.IMMORTAL_LOW, RealmType.DA_CHENG, "大乘期仙阶体修法，强化生存与减伤。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.38)),
                EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reduction" to 0.10))
            ), GongFaCategory.BODY),
        GongFaTemplate("神机百炼术", SkillGrade.IMMORTAL_MID, RealmType.DA_CHENG, "神机百炼，大成期丹器至法。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.28)),
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.15)),
                EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.10))
            ), GongFaCategory.ALCHEMY_ARTIFACT),
        GongFaTemplate("破空遁影术", SkillGrade.IMMORTAL_LOW, RealmType.DA_CHENG, "大乘期仙阶遁法，强化速度与闪避节奏。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.35)),
                EffectConfig(EffectType.COUNTER_ATTACK, params = mapOf("chance" to 0.15, "damageRate" to 0.30))
            ), GongFaCategory.ESCAPE),
        GongFaTemplate("天道剑经", SkillGrade.IMMORTAL_HIGH, RealmType.DU_JIE, "天道之剑，渡劫期剑修无上功法。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "spirit", "modType" to "percent", "value" to 0.48)),
                EffectConfig(EffectType.BONUS_DAMAGE, params = mapOf("target" to "boss", "bonus" to 0.15))
            ), GongFaCategory.SWORD),
        GongFaTemplate("不灭真身", SkillGrade.DIVINE_LOW, RealmType.DU_JIE, "不灭真身，渡劫期体修终极。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "vitality", "modType" to "percent", "value" to 0.40)),
                EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reduction" to 0.12)),
                EffectConfig(EffectType.COUNTER_ATTACK, params = mapOf("chance" to 0.12, "damageRate" to 0.35))
            ), GongFaCategory.BODY),
        GongFaTemplate("太上丹典", SkillGrade.DIVINE_MID, RealmType.DU_JIE, "太上丹典，渡劫期丹器巅峰。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "wisdom", "modType" to "percent", "value" to 0.30)),
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "willpower", "modType" to "percent", "value" to 0.18)),
                EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.12))
            ), GongFaCategory.ALCHEMY_ARTIFACT),
        GongFaTemplate("虚空无极遁", SkillGrade.DIVINE_LOW, RealmType.DU_JIE, "渡劫期神阶遁法，触及虚空无极之境。",
            listOf(
                EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to "speed", "modType" to "percent", "value" to 0.40)),
                EffectConfig(EffectType.COUNTER_ATTACK, params = mapOf("chance" to 0.15, "damageRate" to 0.35)),
                EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reduction" to 0.08))
            ), GongFaCategory.ESCAPE)
    ) + generatedTemplates().flatMap { template ->
        listOf(
            template,
            template.copy(name = "${template.name}·外篇"),
            template.copy(name = "${template.name}·内篇"),
            template.copy(name = "${template.name}·战篇"),
            template.copy(name = "${template.name}·秘篇")
        )
    }

    /**
     * Recipe for one school line in the generated set. prefix and theme are joined into the name,
     * and category is set on every template of the school. stat names the attribute that gets the
     * tiered percentage bonus. extra is a second, fixed effect, and the same instance is appended
     * unchanged to the school's template in all 18 tiers.
     */
    private data class SchoolSeed(
        val prefix: String,
        val theme: String,
        val category: GongFaCategory,
        val stat: String,
        val extra: EffectConfig
    )

    /**
     * Builds the cross product of realmGrades and schools, tier by tier: for each of the 18 tiers
     * in order, one template per school in list order, giving 180 templates. Every template has
     * exactly two effects: a percentage STAT_MODIFIER on the school's stat, and the school's
     * extra. The suffix cycles with period 5 across 18 tiers, so names repeat. School 0 is named
     * 青锋剑气诀 at tier 0 (LIAN_QI, YELLOW_LOW) and again at tier 5 (JIN_DAN, EARTH_MID), so a name
     * alone does not identify one template.
     */
    private fun generatedTemplates(): List<GongFaTemplate> {
        /**
         * Tier table of realm, grade and base stat fraction, with two tiers per realm. The list
         * order sets tierIndex, which drives the suffix rotation, so reordering or inserting rows
         * renames generated templates. Base values rise strictly from 0.10 to 0.56 down the table,
         * and each school's bonus is the base plus at most 0.02.
         */
        val realmGrades = listOf(
            Triple(RealmType.LIAN_QI, SkillGrade.YELLOW_LOW, 0.10),
            Triple(RealmType.LIAN_QI, SkillGrade.YELLOW_MID, 0.12),
            Triple(RealmType.ZHU_JI, SkillGrade.MYSTIC_LOW, 0.16),
            Triple(RealmType.ZHU_JI, SkillGrade.MYSTIC_MID, 0.18),
            Triple(RealmType.JIN_DAN, SkillGrade.EARTH_LOW, 0.22),
            Triple(RealmType.JIN_DAN, SkillGrade.EARTH_MID, 0.24),
            Triple(RealmType.YUAN_YING, SkillGrade.EARTH_HIGH, 0.28),
            Triple(RealmType.YUAN_YING, SkillGrade.HEAVEN_LOW, 0.30),
            Triple(RealmType.HUA_SHEN, SkillGrade.HEAVEN_LOW, 0.32),
            Triple(RealmType.HUA_SHEN, SkillGrade.HEAVEN_MID, 0.34),
            Triple(RealmType.LIAN_XU, SkillGrade.HEAVEN_MID, 0.36),
            Triple(RealmType.LIAN_XU, SkillGrade.HEAVEN_HIGH, 0.38),
            Triple(RealmType.HE_TI, SkillGrade.HEAVEN_HIGH, 0.40),
            Triple(RealmType.HE_TI, SkillGrade.IMMORTAL_LOW, 0.42),
            Triple(RealmType.DA_CHENG, SkillGrade.IMMORTAL_MID, 0.45),
            Triple(RealmType.DA_CHENG, SkillGrade.IMMORTAL_HIGH, 0.48),
            Triple(RealmType.DU_JIE, SkillGrade.DIVINE_LOW, 0.52),
            Triple(RealmType.DU_JIE, SkillGrade.DIVINE_MID, 0.56)
        )
        /**
         * School seeds in a fixed order. Position matters twice: for the suffix rotation and for
         * the index % 3 bonus. Schools 0, 3, 6 and 9 get the base, schools 1, 4 and 7 get base +
         * 0.01, and schools 2, 5 and 8 get base + 0.02. ELEMENT has three schools while SWORD and
         * SECT have two each, so those categories hold more generated entries than BODY, ESCAPE or
         * ALCHEMY_ARTIFACT, which have one school each.
         */
        val schools = listOf(
            SchoolSeed("青锋", "剑气", GongFaCategory.SWORD, "spirit", EffectConfig(EffectType.CRITICAL, params = mapOf("critBonus" to 0.03))),
            SchoolSeed("赤霄", "烈焰", GongFaCategory.ELEMENT, "spirit", EffectConfig(EffectType.ELEMENT_DAMAGE_BONUS, params = mapOf("element" to "fire", "bonus" to 0.08))),
            SchoolSeed("玄水", "潮汐", GongFaCategory.ELEMENT, "willpower", EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reduction" to 0.04))),
            SchoolSeed("青木", "生机", GongFaCategory.ELEMENT, "vitality", EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.06))),
            SchoolSeed("厚土", "山河", GongFaCategory.BODY, "vitality", EffectConfig(EffectType.DAMAGE_REDUCTION, params = mapOf("reduction" to 0.05))),
            SchoolSeed("疾风", "流影", GongFaCategory.ESCAPE, "speed", EffectConfig(EffectType.COUNTER_ATTACK, params = mapOf("chance" to 0.08, "damageRate" to 0.20))),
            SchoolSeed("星斗", "观星", GongFaCategory.SECT, "wisdom", EffectConfig(EffectType.RETREAT_COMPREHENSION_BONUS, params = mapOf("bonusRate" to 0.08))),
            SchoolSeed("丹鼎", "炉火", GongFaCategory.ALCHEMY_ARTIFACT, "wisdom", EffectConfig(EffectType.RETREAT_CULTIVATION_BONUS, params = mapOf("bonusRate" to 0.05))),
            SchoolSeed("破妖", "斩邪", GongFaCategory.SWORD, "spirit", EffectConfig(EffectType.BONUS_DAMAGE, params = mapOf("target" to "boss", "bonus" to 0.08))),
            SchoolSeed("守一", "凝神", GongFaCategory.SECT, "willpower", EffectConfig(EffectType.BREAKTHROUGH_CHANCE_BONUS, params = mapOf("bonusRate" to 0.04)))
        )
        /**
         * Name endings, picked by (tierIndex + index) % 5. The last ending, 秘篇, can stack with the
         * ·秘篇 variant added in templates. For example, school 9 at tier 0 takes (0 + 9) % 5 = 4,
         * giving 守一凝神秘篇, and its variant becomes 守一凝神秘篇·秘篇.
         */
        val suffixes = listOf("诀", "经", "真解", "心法", "秘篇")
        /**
         * flatMapIndexed supplies the tier position and splits the Triple into realm, grade and
         * base; the inner mapIndexed supplies the school position. Worked case: for tier 2
         * (ZHU_JI, MYSTIC_LOW, 0.16) and school 4 (厚土), the suffix is suffixes[(2 + 4) % 5] = 经
         * and the value is 0.16 + 1 × 0.01 = 0.17. The result is 厚土山河经 in BODY, with vitality 0.17
         * plus the 0.05 DAMAGE_REDUCTION extra.
         */
        return realmGrades.flatMapIndexed { tierIndex, (realm, grade, base) ->
            schools.mapIndexed { index, school ->
                // Suffix rotates with tier and school; stat bonus adds 0.00/0.01/0.02 by school index
                val suffix = suffixes[(tierIndex + index) % suffixes.size]
                // In the last tier, base 0.56 with school 2 (index % 3 = 2) gives 0.58, the
                // largest stat value in the generated set.
                val value = base + (index % 3) * 0.01
                // The description is built from the realm's label, the category's label and the
                // school theme. Within one tier, the texts of different schools therefore differ
                // only through category label and theme.
                GongFaTemplate(
                    name = school.prefix + school.theme + suffix,
                    grade = grade,
                    requiredRealm = realm,
                    description = "${realm.label}${school.category.label}功法，围绕${school.theme}形成可搭配的成长路线。",
                    category = school.category,
                    effects = listOf(
                        EffectConfig(
                            EffectType.STAT_MODIFIER,
                            params = mapOf("stat" to school.stat, "modType" to "percent", "value" to value)
                        ),
                        school.extra
                    )
                )
            }
        }
    }

    /**
     * Returns one template, chosen uniformly by position from templates, optionally narrowed to a
     * grade, a category or both; a null argument places no limit on that field. rng is expected to
     * return values in [0, 1), as Math.random does, and callers can pass their own source to make
     * the draw repeatable. If the filters match nothing, the whole pool is used instead. The
     * result may then lack the requested grade or category, so callers that need a match must
     * check it.
     */
    fun randomGongFa(
        grade: SkillGrade? = null,
        category: GongFaCategory? = null,
        rng: () -> Double = { Math.random() }
    ): GongFaTemplate {
        // Both conditions must hold. For example, grade YELLOW_LOW with category SWORD keeps only
        // the tier-0 generated entries of 青锋 and 破妖 in their five name variants, which is 10
        // candidates. grade DIVINE_HIGH with category SWORD matches nothing, because the only
        // DIVINE_HIGH entry is the SECT 混沌本源诀, so ifEmpty falls back to the full list.
        val available = templates.filter {
            (grade == null || it.grade == grade) && (category == null || it.category == category)
        }.ifEmpty { templates }
        // Turns rng into an index by truncation: with 10 candidates, rng 0.37 gives 3.7, which
        // becomes 3. coerceIn clamps values the formula can push out of range, so rng 1.0 gives 10
        // and is clamped to 9, and a negative rng gives 0. available cannot be empty here, since
        // the fallback is templates and templates has entries.
        return available[(rng() * available.size).toInt().coerceIn(0, available.size - 1)]
    }

    /**
     * Shorthand for the common single-effect case: a one-element list holding a percentage
     * STAT_MODIFIER on the named stat. It uses the same params shape that the multi-effect entries
     * write out by hand, so stat("speed", 0.16) builds stat = speed, modType = percent, value =
     * 0.16.
     */
    private fun stat(stat: String, value: Double): List<EffectConfig> =
        listOf(EffectConfig(EffectType.STAT_MODIFIER, params = mapOf("stat" to stat, "modType" to "percent", "value" to value)))
}
