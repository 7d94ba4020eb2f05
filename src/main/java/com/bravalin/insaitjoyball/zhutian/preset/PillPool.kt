/*
 * Holds a fixed catalogue of pill templates that is built once, when the object is first used, and
 * provides filters over it. The catalogue joins ninety hand-written templates, ten per realm, with
 * templates generated by crossing nine realm bands with fifteen seeds. Each generated template is
 * followed by four variants that scale its effect, crafting cost and sell price. A generated value
 * and its display text come from the same per-type formula, and one shared formatter renders the
 * text, so the number and the wording agree. The lookup functions only read the list, and their
 * results keep its order.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * As a Kotlin object, its properties are set up once on first access, and every caller sees the
 * same list.
 */
object PillPool {

    /**
     * The list order is nine hand-written blocks in realm order, then 135 generated templates,
     * each followed by its four variants: 90 + 135 × 5 = 765 entries. The lookups rely on this
     * order because they filter or find in sequence. A hand-written name can repeat across realms,
     * as 续命丹 does for a healing pill and a lifespan pill, so callers must tell templates apart by
     * id.
     */
    val allPills: List<PillTemplate> = buildList {
        // ═══════════════════════════════════════════════════════════════
        // 炼气期丹药（10种）
        // ═══════════════════════════════════════════════════════════════
        addAll(listOf(
            PillTemplate("pill_lx_exp_1", "聚气丹", Quality.COMMON, RealmType.LIAN_QI,
                PillType.CULTIVATION, "炼气期基础修炼丹药，服用后获得少量修为。",
                PillEffect("cultivation_exp", 100.0, 0, "修为+100"),
                1, 20, 10),
            PillTemplate("pill_lx_exp_2", "凝气丹", Quality.COMMON, RealmType.LIAN_QI,
                PillType.CULTIVATION, "炼气期进阶修炼丹药，服用后获得中量修为。",
                PillEffect("cultivation_exp", 250.0, 0, "修为+250"),
                2, 50, 25),
            PillTemplate("pill_lx_heal_1", "回血丹", Quality.COMMON, RealmType.LIAN_QI,
                PillType.HEALING, "基础疗伤丹药，恢复少量生命。",
                PillEffect("heal_hp", 50.0, 0, "恢复50点生命"),
                1, 15, 8),
            PillTemplate("pill_lx_heal_2", "续命丹", Quality.COMMON, RealmType.LIAN_QI,
                PillType.HEALING, "紧急疗伤丹药，恢复中量生命。",
                PillEffect("heal_hp", 120.0, 0, "恢复120点生命"),
                2, 30, 15),
            PillTemplate("pill_lx_rec_1", "回灵丹", Quality.COMMON, RealmType.LIAN_QI,
                PillType.RECOVERY, "恢复少量法力。",
                PillEffect("heal_mp", 30.0, 0, "恢复30点法力"),
                1, 15, 8),
            PillTemplate("pill_lx_att_1", "壮体丹", Quality.COMMON, RealmType.LIAN_QI,
                PillType.ATTRIBUTE, "永久增加少量体质。",
                PillEffect("vitality", 2.0, 0, "体质+2"),
                2, 40, 20),
            PillTemplate("pill_lx_att_2", "明心丹", Quality.COMMON, RealmType.LIAN_QI,
                PillType.ATTRIBUTE, "永久增加少量悟性。",
                PillEffect("wisdom", 2.0, 0, "悟性+2"),
                2, 40, 20),
            PillTemplate("pill_lx_buff_1", "铁骨丹", Quality.COMMON, RealmType.LIAN_QI,
                PillType.BUFF, "战斗中临时提升防御。",
                PillEffect("defense_bonus", 0.15, 3, "防御+15%持续3回合"),
                1, 20, 10),
            PillTemplate("pill_lx_life_1", "增寿丹", Quality.COMMON, RealmType.LIAN_QI,
                PillType.LIFESPAN, "炼气期延寿丹药，延长少量寿命。",
                PillEffect("lifespan", 30.0, 0, "寿元+30"),
                3, 60, 30),
            PillTemplate("pill_lx_spc_1", "辟谷丹", Quality.COMMON, RealmType.LIAN_QI,
                PillType.SPECIAL, "服用后辟谷三日，修炼不再消耗灵粮。",
                PillEffect("no_consume", 1.0, 3, "修炼不消耗灵粮持续3回合"),
                2, 30, 15)
        ))

        // ═══════════════════════════════════════════════════════════════
        // 筑基期丹药（10种）
        // ═══════════════════════════════════════════════════════════════
        addAll(listOf(
            PillTemplate("pill_zj_exp_1", "筑基丹", Quality.SPIRIT, RealmType.ZHU_JI,
                PillType.CULTIVATION, "筑基期修炼丹药，服用后获得中量修为。",
                PillEffect("cultivation_exp", 800.0, 0, "修为+800"),
                3, 150, 75),
            PillTemplate("pill_zj_exp_2", "聚灵丹", Quality.SPIRIT, RealmType.ZHU_JI,
                PillType.CULTIVATION, "筑基期进阶修炼丹药，服用后获得大量修为。",
                PillEffect("cultivation_exp", 2000.0, 0, "修为+2000"),
                4, 300, 150),
            PillTemplate("pill_zj_bt_1", "破基丹", Quality.SPIRIT, RealmType.ZHU_JI,
                PillType.BREAKTHROUGH, "辅助突破筑基的丹药，提升突破概率。",
                PillEffect("breakthrough_chance", 0.10, 0, "突破概率+10%"),
                5, 500, 250),
            PillTemplate("pill_zj_heal_1", "金创药", Quality.SPIRIT, RealmType.ZHU_JI,
                PillType.HEALING, "中级疗伤丹药，恢复中量生命。",
                PillEffect("heal_hp", 300.0, 0, "恢复300点生命"),
                2, 80, 40),
            PillTemplate("pill_zj_heal_2", "白玉膏", Quality.SPIRIT, RealmType.ZHU_JI,
                PillType.HEALING, "高级疗伤丹药，恢复大量生命。",
                PillEffect("heal_hp", 600.0, 0, "恢复600点生命"),
                3, 150, 75),
            PillTemplate("pill_zj_rec_1", "归元丹", Quality.SPIRIT, RealmType.ZHU_JI,
                PillType.RECOVERY, "恢复中量法力。",
                PillEffect("heal_mp", 150.0, 0, "恢复150点法力"),
                2, 80, 40),
            PillTemplate("pill_zj_att_1", "强筋丹", Quality.SPIRIT, RealmType.ZHU_JI,
                PillType.ATTRIBUTE, "永久增加中量体质。",
                PillEffect("vitality", 5.0, 0, "体质+5"),
                3, 200, 100),
            PillTemplate("pill_zj_att_2", "灵慧丹", Quality.SPIRIT, RealmType.ZHU_JI,
                PillType.ATTRIBUTE, "永久增加中量灵性。",
                PillEffect("spirit", 5.0, 0, "灵性+5"),
                3, 200, 100),
            PillTemplate("pill_zj_buff_1", "狂暴丹", Quality.SPIRIT, RealmType.ZHU_JI,
                PillType.BUFF, "战斗中临时大幅提升攻击。",
                PillEffect("attack_bonus", 0.25, 3, "攻击+25%持续3回合"),
                3, 120, 60),
            PillTemplate("pill_zj_life_1", "延寿丹", Quality.SPIRIT, RealmType.ZHU_JI,
                PillType.LIFESPAN, "延长寿命50年。",
                PillEffect("lifespan", 50.0, 0, "寿元+50"),
                4, 400, 200)
        ))

        // ═══════════════════════════════════════════════════════════════
        // 金丹期丹药（10种）
        // ═══════════════════════════════════════════════════════════════
        addAll(listOf(
            PillTemplate("pill_jd_exp_1", "金丹引", Quality.MYSTIC, RealmType.JIN_DAN,
                PillType.CULTIVATION, "金丹期修炼丹药，服用后获得大量修为。",
                PillEffect("cultivation_exp", 8000.0, 0, "修为+8000"),
                5, 800, 400),
            PillTemplate("pill_jd_exp_2", "凝丹丸", Quality.MYSTIC, RealmType.JIN_DAN,
                PillType.CULTIVATION, "金丹期进阶修炼丹药，服用后获得巨量修为。",
                PillEffect("cultivation_exp", 20000.0, 0, "修为+20000"),
                6, 1500, 750),
            PillTemplate("pill_jd_bt_1", "结丹丹", Quality.MYSTIC, RealmType.JIN_DAN,
                PillType.BREAKTHROUGH, "辅助结丹的丹药，大幅提升突破概率。",
                PillEffect("breakthrough_chance", 0.15, 0, "突破概率+15%"),
                7, 2000, 1000),
            PillTemplate("pill_jd_heal_1", "九转回生丹", Quality.MYSTIC, RealmType.JIN_DAN,
                PillType.HEALING, "高级疗伤丹药，恢复大量生命。",
                PillEffect("heal_hp", 1500.0, 0, "恢复1500点生命"),
                4, 400, 200),
            PillTemplate("pill_jd_heal_2", "天心丹", Quality.MYSTIC, RealmType.JIN_DAN,
                PillType.HEALING, "极品疗伤丹药，恢复巨量生命。",
                PillEffect("heal_hp", 3000.0, 0, "恢复3000点生命"),
                5, 800, 400),
            PillTemplate("pill_jd_rec_1", "灵泉丹", Quality.MYSTIC, RealmType.JIN_DAN,
                PillType.RECOVERY, "恢复大量法力。",
                PillEffect("heal_mp", 500.0, 0, "恢复500点法力"),
                4, 400, 200),
            PillTemplate("pill_jd_att_1", "洗髓丹", Quality.MYSTIC, RealmType.JIN_DAN,
                PillType.ATTRIBUTE, "洗髓伐骨，永久增加大量全属性。",
                PillEffect("all_stats", 8.0, 0, "全属性+8"),
                6, 1500, 750),
            PillTemplate("pill_jd_att_2", "悟道丹", Quality.MYSTIC, RealmType.JIN_DAN,
                PillType.ATTRIBUTE, "提升悟性，永久增加大量悟性。",
                PillEffect("wisdom", 12.0, 0, "悟性+12"),
                5, 1000, 500),
            PillTemplate("pill_jd_buff_1", "金刚丹", Quality.MYSTIC, RealmType.JIN_DAN,
                PillType.BUFF, "战斗中临时大幅提升防御和减伤。",
                PillEffect("defense_bonus", 0.30, 4, "防御+30%减伤+10%持续4回合"),
                5, 600, 300),
            PillTemplate("pill_jd_life_1", "续命丹", Quality.MYSTIC, RealmType.JIN_DAN,
                PillType.LIFESPAN, "延长寿命200年。",
                PillEffect("lifespan", 200.0, 0, "寿元+200"),
                6, 1500, 750)
        ))

        // ═══════════════════════════════════════════════════════════════
        // 元婴期丹药（10种）
        // ═══════════════════════════════════════════════════════════════
        addAll(listOf(
            PillTemplate("pill_yy_exp_1", "元婴露", Quality.TRUE, RealmType.YUAN_YING,
                PillType.CULTIVATION, "元婴期修炼丹药，服用后获得巨量修为。",
                PillEffect("cultivation_exp", 80000.0, 0, "修为+80000"),
                7, 3000, 1500),
            PillTemplate("pill_yy_exp_2", "化婴丹", Quality.TRUE, RealmType.YUAN_YING,
                PillType.CULTIVATION, "元婴期进阶修炼丹药，服用后获得海量修为。",
                PillEffect("cultivation_exp", 150000.0, 0, "修为+150000"),
                8, 6000, 3000),
            PillTemplate("pill_yy_bt_1", "化神引", Quality.TRUE, RealmType.YUAN_YING,
                PillType.BREAKTHROUGH, "辅助化神的丹药，大幅提升突破概率。",
                PillEffect("breakthrough_chance", 0.20, 0, "突破概率+20%"),
                9, 8000, 4000),
            PillTemplate("pill_yy_heal_1", "太乙神丹", Quality.TRUE, RealmType.YUAN_YING,
                PillType.HEALING, "极品疗伤丹药，恢复海量生命。",
                PillEffect("heal_hp", 8000.0, 0, "恢复8000点生命"),
                6, 1500, 750),
            PillTemplate("pill_yy_rec_1", "天元丹", Quality.TRUE, RealmType.YUAN_YING,
                PillType.RECOVERY, "恢复海量法力。",
                PillEffect("heal_mp", 2000.0, 0, "恢复2000点法力"),
                6, 1500, 750),
            PillTemplate("pill_yy_att_1", "脱胎丹", Quality.TRUE, RealmType.YUAN_YING,
                PillType.ATTRIBUTE, "脱胎换骨，永久增加大量全属性。",
                PillEffect("all_stats", 15.0, 0, "全属性+15"),
                8, 5000, 2500),
            PillTemplate("pill_yy_buff_1", "天罡丹", Quality.TRUE, RealmType.YUAN_YING,
                PillType.BUFF, "战斗中临时大幅提升全属性。",
                PillEffect("all_stat_bonus", 0.25, 5, "全属性+25%持续5回合"),
                7, 2000, 1000),
            PillTemplate("pill_yy_life_1", "长生丹", Quality.TRUE, RealmType.YUAN_YING,
                PillType.LIFESPAN, "延长寿命500年。",
                PillEffect("lifespan", 500.0, 0, "寿元+500"),
                8, 5000, 2500),
            PillTemplate("pill_yy_spc_1", "护魂丹", Quality.TRUE, RealmType.YUAN_YING,
                PillType.SPECIAL, "防止一次致命伤害，保留1点生命。",
                PillEffect("prevent_fatal", 1.0, 0, "免死一次"),
                8, 4000, 2000),
            PillTemplate("pill_yy_rec_2", "归元神丹", Quality.TRUE, RealmType.YUAN_YING,
                PillType.RECOVERY, "恢复巨量法力。",
                PillEffect("heal_mp", 3000.0, 0, "恢复3000点法力"),
                7, 2000, 1000)
        ))

        // ═══════════════════════════════════════════════════════════════
        // 化神期丹药（10种）
        // ═══════════════════════════════════════════════════════════════
        addAll(listOf(
            PillTemplate("pill_hs_exp_1", "化神丹", Quality.EARTH, RealmType.HUA_SHEN,
                PillType.CULTIVATION, "化神期修炼丹药，服用后获得海量修为。",
                PillEffect("cultivation_exp", 800000.0, 0, "修为+800000"),
                9, 10000, 5000),
            PillTemplate("pill_hs_exp_2", "通神丹", Quality.EARTH, RealmType.HUA_SHEN,
                PillType.CULTIVATION, "化神期进阶修炼丹药，服用后获得极海量修为。",
                PillEffect("cultivation_exp", 1500000.0, 0, "修为+1500000"),
                10, 20000, 10000),
            PillTemplate("pill_hs_bt_1", "炼虚引", Quality.EARTH, RealmType.HUA_SHEN,
                PillType.BREAKTHROUGH, "辅助炼虚的丹药，大幅提升突破概率。",
                PillEffect("breakthrough_chance", 0.25, 0, "突破概率+25%"),
                10, 25000, 12500),
            PillTemplate("pill_hs_heal_1", "九转仙丹", Quality.EARTH, RealmType.HUA_SHEN,
                PillType.HEALING, "仙品疗伤丹药，恢复极大量生命。",
                PillEffect("heal_hp", 20000.0, 0, "恢复20000点生命"),
                8, 5000, 2500),
            PillTemplate("pill_hs_att_1", "涅槃丹", Quality.EARTH, RealmType.HUA_SHEN,
                PillType.ATTRIBUTE, "涅槃重生，永久增加巨量全属性。",
                PillEffect("all_stats", 25.0, 0, "全属性+25"),
                10, 15000, 7500),
            PillTemplate("pill_hs_buff_1", "神威丹", Quality.EARTH, RealmType.HUA_SHEN,
                PillType.BUFF, "战斗中临时极大提升攻击和暴击。",
                PillEffect("attack_crit_bonus", 0.35, 5, "攻击+35%暴击+15%持续5回合"),
                9, 8000, 4000),
            PillTemplate("pill_hs_life_1", "不老丹", Quality.EARTH, RealmType.HUA_SHEN,
                PillType.LIFESPAN, "延长寿命1000年。",
                PillEffect("lifespan", 1000.0, 0, "寿元+1000"),
                10, 15000, 7500),
            PillTemplate("pill_hs_rec_1", "玉液丹", Quality.EARTH, RealmType.HUA_SHEN,
                PillType.RECOVERY, "恢复极大量法力。",
                PillEffect("heal_mp", 8000.0, 0, "恢复8000点法力"),
                8, 5000, 2500),
            PillTemplate("pill_hs_spc_1", "分神丹", Quality.EARTH, RealmType.HUA_SHEN,
                PillType.SPECIAL, "分神化念，修炼速度大幅提升。",
                PillEffect("cultivation_speed", 0.5, 10, "修炼速度+50%持续10回合"),
                9, 12000, 6000),
            PillTemplate("pill_hs_heal_2", "造化回春丹", Quality.EARTH, RealmType.HUA_SHEN,
                PillType.HEALING, "化神期极品疗伤丹药，恢复极大量生命。",
                PillEffect("heal_hp", 35000.0, 0, "恢复35000点生命"),
                9, 8000, 4000)
        ))

        // ═══════════════════════════════════════════════════════════════
        // 炼虚期丹药（10种）
        // ═══════════════════════════════════════════════════════════════
        addAll(listOf(
            PillTemplate("pill_lxx_exp_1", "炼虚丹", Quality.HEAVEN, RealmType.LIAN_XU,
                PillType.CULTIVATION, "炼虚期修炼丹药，服用后获得极海量修为。",
                PillEffect("cultivation_exp", 8000000.0, 0, "修为+8000000"),
                10, 30000, 15000),
            PillTemplate("pill_lxx_exp_2", "虚极丹", Quality.HEAVEN, RealmType.LIAN_XU,
                PillType.CULTIVATION, "炼虚期进阶修炼丹药。",
                PillEffect("cultivation_exp", 12000000.0, 0, "修为+12000000"),
                11, 60000, 30000),
            PillTemplate("pill_lxx_bt_1", "合体引", Quality.HEAVEN, RealmType.LIAN_XU,
                PillType.BREAKTHROUGH, "辅助合体的丹药，大幅提升突破概率。",
                PillEffect("breakthrough_chance", 0.30, 0, "突破概率+30%"),
                11, 80000, 40000),
            PillTemplate("pill_lxx_heal_1", "天元神丹", Quality.HEAVEN, RealmType.LIAN_XU,
                PillType.HEALING, "天品疗伤丹药。",
                PillEffect("heal_hp", 50000.0, 0, "恢复50000点生命"),
                9, 15000, 7500),
            PillTemplate("pill_lxx_att_1", "天命丹", Quality.HEAVEN, RealmType.LIAN_XU,
                PillType.ATTRIBUTE, "逆天改命，永久增加极大量全属性。",
                PillEffect("all_stats", 40.0, 0, "全属性+40"),
                11, 50000, 25000),
            PillTemplate("pill_lxx_life_1", "万寿丹", Quality.HEAVEN, RealmType.LIAN_XU,
                PillType.LIFESPAN, "延长寿命3000年。",
                PillEffect("lifespan", 3000.0, 0, "寿元+3000"),
                11, 50000, 25000),
            PillTemplate("pill_lxx_rec_1", "天露丹", Quality.HEAVEN, RealmType.LIAN_XU,
                PillType.RECOVERY, "恢复极大量法力。",
                PillEffect("heal_mp", 20000.0, 0, "恢复20000点法力"),
                10, 15000, 7500),
            PillTemplate("pill_lxx_buff_1", "天罡护体丹", Quality.HEAVEN, RealmType.LIAN_XU,
                PillType.BUFF, "战斗中临时极大提升全属性。",
                PillEffect("all_stat_bonus", 0.30, 5, "全属性+30%持续5回合"),
                10, 20000, 10000),
            PillTemplate("pill_lxx_spc_1", "虚空遁丹", Quality.HEAVEN, RealmType.LIAN_XU,
                PillType.SPECIAL, "虚空遁形，大幅提升闪避。",
                PillEffect("dodge_bonus", 0.40, 5, "闪避+40%持续5回合"),
                11, 40000, 20000),
            PillTemplate("pill_lxx_heal_2", "太虚神丹", Quality.HEAVEN, RealmType.LIAN_XU,
                PillType.HEALING, "炼虚期极品疗伤丹药。",
                PillEffect("heal_hp", 80000.0, 0, "恢复80000点生命"),
                10, 20000, 10000)
        ))

        // ═══════════════════════════════════════════════════════════════
        // 合体期丹药（10种）
        // ═══════════════════════════════════════════════════════════════
        addAll(listOf(
            PillTemplate("pill_ht_exp_1", "合体丹", Quality.HEAVEN, RealmType.HE_TI,
                PillType.CULTIVATION, "合体期修炼丹药。",
                PillEffect("cultivation_exp", 50000000.0, 0, "修为+50000000"),
                12, 100000, 50000),
            PillTemplate("pill_ht_bt_1", "大乘引", Quality.HEAVEN, RealmType.HE_TI,
                PillType.BREAKTHROUGH, "辅助大乘的丹药。",
                PillEffect("breakthrough_chance", 0.35, 0, "突破概率+35%"),
                12, 200000, 100000),
            PillTemplate("pill_ht_heal_1", "混沌神丹", Quality.HEAVEN, RealmType.HE_TI,
                PillType.HEALING, "混沌级疗伤丹药。",
                PillEffect("heal_hp", 100000.0, 0, "恢复100000点生命"),
                10, 30000, 15000),
            PillTemplate("pill_ht_att_1", "造化丹", Quality.HEAVEN, RealmType.HE_TI,
                PillType.ATTRIBUTE, "造化之力，永久增加巨量全属性。",
                PillEffect("all_stats", 60.0, 0, "全属性+60"),
                12, 150000, 75000),
            PillTemplate("pill_ht_life_1", "与天同寿丹", Quality.HEAVEN, RealmType.HE_TI,
                PillType.LIFESPAN, "延长寿命5000年。",
                PillEffect("lifespan", 5000.0, 0, "寿元+5000"),
                12, 150000, 75000),
            PillTemplate("pill_ht_exp_2", "合一丹", Quality.HEAVEN, RealmType.HE_TI,
                PillType.CULTIVATION, "合体期进阶修炼丹药。",
                PillEffect("cultivation_exp", 100000000.0, 0, "修为+100000000"),
                13, 150000, 75000),
            PillTemplate("pill_ht_rec_1", "混沌灵液丹", Quality.HEAVEN, RealmType.HE_TI,
                PillType.RECOVERY, "恢复巨量法力。",
                PillEffect("heal_mp", 40000.0, 0, "恢复40000点法力"),
                11, 30000, 15000),
            PillTemplate("pill_ht_buff_1", "乾坤丹", Quality.HEAVEN, RealmType.HE_TI,
                PillType.BUFF, "战斗中临时极大提升全属性和暴击。",
                PillEffect("all_crit_bonus", 0.35, 6, "全属性+35%暴击+20%持续6回合"),
                12, 80000, 40000),
            PillTemplate("pill_ht_spc_1", "轮回丹", Quality.HEAVEN, RealmType.HE_TI,
                PillType.SPECIAL, "轮回之力，死亡后可复活一次。",
                PillEffect("revive", 0.5, 0, "死亡复活恢复50%生命"),
                12, 100000, 50000),
            PillTemplate("pill_ht_att_2", "天道造化丹", Quality.HEAVEN, RealmType.HE_TI,
                PillType.ATTRIBUTE, "天道造化，永久增加大量灵性。",
                PillEffect("spirit", 60.0, 0, "灵性+60"),
                12, 100000, 50000)
        ))

        // ═══════════════════════════════════════════════════════════════
        // 大乘期丹药（10种）
        // ═══════════════════════════════════════════════════════════════
        addAll(listOf(
            PillTemplate("pill_dc_exp_1", "大乘丹", Quality.IMMORTAL, RealmType.DA_CHENG,
                PillType.CULTIVATION, "大乘期修炼丹药。",
                PillEffect("cultivation_exp", 150000000.0, 0, "修为+150000000"),
                12, 300000, 150000),
            PillTemplate("pill_dc_bt_1", "渡劫引", Quality.IMMORTAL, RealmType.DA_CHENG,
                PillType.BREAKTHROUGH, "辅助渡劫的丹药，极大提升突破概率。",
                PillEffect("breakthrough_chance", 0.40, 0, "突破概率+40%"),
                13, 500000, 250000),
            PillTemplate("pill_dc_heal_1", "天道神丹", Quality.IMMORTAL, RealmType.DA_CHENG,
                PillType.HEALING, "天道级疗伤丹药。",
                PillEffect("heal_hp", 500000.0, 0, "恢复500000点生命"),
                12, 100000, 50000),
            PillTemplate("pill_dc_att_1", "天道丹", Quality.IMMORTAL, RealmType.DA_CHENG,
                PillType.ATTRIBUTE, "天道之力，永久增加极巨量全属性。",
                PillEffect("all_stats", 100.0, 0, "全属性+100"),
                13, 400000, 200000),
            PillTemplate("pill_dc_life_1", "天地同寿丹", Quality.IMMORTAL, RealmType.DA_CHENG,
                PillType.LIFESPAN, "延长寿命10000年。",
                PillEffect("lifespan", 10000.0, 0, "寿元+10000"),
                13, 400000, 200000),
            PillTemplate("pill_dc_exp_2", "乘天丹", Quality.IMMORTAL, RealmType.DA_CHENG,
                PillType.CULTIVATION, "大乘期进阶修炼丹药。",
                PillEffect("cultivation_exp", 300000000.0, 0, "修为+300000000"),
                13, 400000, 200000),
            PillTemplate("pill_dc_rec_1", "天河灵丹", Quality.IMMORTAL, RealmType.DA_CHENG,
                PillType.RECOVERY, "恢复极巨量法力。",
                PillEffect("heal_mp", 200000.0, 0, "恢复200000点法力"),
                12, 100000, 50000),
            PillTemplate("pill_dc_buff_1", "无极丹", Quality.IMMORTAL, RealmType.DA_CHENG,
                PillType.BUFF, "战斗中临时极大提升全属性。",
                PillEffect("all_stat_bonus", 0.40, 6, "全属性+40%持续6回合"),
                13, 300000, 150000),
            PillTemplate("pill_dc_spc_1", "涅槃重生丹", Quality.IMMORTAL, RealmType.DA_CHENG,
                PillType.SPECIAL, "涅槃重生，死亡后可复活一次。",
                PillEffect("revive", 0.7, 0, "死亡复活恢复70%生命"),
                13, 400000, 200000),
            PillTemplate("pill_dc_heal_2", "天道回春丹", Quality.IMMORTAL, RealmType.DA_CHENG,
                PillType.HEALING, "大乘期极品疗伤丹药。",
                PillEffect("heal_hp", 800000.0, 0, "恢复800000点生命"),
                12, 150000, 75000)
        ))

        // ═══════════════════════════════════════════════════════════════
        // 渡劫期丹药（10种）
        // ═══════════════════════════════════════════════════════════════
        addAll(listOf(
            PillTemplate("pill_dj_exp_1", "渡劫丹", Quality.DIVINE, RealmType.DU_JIE,
                PillType.CULTIVATION, "渡劫期修炼丹药，修为如海。",
                PillEffect("cultivation_exp", 300000000.0, 0, "修为+300000000"),
                13, 800000, 400000),
            PillTemplate("pill_dj_bt_1", "飞升丹", Quality.DIVINE, RealmType.DU_JIE,
                PillType.BREAKTHROUGH, "辅助飞升的丹药，极大提升突破概率。",
                PillEffect("breakthrough_chance", 0.50, 0, "突破概率+50%"),
                14, 1000000, 500000),
            PillTemplate("pill_dj_heal_1", "创世神丹", Quality.DIVINE, RealmType.DU_JIE,
                PillType.HEALING, "创世级疗伤丹药，起死回生。",
                PillEffect("heal_hp", 2000000.0, 0, "恢复2000000点生命"),
                13, 300000, 150000),
            PillTemplate("pill_dj_att_1", "创世丹", Quality.DIVINE, RealmType.DU_JIE,
                PillType.ATTRIBUTE, "创世之力，永久增加海量全属性。",
                PillEffect("all_stats", 200.0, 0, "全属性+200"),
                14, 800000, 400000),
            PillTemplate("pill_dj_life_1", "永生丹", Quality.DIVINE, RealmType.DU_JIE,
                PillType.LIFESPAN, "延长寿命50000年。",
                PillEffect("lifespan", 50000.0, 0, "寿元+50000"),
                14, 800000, 400000),
            PillTemplate("pill_dj_spc_1", "天劫护身丹", Quality.DIVINE, RealmType.DU_JIE,
                PillType.SPECIAL, "渡劫时减少天劫伤害50%。",
                PillEffect("tribulation_reduction", 0.50, 0, "天劫伤害-50%"),
                14, 1000000, 500000),
            PillTemplate("pill_dj_exp_2", "劫运丹", Quality.DIVINE, RealmType.DU_JIE,
                PillType.CULTIVATION, "渡劫期进阶修炼丹药。",
                PillEffect("cultivation_exp", 600000000.0, 0, "修为+600000000"),
                14, 1200000, 600000),
            PillTemplate("pill_dj_rec_1", "混沌归元丹", Quality.DIVINE, RealmType.DU_JIE,
                PillType.RECOVERY, "恢复海量法力。",
                PillEffect("heal_mp", 800000.0, 0, "恢复800000点法力"),
                13, 300000, 150000),
            PillTemplate("pill_dj_buff_1", "万法归宗丹", Quality.DIVINE, RealmType.DU_JIE,
                PillType.BUFF, "战斗中临时极大提升全属性和暴击。",
                PillEffect("all_crit_bonus", 0.50, 7, "全属性+50%暴击+25%持续7回合"),
                14, 800000, 400000),
            PillTemplate("pill_dj_att_2", "洪荒丹", Quality.DIVINE, RealmType.DU_JIE,
                PillType.ATTRIBUTE, "洪荒之力，永久增加极大量悟性。",
                PillEffect("wisdom", 300.0, 0, "悟性+300"),
                14, 800000, 400000)
        ))

        // ═══════════════════════════════════════════════════════════════
        // 生成丹药及其风格变体
        // 每种生成丹药附带4个风格变体
        // ═══════════════════════════════════════════════════════════════
        addAll(generatedPills().flatMap { seed ->
            // A variant scales the seed's amount or fraction, and its text states the scaled
            // value. A special effect is once-only, so it keeps the seed's value and text.
            fun scaled(factor: Double): PillEffect = if (seed.pillType == PillType.SPECIAL) seed.effect else {
                // For example, a generated cultivation value of 120 becomes 102, 138, 126 and
                // 153.6 under the four factors. The text truncates 153.6, so the last variant
                // shows 修为+153. The 0.45 and 0.65 caps from generation have already been applied,
                // so a capped breakthrough value of 0.45 times 1.28 gives 0.576.
                val value = seed.effect.value * factor
                // The formatter needs a PillSeed, so a throwaway seed carries only what it reads:
                // the effect type, the duration and, as fallback text, the template's description.
                // The code, prefix and suffix are left empty because the formatter never uses
                // them.
                seed.effect.copy(value = value, description = generatedEffectText(
                    PillSeed("", "", "", seed.pillType, seed.effect.type, value, seed.effect.duration, seed.description), value))
            }
            // The unchanged seed comes first and its variants follow it directly. Costs and prices
            // are scaled from the seed's own numbers and truncated by toInt. From a cost of 210
            // and a price of 105, the variants get 178/89, 247/123, 226/113 and 283/141.
            // Difficulty rises by 1 for the pure variant and by 2 for the ancient one, and both
            // are capped at 15. The mild and battle variants keep the seed's difficulty. The id
            // suffixes keep every variant id distinct from its seed.
            listOf(
                seed,
                seed.copy(
                    id = "${seed.id}_mild",
                    name = "${seed.name}·温养",
                    effect = scaled(0.85),
                    craftingCost = (seed.craftingCost * 0.85).toInt(),
                    sellPrice = (seed.sellPrice * 0.85).toInt()
                ),
                seed.copy(
                    id = "${seed.id}_pure",
                    name = "${seed.name}·精纯",
                    effect = scaled(1.15),
                    craftingDifficulty = (seed.craftingDifficulty + 1).coerceAtMost(15),
                    craftingCost = (seed.craftingCost * 1.18).toInt(),
                    sellPrice = (seed.sellPrice * 1.18).toInt()
                ),
                seed.copy(
                    id = "${seed.id}_battle",
                    name = "${seed.name}·战炼",
                    effect = scaled(1.05),
                    craftingCost = (seed.craftingCost * 1.08).toInt(),
                    sellPrice = (seed.sellPrice * 1.08).toInt()
                ),
                seed.copy(
                    id = "${seed.id}_ancient",
                    name = "${seed.name}·古方",
                    effect = scaled(1.28),
                    craftingDifficulty = (seed.craftingDifficulty + 2).coerceAtMost(15),
                    craftingCost = (seed.craftingCost * 1.35).toInt(),
                    sellPrice = (seed.sellPrice * 1.35).toInt()
                )
            )
        })
    }

    /**
     * One realm tier for generation. The code goes into the generated id. The realm's label goes
     * into the name and description, and its order drives the breakthrough and buff curves. The
     * quality is copied as is. The scale multiplies the value of every type except breakthrough,
     * buff and special. The difficulty and cost are the bases for crafting difficulty, cost and
     * price.
     */
    private data class RealmPillBand(
        val code: String,
        val realm: RealmType,
        val quality: Quality,
        val scale: Double,
        val difficulty: Int,
        val cost: Int
    )

    /**
     * One pill recipe that is repeated across every band. The meaning of valueFactor depends on
     * type. It is a base amount multiplied by the band scale for most types, a starting fraction
     * for breakthrough and buff, and a fixed value for special. It also feeds the cost formula, so
     * large amount factors make pills much dearer. The type also reuses this class to pass values
     * to the formatter.
     */
    private data class PillSeed(
        val code: String,
        val prefix: String,
        val suffix: String,
        val type: PillType,
        val effectType: String,
        val valueFactor: Double,
        val duration: Int,
        val description: String
    )

    /**
     * Produces 9 bands × 15 seeds = 135 templates. The ids take the form gen_<band>_<seed>, and
     * each band code and seed code appears once, so the ids do not repeat among themselves or with
     * the hand-written pill_ ids.
     */
    private fun generatedPills(): List<PillTemplate> {
        /**
         * The list order sets the output order, with all seeds for one band before the next band.
         * Two bands share the HEAVEN quality, so quality alone does not identify a band.
         */
        val realmBands = listOf(
            RealmPillBand("lq", RealmType.LIAN_QI, Quality.COMMON, 1.0, 1, 30),
            RealmPillBand("zj", RealmType.ZHU_JI, Quality.SPIRIT, 4.0, 3, 120),
            RealmPillBand("jd", RealmType.JIN_DAN, Quality.MYSTIC, 16.0, 5, 600),
            RealmPillBand("yy", RealmType.YUAN_YING, Quality.TRUE, 60.0, 7, 1800),
            RealmPillBand("hs", RealmType.HUA_SHEN, Quality.EARTH, 180.0, 9, 6000),
            RealmPillBand("lx", RealmType.LIAN_XU, Quality.HEAVEN, 520.0, 10, 18000),
            RealmPillBand("ht", RealmType.HE_TI, Quality.HEAVEN, 1200.0, 12, 50000),
            RealmPillBand("dc", RealmType.DA_CHENG, Quality.IMMORTAL, 2600.0, 13, 160000),
            RealmPillBand("dj", RealmType.DU_JIE, Quality.DIVINE, 5200.0, 14, 420000)
        )

        /**
         * Fifteen seeds, two for most types. A value for breakthrough or buff is a fraction, so
         * 0.025 means 2.5%. The two special seeds carry 1.0, and it passes through unchanged in
         * every band.
         */
        val seeds = listOf(
            PillSeed("cult_a", "凝元", "丹", PillType.CULTIVATION, "cultivation_exp", 120.0, 0, "稳固灵气周天，直接增加修为。"),
            PillSeed("cult_b", "归真", "散", PillType.CULTIVATION, "cultivation_exp", 220.0, 0, "加速吐纳炼化，获得更多修为。"),
            PillSeed("break_a", "破障", "丹", PillType.BREAKTHROUGH, "breakthrough_chance", 0.025, 0, "冲关时化解瓶颈，提升突破概率。"),
            PillSeed("break_b", "定魄", "丸", PillType.BREAKTHROUGH, "breakthrough_chance", 0.018, 0, "稳定神魂，降低突破反噬风险。"),
            PillSeed("heal_a", "回春", "丹", PillType.HEALING, "heal_hp", 90.0, 0, "战斗中快速恢复生命。"),
            PillSeed("heal_b", "玉髓", "膏", PillType.HEALING, "heal_hp", 150.0, 0, "温养经脉，恢复大量生命。"),
            PillSeed("mp_a", "聚灵", "露", PillType.RECOVERY, "heal_mp", 60.0, 0, "迅速补充法力。"),
            PillSeed("mp_b", "归元", "液", PillType.RECOVERY, "heal_mp", 100.0, 0, "回补丹田灵力。"),
            PillSeed("attr_a", "洗髓", "丹", PillType.ATTRIBUTE, "all_stats", 1.4, 0, "永久小幅提升全属性。"),
            PillSeed("attr_b", "明悟", "丹", PillType.ATTRIBUTE, "wisdom", 2.4, 0, "永久提升悟性，适合推演流。"),
            PillSeed("buff_a", "锋芒", "丹", PillType.BUFF, "attack_bonus", 0.018, 4, "短时间提升攻击。"),
            PillSeed("buff_b", "玄甲", "丹", PillType.BUFF, "defense_bonus", 0.020, 4, "短时间提升防御。"),
            PillSeed("life_a", "延寿", "丹", PillType.LIFESPAN, "lifespan", 8.0, 0, "延长寿元。"),
            PillSeed("special_a", "辟谷", "丸", PillType.SPECIAL, "no_consume", 1.0, 3, "短时间减少修炼消耗。"),
            PillSeed("special_b", "护心", "丹", PillType.SPECIAL, "prevent_fatal", 1.0, 0, "保命型丹药，关键时刻抵挡致命伤。")
        )

        /**
         * Band is the outer loop and seed the inner one. Example for band lq with seed cult_a: the
         * value is 120 × 1.0 = 120 and the text reads 修为+120. The difficulty is 1 + 0/2 = 1. The
         * cost is (30 × (1 + 120/20)).toInt() = 210, and the price is 210 / 2 = 105. The price is
         * the truncated cost halved with integer division, so an odd cost loses half a unit.
         */
        return buildList {
            // craftingDifficulty adds half the type's enum ordinal, rounded down, to the band base
            // and caps the sum at 15. Special in band dj gives 14 + 7/2 = 17, which is capped to
            // 15.
            realmBands.forEach { band ->
                seeds.forEach { seed ->
                    add(
                        PillTemplate(
                            id = "gen_${band.code}_${seed.code}",
                            name = "${seed.prefix}${band.realm.label}${seed.suffix}",
                            quality = band.quality,
                            requiredRealm = band.realm,
                            pillType = seed.type,
                            description = "${band.realm.label}可用的${seed.description}",
                            effect = PillEffect(
                                type = seed.effectType,
                                value = when (seed.type) {
                                    // The breakthrough chance grows linearly with the realm's
                                    // order and is capped at 0.45. With seed break_a and an order
                                    // of 2, the value is 0.025 × 1.7 = 0.0425, shown as 突破概率+4%
                                    // after truncation.
                                    PillType.BREAKTHROUGH -> (seed.valueFactor * (1.0 + band.realm.order * 0.35)).coerceAtMost(0.45)
                                    // Special effects are flags or one-off effects, so neither the
                                    // band nor the realm changes their value.
                                    PillType.SPECIAL -> seed.valueFactor
                                    // A buff fraction grows more steeply than breakthrough, with
                                    // 0.45 per order, and is capped at 0.65. With seed buff_a and
                                    // an order of 2, the value is 0.018 × 1.9 = 0.0342, shown as
                                    // 攻击+3%.
                                    PillType.BUFF -> (seed.valueFactor * (1.0 + band.realm.order * 0.45)).coerceAtMost(0.65)
                                    else -> seed.valueFactor * band.scale
                                },
                                duration = seed.duration,
                                description = generatedEffectText(seed, when (seed.type) {
                                    // This repeats the value expression above so that the text
                                    // states the same number the effect holds. A change to one of
                                    // these two when blocks must be copied to the other, or the
                                    // text and the effect will disagree.
                                    PillType.BREAKTHROUGH -> (seed.valueFactor * (1.0 + band.realm.order * 0.35)).coerceAtMost(0.45)
                                    // The special formatter entries print fixed wording, so this
                                    // value does not appear in their text.
                                    PillType.SPECIAL -> seed.valueFactor
                                    // Here the valueFactor is multiplied by the band scale. For
                                    // example, heal_b in band jd gives 150 × 16 = 2400, shown as
                                    // 生命+2400.
                                    PillType.BUFF -> (seed.valueFactor * (1.0 + band.realm.order * 0.45)).coerceAtMost(0.65)
                                    else -> seed.valueFactor * band.scale
                                })
                            ),
                            craftingDifficulty = (band.difficulty + seed.type.ordinal / 2).coerceAtMost(15),
                            craftingCost = (band.cost * (1.0 + seed.valueFactor / 20.0)).toInt(),
                            sellPrice = (band.cost * (1.0 + seed.valueFactor / 20.0)).toInt() / 2
                        )
                    )
                }
            }
        }
    }

    /**
     * Builds display text from the effect type. It truncates amounts with toInt and shows
     * fractions as whole percents, so 0.0342 becomes 3%. Buff and no_consume texts take the
     * duration from the seed. Any effect type not listed falls back to the seed's description.
     */
    private fun generatedEffectText(seed: PillSeed, value: Double): String {
        // The keys must match the effectType strings in the seeds exactly. A new seed type without
        // a branch here gets its description as the effect text.
        return when (seed.effectType) {
            "cultivation_exp" -> "修为+${value.toInt()}"
            "breakthrough_chance" -> "突破概率+${(value * 100).toInt()}%"
            "heal_hp" -> "生命+${value.toInt()}"
            "heal_mp" -> "法力+${value.toInt()}"
            "all_stats" -> "全属性+${value.toInt()}"
            "wisdom" -> "悟性+${value.toInt()}"
            "attack_bonus" -> "攻击+${(value * 100).toInt()}%，持续${seed.duration}回合"
            "defense_bonus" -> "防御+${(value * 100).toInt()}%，持续${seed.duration}回合"
            "lifespan" -> "寿元+${value.toInt()}"
            "no_consume" -> "修炼消耗降低，持续${seed.duration}回合"
            "prevent_fatal" -> "免死一次"
            else -> seed.description
        }
    }

    /**
     * The order of the constants matters. The generator adds ordinal / 2 to the crafting
     * difficulty, so inserting or reordering constants changes the difficulty of every generated
     * pill that follows.
     */
    enum class PillType(val label: String) {
        /**
         * Ordinal 0, which adds nothing to generated difficulty.
         */
        CULTIVATION("修炼丹"),
        /**
         * Ordinal 1, which also adds nothing. Its values are fractions, capped at 0.45 in
         * generation.
         */
        BREAKTHROUGH("突破丹"),
        /**
         * Ordinal 2, which adds 1 to generated difficulty.
         */
        HEALING("疗伤丹"),
        RECOVERY("恢复丹"),
        /**
         * Ordinal 4, which adds 2. Its values are fractions, capped at 0.65 in generation, and
         * each buff seed carries its duration.
         */
        BUFF("增益丹"),
        ATTRIBUTE("属性丹"),
        /**
         * Ordinal 6, which adds 3 to generated difficulty.
         */
        LIFESPAN("延寿丹"),
        /**
         * Ordinal 7, which adds 3. Generated pills and their variants of this type keep the seed's
         * effect value and text unchanged.
         */
        SPECIAL("特殊丹")
    }

    /**
     * An immutable template. Variants are made with copy, so every field not named in the copy
     * call, including quality and required realm, carries over from the seed. requiredRealm is the
     * only field the realm filters compare, through its order.
     */
    data class PillTemplate(
        val id: String,
        val name: String,
        val quality: Quality,
        val requiredRealm: RealmType,
        val pillType: PillType,
        val description: String,
        val effect: PillEffect,
        val craftingDifficulty: Int,
        val craftingCost: Int,
        val sellPrice: Int
    )

    /**
     * type is a string key that generatedEffectText matches. value is an absolute amount for gains
     * and heals, and a fraction for chances and bonuses, so 0.15 means 15%. duration is 0 for
     * instant or permanent effects and a turn count otherwise.
     */
    data class PillEffect(
        val type: String,
        val value: Double,
        val duration: Int,
        val description: String
    )

    /**
     * Returns every template whose realm order is at or below the given realm's order, so
     * lower-realm pills are included. The result keeps catalogue order, with hand-written entries
     * first.
     */
    fun getPillsByRealm(realm: RealmType): List<PillTemplate> =
        allPills.filter { it.requiredRealm.order <= realm.order }

    /**
     * Matches on type alone, across every realm, in catalogue order.
     */
    fun getPillsByType(type: PillType): List<PillTemplate> =
        allPills.filter { it.pillType == type }

    /**
     * Scans the list in order and returns the first template with an exactly equal id, or null if
     * none matches.
     */
    fun getPillById(id: String): PillTemplate? = allPills.find { it.id == id }

    /**
     * Combines the type filter with the same realm ceiling as getPillsByRealm, so earlier-realm
     * breakthrough pills are part of the result.
     */
    fun getBreakthroughPills(realm: RealmType): List<PillTemplate> =
        allPills.filter { it.pillType == PillType.BREAKTHROUGH && it.requiredRealm.order <= realm.order }

    /**
     * Cultivation pills at or below the given realm, in catalogue order.
     */
    fun getCultivationPills(realm: RealmType): List<PillTemplate> =
        allPills.filter { it.pillType == PillType.CULTIVATION && it.requiredRealm.order <= realm.order }

    /**
     * Healing pills at or below the given realm, in catalogue order. Heals of type heal_mp are
     * typed RECOVERY, so they are left out.
     */
    fun getHealingPills(realm: RealmType): List<PillTemplate> =
        allPills.filter { it.pillType == PillType.HEALING && it.requiredRealm.order <= realm.order }
}
