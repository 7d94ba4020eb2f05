/*
 * Holds a fixed catalogue of twelve formations as a single read-only list, and nothing here
 * changes it at runtime. Each entry ties a FormationType and Quality to the following: a required
 * RealmType, an element, a tier, a setup cost, a duration in the same units as the other entries,
 * and an effects map keyed by the strings listed in the KDoc. The effects values are plain
 * Doubles, so the meaning of each number depends on whoever reads the key. The object is built on
 * first access and the list is created once, so every reader shares the same Formation instances.
 */
package com.bravalin.insaitjoyball.zhutian.engine.formation

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 阵法静态数据池（12种）。
 *
 * effects 键名：cultivation_bonus, defense_bonus, speed_bonus, attack_bonus,
 * enemy_stun_chance, immune_control, hp_regen, demon_damage, all_stat_bonus, crit_guaranteed
 */
object FormationPool {
    /**
     * Entries are not sorted by tier, quality or setupCost. For example, zhu_xian_zhen (tier 2,
     * cost 1000) comes after bei_dou_zhen (tier 3, cost 1500), so any ranking must sort
     * explicitly. All ids are distinct, so a lookup by id matches at most one entry. Effect values
     * mix several kinds: fractional bonuses such as 0.1, a negative -0.2 speed_bonus on the trap,
     * 1.0 on immune_control and crit_guaranteed, and 2.0 on demon_damage, whose description says
     * double damage. liang_yi_zhen and zao_hua_zhen each carry two keys, and attack_bonus appears
     * in four entries (0.1, 0.5, 0.3, 1.0).
     */
    val allFormations: List<Formation> = listOf(
        Formation(
            id = "ju_ling_zhen", name = "聚灵阵", type = FormationType.SUPPORT,
            quality = Quality.COMMON, requiredRealm = RealmType.LIAN_QI,
            description = "聚天地灵气，加速修炼效率",
            effects = mapOf("cultivation_bonus" to 0.1),
            setupCost = 50, duration = 10,
            element = ElementType.NONE, tier = 0
        ),
        Formation(
            id = "hu_shan_zhen", name = "护山阵", type = FormationType.DEFENSE,
            quality = Quality.SPIRIT, requiredRealm = RealmType.ZHU_JI,
            description = "护山之力，提升防御能力",
            effects = mapOf("defense_bonus" to 0.15),
            setupCost = 100, duration = 8,
            element = ElementType.EARTH, tier = 0
        ),
        Formation(
            id = "suo_ling_zhen", name = "锁灵阵", type = FormationType.TRAP,
            quality = Quality.SPIRIT, requiredRealm = RealmType.ZHU_JI,
            description = "锁住灵气流动，降低敌方速度",
            effects = mapOf("speed_bonus" to -0.2),
            setupCost = 120, duration = 6,
            element = ElementType.WATER, tier = 0
        ),
        Formation(
            id = "liang_yi_zhen", name = "两仪阵", type = FormationType.SUPPORT,
            quality = Quality.MYSTIC, requiredRealm = RealmType.JIN_DAN,
            description = "阴阳相生，攻防兼备",
            effects = mapOf("attack_bonus" to 0.1, "defense_bonus" to 0.1),
            setupCost = 200, duration = 8,
            element = ElementType.NONE, tier = 0
        ),

        Formation(
            id = "wu_xing_zhen", name = "五行阵", type = FormationType.ATTACK,
            quality = Quality.EARTH, requiredRealm = RealmType.HUA_SHEN,
            description = "五行相克，元素伤害大增",
            effects = mapOf("attack_bonus" to 0.5),
            setupCost = 500, duration = 6,
            element = ElementType.NONE, tier = 1
        ),
        Formation(
            id = "jiu_gong_zhen", name = "九宫阵", type = FormationType.TRAP,
            quality = Quality.HEAVEN, requiredRealm = RealmType.LIAN_XU,
            description = "九宫迷局，有概率使敌方陷入眩晕",
            effects = mapOf("enemy_stun_chance" to 0.3),
            setupCost = 800, duration = 5,
            element = ElementType.ICE, tier = 2
        ),
        Formation(
            id = "tian_gang_zhen", name = "天罡阵", type = FormationType.DEFENSE,
            quality = Quality.IMMORTAL, requiredRealm = RealmType.HE_TI,
            description = "天罡护体，免疫控制效果",
            effects = mapOf("immune_control" to 1.0),
            setupCost = 1200, duration = 6,
            element = ElementType.METAL, tier = 3
        ),
        Formation(
            id = "bei_dou_zhen", name = "北斗阵", type = FormationType.SUPPORT,
            quality = Quality.IMMORTAL, requiredRealm = RealmType.HE_TI,
            description = "北斗星辉，每回合恢复生命",
            effects = mapOf("hp_regen" to 0.1),
            setupCost = 1500, duration = 8,
            element = ElementType.NONE, tier = 3
        ),

        Formation(
            id = "zhu_xian_zhen", name = "诛仙阵", type = FormationType.ATTACK,
            quality = Quality.HEAVEN, requiredRealm = RealmType.HUA_SHEN,
            description = "诛仙之力，大幅提升攻击",
            effects = mapOf("attack_bonus" to 0.3),
            setupCost = 1000, duration = 5,
            element = ElementType.FIRE, tier = 2
        ),
        Formation(
            id = "fu_mo_zhen", name = "伏魔阵", type = FormationType.ATTACK,
            quality = Quality.DIVINE, requiredRealm = RealmType.DA_CHENG,
            description = "伏魔之力，对妖魔造成双倍伤害",
            effects = mapOf("demon_damage" to 2.0),
            setupCost = 2000, duration = 5,
            element = ElementType.NONE, tier = 4
        ),
        Formation(
            id = "hun_yuan_zhen", name = "混元阵", type = FormationType.SUPPORT,
            quality = Quality.DIVINE, requiredRealm = RealmType.DA_CHENG,
            description = "混元归一，全面提升所有属性",
            effects = mapOf("all_stat_bonus" to 0.25),
            setupCost = 2500, duration = 8,
            element = ElementType.NONE, tier = 4
        ),
        Formation(
            id = "zao_hua_zhen", name = "造化阵", type = FormationType.ATTACK,
            quality = Quality.DIVINE, requiredRealm = RealmType.DU_JIE,
            description = "造化之力，必定暴击且攻击翻倍",
            effects = mapOf("crit_guaranteed" to 1.0, "attack_bonus" to 1.0),
            setupCost = 5000, duration = 3,
            element = ElementType.NONE, tier = 4
        )
    )
}
