/*
 * Holds a fixed catalog of equipment templates and the queries over it. allEquipment is built once
 * when the object initializes. The hand-written entries come first, then every template from
 * generatedEquipment, each expanded into itself plus four variants: refined raises attack, defense
 * and price, while quick, spirit and blood add speed, mp or hp by amounts that grow with the
 * realm's order. The lookup functions and randomEquipment read only that list, keep its order, and
 * compare requiredRealm.order with the caller's realm, so a realm sees its own items and those of
 * every lower-ordered realm. getScaledEquipment is separate: it multiplies one template's raw
 * stats by its realm's factor and is never applied to the stored list.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 装备池
 */
object EquipmentPool {

    /** 完整装备数据类 */
    data class EquipmentTemplate(
        val id: String,
        val name: String,
        val slot: EquipmentSlot,
        val quality: Quality,
        val requiredRealm: RealmType,
        val element: ElementType?,
        val description: String,
        val attack: Int,
        val defense: Int,
        val speed: Int,
        val hp: Int,
        val mp: Int,
        val specialEffect: String?,
        val specialValue: Double,
        val sellPrice: Int,
    )

    // ============ 全部装备列表 ============

    val allEquipment: List<EquipmentTemplate> = listOf(

        // ======= 练气期装备 =======
        EquipmentTemplate("eq_lx_sword_1", "青锋剑", EquipmentSlot.WEAPON, Quality.COMMON,
            RealmType.LIAN_QI, ElementType.METAL, "炼气期基础剑器。", 8, 0, 2, 0, 5, null, 0.0, 20),
        EquipmentTemplate("eq_lx_sword_2", "灵木剑", EquipmentSlot.WEAPON, Quality.COMMON,
            RealmType.LIAN_QI, ElementType.WOOD, "灵木制成的剑器。", 6, 2, 3, 0, 8, null, 0.0, 25),
        EquipmentTemplate("eq_lx_staff_1", "铁木杖", EquipmentSlot.WEAPON, Quality.COMMON,
            RealmType.LIAN_QI, ElementType.WOOD, "铁木制成的法杖。", 5, 0, 1, 10, 10, null, 0.0, 20),
        EquipmentTemplate("eq_lx_armor_1", "灵皮甲", EquipmentSlot.ARMOR, Quality.COMMON,
            RealmType.LIAN_QI, null, "灵兽皮制成的轻甲。", 0, 8, 0, 30, 0, null, 0.0, 20),
        EquipmentTemplate("eq_lx_armor_2", "铁叶甲", EquipmentSlot.ARMOR, Quality.COMMON,
            RealmType.LIAN_QI, ElementType.METAL, "铁叶编成的甲胄。", 0, 12, -2, 50, 0, null, 0.0, 25),
        EquipmentTemplate("eq_lx_acc_1", "灵玉佩", EquipmentSlot.ACCESSORY, Quality.COMMON,
            RealmType.LIAN_QI, null, "基础灵玉佩饰。", 2, 2, 2, 10, 10, null, 0.0, 30),
        EquipmentTemplate("eq_lx_acc_2", "聚灵环", EquipmentSlot.ACCESSORY, Quality.COMMON,
            RealmType.LIAN_QI, null, "帮助聚灵的环。", 0, 0, 0, 0, 20, "cultivation_speed", 0.05, 35),
        EquipmentTemplate("eq_lx_armor_3", "藤灵甲", EquipmentSlot.ARMOR, Quality.COMMON,
            RealmType.LIAN_QI, ElementType.WOOD, "灵藤编成的甲胄。", 0, 10, 1, 40, 5, null, 0.0, 22),
        EquipmentTemplate("eq_lx_acc_3", "灵石坠", EquipmentSlot.ACCESSORY, Quality.SPIRIT,
            RealmType.LIAN_QI, null, "灵石制成的坠饰。", 3, 0, 3, 5, 15, null, 0.0, 28),

        // ======= 筑基期装备 =======
        EquipmentTemplate("eq_zj_sword_1", "玄铁剑", EquipmentSlot.WEAPON, Quality.SPIRIT,
            RealmType.ZHU_JI, ElementType.METAL, "玄铁铸造的剑器。", 18, 3, 4, 0, 10, null, 0.0, 100),
        EquipmentTemplate("eq_zj_sword_2", "寒冰剑", EquipmentSlot.WEAPON, Quality.SPIRIT,
            RealmType.ZHU_JI, ElementType.ICE, "寒铁铸造的冰剑。", 15, 2, 5, 0, 12, "ice_damage", 0.1, 120),
        EquipmentTemplate("eq_zj_sword_3", "烈焰刀", EquipmentSlot.WEAPON, Quality.SPIRIT,
            RealmType.ZHU_JI, ElementType.FIRE, "火焰灵力灌注的刀。", 20, 0, 3, 0, 8, "fire_damage", 0.1, 120),
        EquipmentTemplate("eq_zj_staff_1", "碧水杖", EquipmentSlot.WEAPON, Quality.SPIRIT,
            RealmType.ZHU_JI, ElementType.WATER, "碧水灵力灌注的法杖。", 10, 2, 2, 20, 25, "heal_bonus", 0.1, 100),
        EquipmentTemplate("eq_zj_armor_1", "金丝软甲", EquipmentSlot.ARMOR, Quality.SPIRIT,
            RealmType.ZHU_JI, ElementType.METAL, "金丝编成的软甲。", 2, 20, 2, 80, 0, null, 0.0, 100),
        EquipmentTemplate("eq_zj_armor_2", "天蚕衣", EquipmentSlot.ARMOR, Quality.SPIRIT,
            RealmType.ZHU_JI, ElementType.WOOD, "天蚕丝编成的法衣。", 0, 15, 5, 60, 15, null, 0.0, 120),
        EquipmentTemplate("eq_zj_acc_1", "天机盘", EquipmentSlot.ACCESSORY, Quality.SPIRIT,
            RealmType.ZHU_JI, null, "推演天机的法器。", 5, 5, 5, 20, 20, "wisdom_bonus", 5.0, 150),
        EquipmentTemplate("eq_zj_acc_2", "乾坤戒", EquipmentSlot.ACCESSORY, Quality.SPIRIT,
            RealmType.ZHU_JI, null, "内含空间的戒指。", 3, 3, 3, 30, 15, null, 0.0, 130),
        EquipmentTemplate("eq_zj_armor_3", "玄龟甲", EquipmentSlot.ARMOR, Quality.SPIRIT,
            RealmType.ZHU_JI, ElementType.WATER, "玄龟壳制成的甲胄。", 0, 22, 0, 100, 5, "damage_reduction", 0.03, 110),
        EquipmentTemplate("eq_zj_acc_3", "灵蛇戒", EquipmentSlot.ACCESSORY, Quality.SPIRIT,
            RealmType.ZHU_JI, ElementType.WOOD, "灵蛇之力凝聚的戒。", 4, 4, 6, 25, 25, "poison_damage", 0.05, 140),

        // ======= 金丹期装备 =======
        EquipmentTemplate("eq_jd_sword_1", "紫电剑", EquipmentSlot.WEAPON, Quality.MYSTIC,
            RealmType.JIN_DAN, ElementType.THUNDER, "紫电灵力灌注的剑。", 35, 5, 8, 0, 15, "thunder_damage", 0.15, 400),
        EquipmentTemplate("eq_jd_sword_2", "焚天枪", EquipmentSlot.WEAPON, Quality.MYSTIC,
            RealmType.JIN_DAN, ElementType.FIRE, "焚天之火灌注的长枪。", 40, 2, 6, 0, 10, "fire_damage", 0.15, 450),
        EquipmentTemplate("eq_jd_sword_3", "碎星锤", EquipmentSlot.WEAPON, Quality.MYSTIC,
            RealmType.JIN_DAN, ElementType.METAL, "碎星之力灌注的锤。", 45, 8, 2, 0, 5, "crit_rate", 0.08, 400),
        EquipmentTemplate("eq_jd_armor_1", "龙鳞甲", EquipmentSlot.ARMOR, Quality.MYSTIC,
            RealmType.JIN_DAN, ElementType.WATER, "龙鳞制成的甲胄。", 5, 35, 3, 150, 10, "damage_reduction", 0.05, 400),
        EquipmentTemplate("eq_jd_armor_2", "凤羽衣", EquipmentSlot.ARMOR, Quality.MYSTIC,
            RealmType.JIN_DAN, ElementType.FIRE, "凤羽制成的法衣。", 3, 25, 8, 100, 25, "fire_resist", 0.15, 450),
        EquipmentTemplate("eq_jd_acc_1", "护心镜", EquipmentSlot.ACCESSORY, Quality.MYSTIC,
            RealmType.JIN_DAN, null, "护住心脉的法镜。", 8, 10, 5, 50, 30, "prevent_fatal", 1.0, 500),
        EquipmentTemplate("eq_jd_acc_2", "灵犀坠", EquipmentSlot.ACCESSORY, Quality.MYSTIC,
            RealmType.JIN_DAN, null, "心有灵犀的坠饰。", 5, 5, 10, 30, 40, "dodge_rate", 0.05, 450),
        EquipmentTemplate("eq_jd_armor_3", "玄武战甲", EquipmentSlot.ARMOR, Quality.MYSTIC,
            RealmType.JIN_DAN, ElementType.WATER, "玄武之力灌注的战甲。", 4, 30, 5, 120, 20, "water_resist", 0.15, 420),
        EquipmentTemplate("eq_jd_acc_3", "天眼石", EquipmentSlot.ACCESSORY, Quality.MYSTIC,
            RealmType.JIN_DAN, null, "开启天眼的灵石。", 10, 5, 8, 40, 50, "crit_rate", 0.05, 480),

        // ======= 元婴期装备 =======
        EquipmentTemplate("eq_yy_sword_1", "噬魂刃", EquipmentSlot.WEAPON, Quality.TRUE,
            RealmType.YUAN_YING, ElementType.YIN, "噬魂之力灌注的刀刃。", 65, 5, 10, 0, 20, "life_steal", 0.1, 1500),
        EquipmentTemplate("eq_yy_sword_2", "天罡剑", EquipmentSlot.WEAPON, Quality.TRUE,
            RealmType.YUAN_YING, ElementType.METAL, "天罡之力灌注的剑。", 70, 10, 8, 0, 15, "crit_damage", 0.3, 1800),
        EquipmentTemplate("eq_yy_sword_3", "九幽剑", EquipmentSlot.WEAPON, Quality.TRUE,
            RealmType.YUAN_YING, ElementType.YIN, "九幽之力灌注的剑。", 60, 3, 12, 0, 25, "dot_damage", 0.08, 1500),
        EquipmentTemplate("eq_yy_armor_1", "玄武盾甲", EquipmentSlot.ARMOR, Quality.TRUE,
            RealmType.YUAN_YING, ElementType.WATER, "玄武之力灌注的甲胄。", 8, 55, 5, 300, 15, "damage_reduction", 0.1, 1500),
        EquipmentTemplate("eq_yy_armor_2", "麒麟甲", EquipmentSlot.ARMOR, Quality.TRUE,
            RealmType.YUAN_YING, ElementType.FIRE, "麒麟之力灌注的甲胄。", 12, 45, 8, 250, 20, "counter_attack", 0.15, 1800),
        EquipmentTemplate("eq_yy_acc_1", "龙珠", EquipmentSlot.ACCESSORY, Quality.TRUE,
            RealmType.YUAN_YING, ElementType.WATER, "龙族至宝。", 15, 10, 10, 80, 60, "all_stat_bonus", 0.05, 2000),
        EquipmentTemplate("eq_yy_acc_2", "凤翎簪", EquipmentSlot.ACCESSORY, Quality.TRUE,
            RealmType.YUAN_YING, ElementType.FIRE, "凤族至宝。", 10, 8, 15, 60, 50, "speed_bonus", 0.1, 1800),
        EquipmentTemplate("eq_yy_armor_3", "白泽甲", EquipmentSlot.ARMOR, Quality.TRUE,
            RealmType.YUAN_YING, null, "白泽之力灌注的甲胄。", 10, 50, 10, 280, 30, "reveal_weakness", 0.1, 1600),
        EquipmentTemplate("eq_yy_acc_3", "九转玲珑塔", EquipmentSlot.ACCESSORY, Quality.TRUE,
            RealmType.YUAN_YING, null, "九转之力凝聚的塔。", 12, 12, 12, 100, 70, "all_resist", 0.1, 1900),

        // ======= 化神期装备 =======
        EquipmentTemplate("eq_hs_sword_1", "裂空刀", EquipmentSlot.WEAPON, Quality.EARTH,
            RealmType.HUA_SHEN, ElementType.WIND, "裂空之力灌注的刀。", 100, 8, 15, 0, 25, "wind_damage", 0.2, 5000),
        EquipmentTemplate("eq_hs_sword_2", "七杀枪", EquipmentSlot.WEAPON, Quality.EARTH,
            RealmType.HUA_SHEN, ElementType.METAL, "七杀之力灌注的枪。", 110, 12, 10, 0, 20, "multi_hit", 0.15, 5500),
        EquipmentTemplate("eq_hs_armor_1", "九天仙衣", EquipmentSlot.ARMOR, Quality.EARTH,
            RealmType.HUA_SHEN, null, "九天仙力灌注的法衣。", 10, 70, 12, 500, 40, "immune_control", 0.3, 5000),
        EquipmentTemplate("eq_hs_acc_1", "白虎符", EquipmentSlot.ACCESSORY, Quality.EARTH,
            RealmType.HUA_SHEN, ElementType.METAL, "白虎之力凝聚的符。", 20, 15, 12, 100, 80, "attack_bonus", 0.15, 6000),
        EquipmentTemplate("eq_hs_sword_3", "天劫锤", EquipmentSlot.WEAPON, Quality.EARTH,
            RealmType.HUA_SHEN, ElementType.THUNDER, "天劫之力灌注的锤。", 95, 15, 8, 0, 30, "thunder_damage", 0.2, 5200),
        EquipmentTemplate("eq_hs_armor_2", "朱雀翎甲", EquipmentSlot.ARMOR, Quality.EARTH,
            RealmType.HUA_SHEN, ElementType.FIRE, "朱雀翎羽制成的甲。", 8, 65, 10, 450, 50, "fire_resist", 0.2, 5500),
        EquipmentTemplate("eq_hs_armor_3", "青龙战甲", EquipmentSlot.ARMOR, Quality.EARTH,
            RealmType.HUA_SHEN, ElementType.WOOD, "青龙之力灌注的战甲。", 12, 60, 8, 480, 45, "life_regen", 0.05, 5200),
        EquipmentTemplate("eq_hs_acc_2", "朱雀符", EquipmentSlot.ACCESSORY, Quality.EARTH,
            RealmType.HUA_SHEN, ElementType.FIRE, "朱雀之力凝聚的符。", 18, 12, 15, 120, 90, "fire_damage", 0.15, 5800),
        EquipmentTemplate("eq_hs_acc_3", "青龙珠", EquipmentSlot.ACCESSORY, Quality.EARTH,
            RealmType.HUA_SHEN, ElementType.WOOD, "青龙之力凝聚的珠。", 15, 18, 10, 150, 85, "heal_bonus", 0.15, 5500),

        // ======= 炼虚期装备 =======
        EquipmentTemplate("eq_lxx_sword_1", "贪狼戟", EquipmentSlot.WEAPON, Quality.HEAVEN,
            RealmType.LIAN_XU, ElementType.METAL, "贪狼之力灌注的戟。", 160, 15, 18, 0, 35, "armor_pen", 0.2, 15000),
        EquipmentTemplate("eq_lxx_armor_1", "混沌战甲", EquipmentSlot.ARMOR, Quality.HEAVEN,
            RealmType.LIAN_XU, null, "混沌之力灌注的战甲。", 15, 100, 15, 800, 60, "damage_reduction", 0.15, 15000),
        EquipmentTemplate("eq_lxx_acc_1", "混元珠", EquipmentSlot.ACCESSORY, Quality.HEAVEN,
            RealmType.LIAN_XU, null, "混元之力凝聚的珠。", 25, 20, 18, 150, 100, "all_stat_bonus", 0.1, 20000),
        EquipmentTemplate("eq_lxx_sword_2", "破军刀", EquipmentSlot.WEAPON, Quality.HEAVEN,
            RealmType.LIAN_XU, ElementType.METAL, "破军之力灌注的刀。", 150, 10, 20, 0, 40, "armor_pen", 0.15, 16000),
        EquipmentTemplate("eq_lxx_sword_3", "天罚剑", EquipmentSlot.WEAPON, Quality.HEAVEN,
            RealmType.LIAN_XU, ElementType.THUNDER, "天罚之力灌注的剑。", 145, 8, 22, 0, 45, "thunder_damage", 0.25, 18000),
        EquipmentTemplate("eq_lxx_armor_2", "太极法袍", EquipmentSlot.ARMOR, Quality.HEAVEN,
            RealmType.LIAN_XU, null, "太极之力灌注的法袍。", 12, 95, 12, 750, 70, "damage_reduction", 0.12, 16000),
        EquipmentTemplate("eq_lxx_armor_3", "两仪战甲", EquipmentSlot.ARMOR, Quality.HEAVEN,
            RealmType.LIAN_XU, null, "两仪之力灌注的战甲。", 18, 85, 10, 850, 55, "counter_attack", 0.2, 18000),
        EquipmentTemplate("eq_lxx_acc_2", "太极图", EquipmentSlot.ACCESSORY, Quality.HEAVEN,
            RealmType.LIAN_XU, null, "太极之力凝聚的图。", 22, 22, 20, 180, 110, "all_stat_bonus", 0.08, 22000),
        EquipmentTemplate("eq_lxx_acc_3", "乾坤镜", EquipmentSlot.ACCESSORY, Quality.HEAVEN,
            RealmType.LIAN_XU, null, "乾坤之力凝聚的镜。", 20, 25, 15, 200, 120, "dodge_rate", 0.1, 20000),

        // ======= 合体期装备 =======
        EquipmentTemplate("eq_ht_sword_1", "巨阙", EquipmentSlot.WEAPON, Quality.HEAVEN,
            RealmType.HE_TI, ElementType.METAL, "上古名剑巨阙。", 220, 20, 20, 0, 45, "crit_rate", 0.15, 40000),
        EquipmentTemplate("eq_ht_armor_1", "鸿蒙仙衣", EquipmentSlot.ARMOR, Quality.HEAVEN,
            RealmType.HE_TI, null, "鸿蒙之力灌注的仙衣。", 20, 130, 18, 1200, 80, "immune_control", 0.5, 40000),
        EquipmentTemplate("eq_ht_acc_1", "造化玉碟", EquipmentSlot.ACCESSORY, Quality.HEAVEN,
            RealmType.HE_TI, null, "造化之力的玉碟。", 30, 25, 22, 200, 130, "all_stat_bonus", 0.15, 50000),
        EquipmentTemplate("eq_ht_sword_2", "湛卢剑", EquipmentSlot.WEAPON, Quality.HEAVEN,
            RealmType.HE_TI, ElementType.METAL, "上古名剑湛卢。", 210, 18, 22, 0, 50, "crit_damage", 0.35, 42000),
        EquipmentTemplate("eq_ht_sword_3", "鱼肠剑", EquipmentSlot.WEAPON, Quality.HEAVEN,
            RealmType.HE_TI, ElementType.WIND, "上古名剑鱼肠。", 200, 8, 28, 0, 55, "multi_hit", 0.2, 45000),
        EquipmentTemplate("eq_ht_armor_2", "太虚仙衣", EquipmentSlot.ARMOR, Quality.HEAVEN,
            RealmType.HE_TI, null, "太虚之力灌注的仙衣。", 18, 125, 20, 1100, 90, "immune_control", 0.4, 42000),
        EquipmentTemplate("eq_ht_armor_3", "无极战甲", EquipmentSlot.ARMOR, Quality.HEAVEN,
            RealmType.HE_TI, null, "无极之力灌注的战甲。", 25, 115, 15, 1300, 75, "damage_reduction", 0.18, 45000),
        EquipmentTemplate("eq_ht_acc_2", "先天灵宝", EquipmentSlot.ACCESSORY, Quality.HEAVEN,
            RealmType.HE_TI, null, "先天之力凝聚的灵宝。", 28, 28, 25, 250, 150, "all_stat_bonus", 0.12, 52000),
        EquipmentTemplate("eq_ht_acc_3", "混沌钟", EquipmentSlot.ACCESSORY, Quality.HEAVEN,
            RealmType.HE_TI, null, "混沌之力凝聚的钟。", 22, 35, 20, 300, 140, "stun_chance", 0.1, 48000),

        // ======= 大乘期装备 =======
        EquipmentTemplate("eq_dc_sword_1", "轩辕剑", EquipmentSlot.WEAPON, Quality.IMMORTAL,
            RealmType.DA_CHENG, ElementType.METAL, "轩辕之力灌注的神剑。", 350, 30, 25, 0, 60, "heaven_damage", 0.3, 120000),
        EquipmentTemplate("eq_dc_armor_1", "日月仙衣", EquipmentSlot.ARMOR, Quality.IMMORTAL,
            RealmType.DA_CHENG, null, "日月之力灌注的仙衣。", 25, 180, 22, 2000, 120, "damage_reduction", 0.2, 120000),
        EquipmentTemplate("eq_dc_acc_1", "河图洛书", EquipmentSlot.ACCESSORY, Quality.IMMORTAL,
            RealmType.DA_CHENG, null, "上古至宝河图洛书。", 40, 35, 28, 300, 180, "all_stat_bonus", 0.2, 150000),
        EquipmentTemplate("eq_dc_sword_2", "昊天镜剑", EquipmentSlot.WEAPON, Quality.IMMORTAL,
            RealmType.DA_CHENG, ElementType.METAL, "昊天之力灌注的镜剑。", 330, 25, 28, 0, 70, "heaven_damage", 0.25, 130000),
        EquipmentTemplate("eq_dc_sword_3", "诛仙剑", EquipmentSlot.WEAPON, Quality.IMMORTAL,
            RealmType.DA_CHENG, ElementType.DEMON, "诛仙之力灌注的剑。", 380, 15, 22, 0, 55, "crit_rate", 0.2, 140000),
        EquipmentTemplate("eq_dc_armor_2", "星辰法衣", EquipmentSlot.ARMOR, Quality.IMMORTAL,
            RealmType.DA_CHENG, null, "星辰之力灌注的法衣。", 22, 170, 25, 1800, 130, "damage_reduction", 0.18, 130000),
        EquipmentTemplate("eq_dc_armor_3", "九天玄女甲", EquipmentSlot.ARMOR, Quality.IMMORTAL,
            RealmType.DA_CHENG, null, "九天玄女之力灌注的甲。", 28, 160, 20, 2200, 110, "immune_control", 0.6, 140000),
        EquipmentTemplate("eq_dc_acc_2", "诛仙阵图", EquipmentSlot.ACCESSORY, Quality.IMMORTAL,
            RealmType.DA_CHENG, null, "诛仙阵之力凝聚的图。", 35, 30, 30, 350, 200, "all_stat_bonus", 0.18, 160000),
        EquipmentTemplate("eq_dc_acc_3", "先天五方旗", EquipmentSlot.ACCESSORY, Quality.IMMORTAL,
            RealmType.DA_CHENG, null, "先天五方之力凝聚的旗。", 30, 40, 25, 400, 180, "all_resist", 0.2, 150000),

        // ======= 渡劫期装备 =======
        EquipmentTemplate("eq_dj_sword_1", "盘古斧", EquipmentSlot.WEAPON, Quality.DIVINE,
            RealmType.DU_JIE, ElementType.METAL, "盘古开天之斧。", 500, 40, 30, 0, 80, "creation_damage", 0.5, 400000),
        EquipmentTemplate("eq_dj_armor_1", "乾坤法袍", EquipmentSlot.ARMOR, Quality.DIVINE,
            RealmType.DU_JIE, null, "乾坤之力灌注的法袍。", 35, 250, 28, 3000, 200, "immune_control", 0.8, 400000),
        EquipmentTemplate("eq_dj_acc_1", "封神榜", EquipmentSlot.ACCESSORY, Quality.DIVINE,
            RealmType.DU_JIE, null, "封神之力凝聚的榜文。", 50, 45, 35, 500, 250, "all_stat_bonus", 0.3, 500000),
        EquipmentTemplate("eq_dj_sword_2", "太极图剑", EquipmentSlot.WEAPON, Quality.DIVINE,
            RealmType.DU_JIE, ElementType.METAL, "太极开天之剑。", 480, 35, 32, 0, 90, "creation_damage", 0.4, 420000),
        EquipmentTemplate("eq_dj_sword_3", "混沌钟剑", EquipmentSlot.WEAPON, Quality.DIVINE,
            RealmType.DU_JIE, ElementType.METAL, "混沌之力灌注的钟剑。", 460, 50, 28, 0, 100, "stun_chance", 0.15, 450000),
        EquipmentTemplate("eq_dj_armor_2", "天道法袍", EquipmentSlot.ARMOR, Quality.DIVINE,
            RealmType.DU_JIE, null, "天道之力灌注的法袍。", 30, 240, 30, 2800, 220, "damage_reduction", 0.25, 420000),
        EquipmentTemplate("eq_dj_armor_3", "洪荒战甲", EquipmentSlot.ARMOR, Quality.DIVINE,
            RealmType.DU_JIE, null, "洪荒之力灌注的战甲。", 45, 220, 25, 3500, 180, "counter_attack", 0.25, 450000),
        EquipmentTemplate("eq_dj_acc_2", "太极印", EquipmentSlot.ACCESSORY, Quality.DIVINE,
            RealmType.DU_JIE, null, "太极之力凝聚的印。", 48, 40, 38, 600, 280, "all_stat_bonus", 0.25, 520000),
        EquipmentTemplate("eq_dj_acc_3", "混沌珠", EquipmentSlot.ACCESSORY, Quality.DIVINE,
            RealmType.DU_JIE, null, "混沌之力凝聚的珠。", 42, 55, 32, 700, 260, "creation_damage", 0.2, 480000),
    ) + generatedEquipment().flatMap { template ->
        // 每件生成装备附带精炼、迅影、聚灵、血纹四个变体
        listOf(
            template,
            template.copy(
                id = "${template.id}_refined",
                name = "${template.name}·精炼",
                attack = (template.attack * 1.08).toInt(),
                defense = (template.defense * 1.08).toInt(),
                sellPrice = (template.sellPrice * 1.15).toInt()
            ),
            template.copy(
                id = "${template.id}_quick",
                name = "${template.name}·迅影",
                speed = template.speed + 6 + template.requiredRealm.order * 2,
                sellPrice = (template.sellPrice * 1.12).toInt()
            ),
            template.copy(
                id = "${template.id}_spirit",
                name = "${template.name}·聚灵",
                mp = template.mp + 20 + template.requiredRealm.order * 15,
                sellPrice = (template.sellPrice * 1.12).toInt()
            ),
            template.copy(
                id = "${template.id}_blood",
                name = "${template.name}·血纹",
                hp = template.hp + 60 + template.requiredRealm.order * 45,
                sellPrice = (template.sellPrice * 1.12).toInt()
            )
        )
    }

    /** 获取适合某境界的装备 */
    fun getEquipmentByRealm(realm: RealmType): List<EquipmentTemplate> {
        // Keeps every entry whose required realm is ordered at or below the given one, not only
        // exact matches, in catalog order. That order is hand-written entries first, then
        // generated ones each followed by its variants. filter returns a new list, so callers may
        // sort or shuffle it without touching allEquipment.
        return allEquipment.filter { it.requiredRealm.order <= realm.order }
    }

    /** 获取特定部位的装备 */
    fun getEquipmentBySlot(slot: EquipmentSlot, realm: RealmType): List<EquipmentTemplate> {
        // Same realm rule as getEquipmentByRealm plus an exact slot match; a slot with nothing at
        // or below the realm yields an empty list, not null.
        return allEquipment.filter { it.slot == slot && it.requiredRealm.order <= realm.order }
    }

    /** 获取特定ID的装备 */
    fun getEquipmentById(id: String): EquipmentTemplate? {
        // Linear scan returning the first entry with exactly this id, or null when none matches.
        // Hand-written ids start with eq_, generated ones with gen_, and variants append _refined,
        // _quick, _spirit or _blood, so catalog ids do not collide. Copies made by
        // getScaledEquipment keep their id, so looking one up returns the unscaled template.
        return allEquipment.find { it.id == id }
    }

    // ============ 装备强化 ============

    /** 境界对装备属性的缩放倍率 */
    fun getRealmMultiplier(realm: RealmType): Double {
        // Supplies the factor getScaledEquipment applies; each step is about 2.4 to 2.7 times the
        // previous one, from 1.0 up to 1800.0. The when has no else branch, so a new RealmType
        // constant stops this from compiling until it gets a factor here.
        return when (realm) {
            RealmType.LIAN_QI -> 1.0
            RealmType.ZHU_JI -> 2.5
            RealmType.JIN_DAN -> 6.0
            RealmType.YUAN_YING -> 15.0
            RealmType.HUA_SHEN -> 40.0
            RealmType.LIAN_XU -> 100.0
            RealmType.HE_TI -> 260.0
            RealmType.DA_CHENG -> 700.0
            // The largest factor: a DU_JIE weapon with attack 500 scales to 900000, and a price of
            // 520000 to 936000000, still below Int.MAX_VALUE.
            RealmType.DU_JIE -> 1800.0
        }
    }

    /** 根据境界缩放装备的属性 */
    fun getScaledEquipment(template: EquipmentTemplate): EquipmentTemplate {
        // The factor comes from the template's own requiredRealm, not from any player value, so a
        // given template always scales the same way. Example: 玄铁剑 (ZHU_JI, factor 2.5) with attack
        // 18, speed 4, mp 10 and price 100 becomes attack 45, speed 10, mp 25, price 250.
        val multiplier = getRealmMultiplier(template.requiredRealm)
        // Each stat is multiplied as a Double and converted with toInt. That conversion truncates
        // toward zero (3 at 2.5 gives 7, -3 gives -7) and saturates at Int.MAX_VALUE instead of
        // wrapping. id, element, specialEffect and specialValue are copied unchanged, so
        // fractional special values are not scaled.
        return template.copy(
            attack = (template.attack * multiplier).toInt(),
            defense = (template.defense * multiplier).toInt(),
            speed = (template.speed * multiplier).toInt(),
            hp = (template.hp * multiplier).toInt(),
            mp = (template.mp * multiplier).toInt(),
            sellPrice = (template.sellPrice * multiplier).toInt()
        )
    }

    /** 按品质加权随机获取装备 */
    fun randomEquipment(realm: RealmType, slot: EquipmentSlot? = null): EquipmentTemplate? {
        // Candidates follow the same realm rule as getEquipmentByRealm; a null slot accepts every
        // slot, otherwise only that slot.
        val candidates = allEquipment.filter {
            it.requiredRealm.order <= realm.order &&
            (slot == null || it.slot == slot)
        }
        // Without candidates there is nothing to draw. Returning here also keeps the range below
        // from being empty, where random() would throw.
        if (candidates.isEmpty()) return null
        // 品质越高越稀有
        val weights = candidates.map {
            // Lower weight means rarer. Each entry with a quality not listed, COMMON included,
            // falls to else with 30, so it is 30 times as likely as each DIVINE entry with weight
            // 1.
            when (it.quality) {
                Quality.DIVINE -> 1
                Quality.IMMORTAL -> 2
                Quality.HEAVEN -> 4
                Quality.EARTH -> 8
                Quality.TRUE -> 12
                Quality.MYSTIC -> 18
                Quality.SPIRIT -> 25
                else -> 30
            }
        }
        // Every weight is at least 1 and candidates is non-empty, so the total is positive.
        val totalWeight = weights.sum()
        // Uniform draw from 0 until totalWeight; the loop below maps it to an entry with
        // probability weight divided by totalWeight.
        var random = (0 until totalWeight).random()
        // Walks the candidates, subtracting each weight until the remainder drops below zero.
        // Example: weights [30, 25] (total 55) and a draw of 40. 40 - 30 = 10 stays non-negative,
        // then 10 - 25 = -15, so the second candidate is returned; draws 0 to 29 pick the first.
        candidates.forEachIndexed { index, item ->
            random -= weights[index]
            // forEachIndexed is inline, so this return leaves randomEquipment itself, not just the
            // lambda.
            if (random < 0) return item
        }
        // Return needed after the loop. Because the draw is below the sum of all weights, the
        // remainder goes negative at the last candidate at the latest.
        return candidates.last()
    }

    /**
     * Builds one template per realm, slot and element: 9 realms × 3 slots × 8 elements gives 216
     * templates. allEquipment then expands them into 1080 entries through its four variants each.
     * Every stat derives from a single tier number and the loops use no randomness, so each call
     * yields the same list.
     */
    private fun generatedEquipment(): List<EquipmentTemplate> {
        // Pairs each realm with the quality its generated items receive; LIAN_XU and HE_TI both
        // map to HEAVEN. The list position (realmIndex) only rotates nouns, while realm.order
        // drives the stat, effect and price formulas.
        val realms = listOf(
            RealmType.LIAN_QI to Quality.COMMON,
            RealmType.ZHU_JI to Quality.SPIRIT,
            RealmType.JIN_DAN to Quality.MYSTIC,
            RealmType.YUAN_YING to Quality.TRUE,
            RealmType.HUA_SHEN to Quality.EARTH,
            RealmType.LIAN_XU to Quality.HEAVEN,
            RealmType.HE_TI to Quality.HEAVEN,
            RealmType.DA_CHENG to Quality.IMMORTAL,
            RealmType.DU_JIE to Quality.DIVINE
        )
        // An element's position here becomes elementIndex, which raises tier and price and picks
        // the accessory effect. Ids use the element's name instead, so reordering this list
        // changes the stats behind existing ids.
        val elementMap = listOf(
            ElementType.METAL to "金锋",
            ElementType.WOOD to "青木",
            ElementType.WATER to "玄水",
            ElementType.FIRE to "赤焰",
            ElementType.EARTH to "厚土",
            ElementType.WIND to "流风",
            ElementType.THUNDER to "奔雷",
            ElementType.ICE to "寒霜"
        )
        // Three nouns per slot, picked by rotation rather than by element; the sets differ per
        // slot, so a generated weapon and armor never share a noun.
        val usageNames = listOf(
            EquipmentSlot.WEAPON to listOf("剑", "刀", "枪"),
            EquipmentSlot.ARMOR to listOf("甲", "袍", "铠"),
            EquipmentSlot.ACCESSORY to listOf("戒", "佩", "印")
        )
        // Nesting realm, then slot, then element fixes the order in which generated entries, and
        // thus their variants, appear in allEquipment.
        return buildList {
            // The noun index is (realmIndex + elementIndex) % 3, shifting by one per element and
            // per realm. At realmIndex 0 a weapon gets 剑 for METAL (0), 刀 for WOOD (1), 枪 for
            // WATER (2), and 剑 again for FIRE (3).
            realms.forEachIndexed { realmIndex, (realm, quality) ->
                usageNames.forEach { (slot, nouns) ->
                    elementMap.forEachIndexed { elementIndex, (element, elementName) ->
                        val noun = nouns[(realmIndex + elementIndex) % nouns.size]
                        // tier grows with the square of the realm's order plus 2 per element
                        // position. Example: order 2 and elementIndex 1 give 2 × 2 × 8 + 10 + 1 ×
                        // 2 = 44.
                        val tier = realm.order * realm.order * 8 + 10 + elementIndex * 2
                        // Weapons lean on attack, armor on defense, and accessories take tier
                        // evenly, with integer division truncating. At tier 44: weapon 132, armor
                        // 22, accessory 44.
                        val baseAttack = when (slot) {
                            EquipmentSlot.WEAPON -> tier * 3
                            EquipmentSlot.ARMOR -> tier / 2
                            EquipmentSlot.ACCESSORY -> tier
                        }
                        // Mirror of attack: at tier 44, weapon 22, armor 132, accessory 44.
                        val baseDefense = when (slot) {
                            EquipmentSlot.WEAPON -> tier / 2
                            EquipmentSlot.ARMOR -> tier * 3
                            EquipmentSlot.ACCESSORY -> tier
                        }
                        // At tier 44: weapon 44 / 3 = 14, armor 44 / 4 = 11, accessory 44.
                        val baseSpeed = when (slot) {
                            EquipmentSlot.WEAPON -> tier / 3
                            EquipmentSlot.ARMOR -> tier / 4
                            EquipmentSlot.ACCESSORY -> tier
                        }
                        // Armor gets ten times tier in hp, other slots three times: 440 against
                        // 132 at tier 44.
                        val baseHp = when (slot) {
                            EquipmentSlot.ARMOR -> tier * 10
                            else -> tier * 3
                        }
                        // Accessories get six times tier in mp, other slots twice: 264 against 88
                        // at tier 44.
                        val baseMp = when (slot) {
                            EquipmentSlot.ACCESSORY -> tier * 6
                            else -> tier * 2
                        }
                        // The id joins the lowercased enum names, e.g. gen_lian_qi_weapon_metal,
                        // so it is unique per realm, slot and element combination. sellPrice is
                        // (order² × 260 + 40 + elementIndex × 50) × (quality.order + 1). For order
                        // 2, elementIndex 1 and quality.order 1 that is (1040 + 40 + 50) × 2 =
                        // 2260.
                        add(
                            EquipmentTemplate(
                                id = "gen_${realm.name.lowercase()}_${slot.name.lowercase()}_${element.name.lowercase()}",
                                name = "${elementName}${realm.label}${noun}",
                                slot = slot,
                                quality = quality,
                                requiredRealm = realm,
                                element = element,
                                description = "${realm.label}${quality.label}${slot.label}，强化${element.label}系路线搭配。",
                                attack = baseAttack,
                                defense = baseDefense,
                                speed = baseSpeed,
                                hp = baseHp,
                                mp = baseMp,
                                specialEffect = when (slot) {
                                    // The effect key follows the element, so FIRE gives
                                    // fire_damage, the same key several hand-written weapons
                                    // carry.
                                    EquipmentSlot.WEAPON -> "${element.name.lowercase()}_damage"
                                    EquipmentSlot.ARMOR -> "damage_reduction"
                                    // Even positions (METAL, WATER, EARTH, THUNDER) get
                                    // all_stat_bonus; odd ones (WOOD, FIRE, WIND, ICE) get
                                    // crit_rate.
                                    EquipmentSlot.ACCESSORY -> if (elementIndex % 2 == 0) "all_stat_bonus" else "crit_rate"
                                },
                                specialValue = when (slot) {
                                    // Special values rise linearly with the realm's order. At
                                    // order 2, weapons get 0.1, armor 0.06 and accessories 0.066,
                                    // within Double rounding.
                                    EquipmentSlot.WEAPON -> 0.05 + realm.order * 0.025
                                    EquipmentSlot.ARMOR -> 0.03 + realm.order * 0.015
                                    EquipmentSlot.ACCESSORY -> 0.03 + realm.order * 0.018
                                },
                                sellPrice = (realm.order * realm.order * 260 + 40 + elementIndex * 50) * (quality.order + 1)
                            )
                        )
                    }
                }
            }
        }
    }
}
