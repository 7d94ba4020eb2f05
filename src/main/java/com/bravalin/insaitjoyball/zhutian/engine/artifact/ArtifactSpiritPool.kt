/*
 * Holds a fixed in-memory catalogue of artifact spirits and their skills, and answers lookups
 * against it. Each spirit names its skill by a skill id string, and every one of those ids has a
 * matching entry in the skill table. To get a spirit's skill, call getSpiritById and then
 * getSkillById. Nothing is cached or indexed: each query scans or filters the lists directly. No
 * state changes after the object is initialised.
 */
package com.bravalin.insaitjoyball.zhutian.engine.artifact

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * A singleton, so both tables are built once on first access and shared by every caller.
 */
object ArtifactSpiritPool {

    /**
     * Each entry is passed by position, so columns must stay in the constructor's order. The id is
     * matched exactly by getSpiritById and must stay unique, because find returns only the first
     * hit. The skill id string must equal an id in allSkills. The trailing numeric columns rise
     * with the quality tier, from 1.0/30/20 at COMMON to 2.0/100/60 at DIVINE. The last four
     * entries are appended out of tier order, so list order is not sorted by quality or realm.
     */
    private val allSpirits: List<ArtifactSpirit> = listOf(
        ArtifactSpirit("spirit_qingfeng_sword", "清风剑灵", ArtifactSpiritType.WEAPON, ElementType.WIND, Quality.COMMON, RealmType.LIAN_QI, "一缕清风凝成的剑灵，攻击轻盈迅捷", 15, 3, 8, 20, 10, "skill_wind_slash", 1.0, 30, 20),
        ArtifactSpirit("spirit_yanshan_armor", "岩山甲灵", ArtifactSpiritType.ARMOR, ElementType.EARTH, Quality.COMMON, RealmType.LIAN_QI, "山岩中孕育的甲灵，防御坚如磐石", 3, 18, 2, 50, 5, "skill_rock_shield", 1.0, 30, 20),
        ArtifactSpirit("spirit_bishui_ring", "碧水环灵", ArtifactSpiritType.RING, ElementType.WATER, Quality.SPIRIT, RealmType.ZHU_JI, "碧水潭中修炼的环灵，擅长治愈", 8, 10, 5, 30, 25, "skill_water_heal", 1.1, 40, 25),
        ArtifactSpirit("spirit_liehuo_sword", "烈火剑灵", ArtifactSpiritType.WEAPON, ElementType.FIRE, Quality.SPIRIT, RealmType.ZHU_JI, "烈焰中诞生的剑灵，攻击灼热霸道", 25, 5, 6, 15, 15, "skill_flame_slash", 1.1, 40, 25),
        ArtifactSpirit("spirit_hanbing_mirror", "寒冰镜灵", ArtifactSpiritType.MIRROR, ElementType.ICE, Quality.MYSTIC, RealmType.JIN_DAN, "千年寒冰凝成的镜灵，能反射攻击", 12, 15, 7, 35, 20, "skill_ice_reflect", 1.2, 50, 30),
        ArtifactSpirit("spirit_leiting_bell", "雷霆铃灵", ArtifactSpiritType.BELL, ElementType.THUNDER, Quality.MYSTIC, RealmType.JIN_DAN, "雷霆中诞生的铃灵，攻击附带雷击", 22, 8, 12, 25, 18, "skill_thunder_bell", 1.2, 50, 30),
        ArtifactSpirit("spirit_ziyun_fan", "紫云扇灵", ArtifactSpiritType.FAN, ElementType.WIND, Quality.TRUE, RealmType.YUAN_YING, "紫云间修炼的扇灵，攻守兼备", 18, 14, 10, 40, 22, "skill_storm_fan", 1.3, 60, 35),
        ArtifactSpirit("spirit_mingyan_lamp", "明焰灯灵", ArtifactSpiritType.LAMP, ElementType.FIRE, Quality.TRUE, RealmType.YUAN_YING, "长明灯中修炼的灯灵，能灼烧敌人", 20, 12, 8, 30, 28, "skill_burn_light", 1.3, 60, 35),
        ArtifactSpirit("spirit_xuankong_flag", "玄空旗灵", ArtifactSpiritType.FLAG, ElementType.NONE, Quality.EARTH, RealmType.HUA_SHEN, "虚空之力凝聚的旗灵，掌控空间", 25, 20, 15, 50, 35, "skill_void_flag", 1.4, 70, 40),
        ArtifactSpirit("spirit_jinlong_sword", "金龙剑灵", ArtifactSpiritType.WEAPON, ElementType.METAL, Quality.EARTH, RealmType.HUA_SHEN, "金龙之魂铸入的剑灵，攻击无坚不摧", 40, 10, 12, 35, 20, "skill_dragon_slash", 1.4, 70, 40),
        ArtifactSpirit("spirit_tianlei_drum", "天雷鼓灵", ArtifactSpiritType.DRUM, ElementType.THUNDER, Quality.HEAVEN, RealmType.LIAN_XU, "天雷淬炼的鼓灵，一声震天动地", 35, 15, 18, 45, 30, "skill_thunder_drum", 1.5, 80, 45),
        ArtifactSpirit("spirit_taiyi_pagoda", "太乙塔灵", ArtifactSpiritType.PAGODA, ElementType.NONE, Quality.HEAVEN, RealmType.LIAN_XU, "太乙之力凝聚的塔灵，镇压一切", 30, 30, 10, 80, 40, "skill_suppress_pagoda", 1.5, 80, 45),
        ArtifactSpirit("spirit_hundun_mirror", "混沌镜灵", ArtifactSpiritType.MIRROR, ElementType.NONE, Quality.IMMORTAL, RealmType.HE_TI, "混沌中诞生的镜灵，照见万物本源", 45, 25, 20, 60, 50, "skill_chaos_mirror", 1.6, 90, 50),
        ArtifactSpirit("spirit_hongmeng_bell", "鸿蒙铃灵", ArtifactSpiritType.BELL, ElementType.NONE, Quality.IMMORTAL, RealmType.HE_TI, "鸿蒙之音凝聚的铃灵，一响万法皆灭", 50, 20, 25, 55, 55, "skill_hongmeng_bell", 1.6, 90, 50),
        ArtifactSpirit("spirit_tiandao_sword", "天道剑灵", ArtifactSpiritType.WEAPON, ElementType.NONE, Quality.DIVINE, RealmType.DA_CHENG, "天道之力凝聚的剑灵，斩断一切因果", 60, 30, 22, 70, 60, "skill_heaven_slash", 1.8, 100, 60),
        ArtifactSpirit("spirit_chuangshi_pagoda", "创世塔灵", ArtifactSpiritType.PAGODA, ElementType.NONE, Quality.DIVINE, RealmType.DU_JIE, "创世之力凝聚的塔灵，一塔镇万古", 55, 55, 18, 120, 80, "skill_creation_pagoda", 2.0, 100, 60),
        ArtifactSpirit("spirit_mugu_ring", "木骨环灵", ArtifactSpiritType.RING, ElementType.WOOD, Quality.COMMON, RealmType.LIAN_QI, "古木中修炼的环灵，擅长恢复", 5, 8, 4, 35, 15, "skill_wood_heal", 1.0, 30, 20),
        ArtifactSpirit("spirit_jinshi_armor", "金石甲灵", ArtifactSpiritType.ARMOR, ElementType.METAL, Quality.SPIRIT, RealmType.ZHU_JI, "金石中孕育的甲灵，坚不可摧", 5, 25, 3, 60, 8, "skill_metal_wall", 1.1, 40, 25),
        ArtifactSpirit("spirit_yinmo_fan", "阴魔扇灵", ArtifactSpiritType.FAN, ElementType.YIN, Quality.MYSTIC, RealmType.JIN_DAN, "阴气中修炼的扇灵，攻击附带诅咒", 20, 6, 10, 20, 22, "skill_yin_curse", 1.2, 50, 30),
        ArtifactSpirit("spirit_moyu_drum", "魔域鼓灵", ArtifactSpiritType.DRUM, ElementType.DEMON, Quality.EARTH, RealmType.HUA_SHEN, "魔域中诞生的鼓灵，战意滔天", 35, 8, 14, 30, 25, "skill_demon_drum", 1.4, 70, 40)
    )

    /**
     * Columns are positional, in the order id, name, description, then the numeric and string
     * fields of ArtifactSkill. The element is a lowercase string such as "wind" or "none", not an
     * ElementType, and it matches the owning spirit's element. The eighth column is an effect
     * kind: attack, shield, heal, reflect, dot, control, debuff or buff. Shield, heal, reflect and
     * buff entries carry 0 in the fourth column.
     */
    private val allSkills: List<ArtifactSkill> = listOf(
        ArtifactSkill("skill_wind_slash", "风刃斩", "以风之力斩击敌人", 30, "wind", 2, 8, "attack", 1.5),
        ArtifactSkill("skill_rock_shield", "岩石护盾", "凝聚岩石护盾抵挡伤害", 0, "earth", 3, 10, "shield", 0.3),
        ArtifactSkill("skill_water_heal", "碧水回春", "以水之力恢复生命", 0, "water", 3, 12, "heal", 0.2),
        ArtifactSkill("skill_flame_slash", "烈焰斩", "以火焰之力斩击敌人", 45, "fire", 2, 10, "attack", 1.8),
        ArtifactSkill("skill_ice_reflect", "寒冰反射", "冰镜反射敌方攻击", 0, "ice", 4, 15, "reflect", 0.5),
        ArtifactSkill("skill_thunder_bell", "雷霆震响", "铃响引雷攻击敌人", 50, "thunder", 3, 12, "attack", 2.0),
        ArtifactSkill("skill_storm_fan", "紫云风暴", "召唤紫云风暴攻击", 55, "wind", 3, 14, "attack", 2.2),
        ArtifactSkill("skill_burn_light", "明焰灼烧", "灯火灼烧敌人持续伤害", 35, "fire", 2, 10, "dot", 0.15),
        ArtifactSkill("skill_void_flag", "虚空旗阵", "以旗帜布阵困住敌人", 40, "none", 4, 18, "control", 0.4),
        ArtifactSkill("skill_dragon_slash", "金龙裂空", "金龙之力裂空斩击", 70, "metal", 3, 16, "attack", 2.8),
        ArtifactSkill("skill_thunder_drum", "天雷震", "鼓声引天雷攻击", 80, "thunder", 4, 20, "attack", 3.0),
        ArtifactSkill("skill_suppress_pagoda", "镇妖塔", "以塔镇压敌人", 60, "none", 4, 22, "control", 0.5),
        ArtifactSkill("skill_chaos_mirror", "混沌照影", "混沌之力照见敌人弱点", 90, "none", 3, 25, "attack", 3.5),
        ArtifactSkill("skill_hongmeng_bell", "鸿蒙一响", "鸿蒙之音灭杀敌人", 100, "none", 4, 28, "attack", 4.0),
        ArtifactSkill("skill_heaven_slash", "天道一剑", "天道之力斩断因果", 120, "none", 5, 35, "attack", 5.0),
        ArtifactSkill("skill_creation_pagoda", "创世镇压", "创世之力镇压一切", 110, "none", 5, 40, "attack", 4.5),
        ArtifactSkill("skill_wood_heal", "木灵回春", "木之力恢复大量生命", 0, "wood", 3, 10, "heal", 0.25),
        ArtifactSkill("skill_metal_wall", "金壁铁壁", "金属之力形成铁壁", 0, "metal", 3, 12, "shield", 0.4),
        ArtifactSkill("skill_yin_curse", "阴魔诅咒", "阴气诅咒削弱敌人", 25, "yin", 3, 14, "debuff", 0.3),
        ArtifactSkill("skill_demon_drum", "魔域战鼓", "战鼓提升自身攻击力", 0, "demon", 3, 16, "buff", 0.5)
    )

    /**
     * Returns the same list instance on every call, exposed as a read-only List.
     */
    fun getAllSpirits(): List<ArtifactSpirit> = allSpirits

    /**
     * Same backing list on each call, in declaration order.
     */
    fun getAllSkills(): List<ArtifactSkill> = allSkills

    /**
     * Linear scan comparing ids exactly and case-sensitively. It returns null for an unknown or
     * empty id, so callers must handle the missing case.
     */
    fun getSpiritById(id: String): ArtifactSpirit? = allSpirits.find { it.id == id }

    /**
     * Exact-match lookup, typically fed the skill id stored on a spirit. It yields null if that id
     * is absent from allSkills.
     */
    fun getSkillById(id: String): ArtifactSkill? = allSkills.find { it.id == id }

    // 返回所需境界不高于给定境界的器灵
    fun getSpiritsByRealm(realm: RealmType): List<ArtifactSpirit> = allSpirits.filter { it.requiredRealm.order <= realm.order }
}
