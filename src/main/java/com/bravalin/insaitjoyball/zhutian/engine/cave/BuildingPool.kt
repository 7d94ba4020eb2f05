/*
 * Holds a fixed, in-memory catalog of cave building templates and answers three kinds of lookup
 * over it: by id, by the player's realm and by produced resource type. The list is built once, on
 * first access to the object, and is never modified afterwards, so every lookup scans the same
 * entries in declaration order. The filtering lookups return new lists that keep catalog order and
 * hold the same template objects. Templates refer to one another only through the comboWith id
 * string, which a caller has to resolve itself, for example with getById.
 */
package com.bravalin.insaitjoyball.zhutian.engine.cave

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * All building templates, ordered by unlock realm.
 */
object BuildingPool {

    /**
     * Entries are grouped by unlockRealm in the sequence the section headers show, and that
     * declaration order is the order every lookup returns. In every entry costPerLevel is exactly
     * half of baseCost, for example 100 and 50 for lingtian. Combo links are plain id strings. The
     * pairs lingtian and lingquan, liandan_fang and yaocao_pu, lianqi_fang and tiekuang_yao, and
     * huoyan_tan and yaoyuan each name each other. juling_zhentai names shuishi, but shuishi has
     * no link back. Every combo uses the multiplier 1.3. Only tianji_ge stops at level 5; all the
     * others stop at 10. If you rename an id, update every comboWith that points at it, or those
     * links will stop resolving.
     */
    val allTemplates: List<BuildingTemplate> = listOf(

        // ============ LIAN_QI REALM ============

        BuildingTemplate(
            id = "lingtian",
            name = "灵田",
            element = ElementType.WOOD,
            description = "种植灵草的田地，产出灵药材料。",
            baseCost = 100,
            costPerLevel = 50,
            productionType = "herb",
            baseProduction = 2,
            productionPerLevel = 1,
            unlockRealm = RealmType.LIAN_QI,
            maxLevel = 10,
            fengShuiBonus = 0.02,
            upgradeTimeMinutes = 2,
            comboBonus = "灵泉灌溉",
            comboWith = "lingquan",
            comboMultiplier = 1.3
        ),
        BuildingTemplate(
            id = "liandan_fang",
            name = "炼丹房",
            element = ElementType.FIRE,
            description = "炼制丹药的场所，产出丹药成品。",
            baseCost = 150,
            costPerLevel = 75,
            productionType = "pill",
            baseProduction = 1,
            productionPerLevel = 1,
            unlockRealm = RealmType.LIAN_QI,
            maxLevel = 10,
            fengShuiBonus = 0.01,
            upgradeTimeMinutes = 3,
            comboBonus = "丹火相济",
            comboWith = "yaocao_pu",
            comboMultiplier = 1.3
        ),
        BuildingTemplate(
            id = "muwu",
            name = "木屋",
            element = ElementType.WOOD,
            description = "简朴的居所，增加少量灵石产出。",
            baseCost = 80,
            costPerLevel = 40,
            productionType = "spirit_stones",
            baseProduction = 20,
            productionPerLevel = 10,
            unlockRealm = RealmType.LIAN_QI,
            maxLevel = 10,
            fengShuiBonus = 0.01,
            upgradeTimeMinutes = 1
        ),
        BuildingTemplate(
            id = "shuishi",
            name = "水石",
            element = ElementType.WATER,
            description = "聚水为灵的小型阵石，提升修炼效率。",
            baseCost = 120,
            costPerLevel = 60,
            productionType = "cultivation_bonus",
            baseProduction = 5,
            productionPerLevel = 3,
            unlockRealm = RealmType.LIAN_QI,
            maxLevel = 10,
            fengShuiBonus = 0.03,
            upgradeTimeMinutes = 2
        ),

        // ============ ZHU_JI REALM ============

        BuildingTemplate(
            id = "lingquan",
            name = "灵泉",
            element = ElementType.WATER,
            description = "灵气汇聚的泉眼，产出灵石。",
            baseCost = 200,
            costPerLevel = 100,
            productionType = "spirit_stones",
            baseProduction = 30,
            productionPerLevel = 15,
            unlockRealm = RealmType.ZHU_JI,
            maxLevel = 10,
            fengShuiBonus = 0.03,
            upgradeTimeMinutes = 3,
            comboBonus = "灵泉灌溉",
            comboWith = "lingtian",
            comboMultiplier = 1.3
        ),
        BuildingTemplate(
            id = "zangjing_ge",
            name = "藏经阁",
            element = ElementType.WATER,
            description = "收藏功法典籍之所，提升悟性。",
            baseCost = 250,
            costPerLevel = 125,
            productionType = "comprehension",
            baseProduction = 2,
            productionPerLevel = 1,
            unlockRealm = RealmType.ZHU_JI,
            maxLevel = 10,
            fengShuiBonus = 0.02,
            upgradeTimeMinutes = 4
        ),
        BuildingTemplate(
            id = "lianqi_fang",
            name = "炼器坊",
            element = ElementType.METAL,
            description = "锻造法器的工坊，产出法器材料。",
            baseCost = 300,
            costPerLevel = 150,
            productionType = "artifact",
            baseProduction = 1,
            productionPerLevel = 1,
            unlockRealm = RealmType.ZHU_JI,
            maxLevel = 10,
            fengShuiBonus = 0.02,
            upgradeTimeMinutes = 4,
            comboBonus = "器火相生",
            comboWith = "tiekuang_yao",
            comboMultiplier = 1.3
        ),
        BuildingTemplate(
            id = "yaocao_pu",
            name = "药草铺",
            element = ElementType.WOOD,
            description = "培育基础药草的铺面，产出药材。",
            baseCost = 180,
            costPerLevel = 90,
            productionType = "herb",
            baseProduction = 3,
            productionPerLevel = 2,
            unlockRealm = RealmType.ZHU_JI,
            maxLevel = 10,
            fengShuiBonus = 0.01,
            upgradeTimeMinutes = 3,
            comboBonus = "丹火相济",
            comboWith = "liandan_fang",
            comboMultiplier = 1.3
        ),

        // ============ JIN_DAN REALM ============

        BuildingTemplate(
            id = "juling_zhentai",
            name = "聚灵阵台",
            element = ElementType.EARTH,
            description = "聚拢天地灵气的阵法，大幅提升修炼速度。",
            baseCost = 500,
            costPerLevel = 250,
            productionType = "cultivation_bonus",
            baseProduction = 10,
            productionPerLevel = 5,
            unlockRealm = RealmType.JIN_DAN,
            maxLevel = 10,
            fengShuiBonus = 0.05,
            upgradeTimeMinutes = 5,
            comboBonus = "阵灵共振",
            comboWith = "shuishi",
            comboMultiplier = 1.3
        ),
        BuildingTemplate(
            id = "lingshou_quan",
            name = "灵兽圈",
            element = ElementType.WOOD,
            description = "饲养灵兽的围栏，产出灵兽经验。",
            baseCost = 400,
            costPerLevel = 200,
            productionType = "beast_exp",
            baseProduction = 20,
            productionPerLevel = 10,
            unlockRealm = RealmType.JIN_DAN,
            maxLevel = 10,
            fengShuiBonus = 0.02,
            upgradeTimeMinutes = 5
        ),
        BuildingTemplate(
            id = "huoyan_tan",
            name = "火焰坛",
            element = ElementType.FIRE,
            description = "以灵火炼物，提升炼丹炼器效率。",
            baseCost = 450,
            costPerLevel = 225,
            productionType = "pill",
            baseProduction = 2,
            productionPerLevel = 1,
            unlockRealm = RealmType.JIN_DAN,
            maxLevel = 10,
            fengShuiBonus = 0.03,
            upgradeTimeMinutes = 5,
            comboBonus = "丹火相济",
            comboWith = "yaoyuan",
            comboMultiplier = 1.3
        ),
        BuildingTemplate(
            id = "tiekuang_yao",
            name = "铁矿窑",
            element = ElementType.METAL,
            description = "提炼矿石的窑炉，产出矿石材料。",
            baseCost = 350,
            costPerLevel = 175,
            productionType = "ore",
            baseProduction = 2,
            productionPerLevel = 1,
            unlockRealm = RealmType.JIN_DAN,
            maxLevel = 10,
            fengShuiBonus = 0.01,
            upgradeTimeMinutes = 4,
            comboBonus = "器火相生",
            comboWith = "lianqi_fang",
            comboMultiplier = 1.3
        ),

        // ============ YUAN_YING REALM ============

        BuildingTemplate(
            id = "zhenfa_dian",
            name = "阵法殿",
            element = ElementType.METAL,
            description = "研习阵法之所，产出阵法经验。",
            baseCost = 600,
            costPerLevel = 300,
            productionType = "formation_exp",
            baseProduction = 2,
            productionPerLevel = 1,
            unlockRealm = RealmType.YUAN_YING,
            maxLevel = 10,
            fengShuiBonus = 0.03,
            upgradeTimeMinutes = 6
        ),
        BuildingTemplate(
            id = "yaoyuan",
            name = "药园",
            element = ElementType.WOOD,
            description = "培育珍稀灵药的园圃，产出稀有灵草。",
            baseCost = 800,
            costPerLevel = 400,
            productionType = "herb_rare",
            baseProduction = 1,
            productionPerLevel = 1,
            unlockRealm = RealmType.YUAN_YING,
            maxLevel = 10,
            fengShuiBonus = 0.04,
            upgradeTimeMinutes = 6,
            comboBonus = "丹火相济",
            comboWith = "huoyan_tan",
            comboMultiplier = 1.3
        ),
        BuildingTemplate(
            id = "huxin_ting",
            name = "湖心亭",
            element = ElementType.WATER,
            description = "建于灵湖之上的雅亭，大幅提升风水。",
            baseCost = 700,
            costPerLevel = 350,
            productionType = "spirit_stones",
            baseProduction = 40,
            productionPerLevel = 20,
            unlockRealm = RealmType.YUAN_YING,
            maxLevel = 10,
            fengShuiBonus = 0.06,
            upgradeTimeMinutes = 6
        ),
        BuildingTemplate(
            id = "yuanshi_ta",
            name = "元始塔",
            element = ElementType.EARTH,
            description = "蕴含元始之力的宝塔，产出悟性。",
            baseCost = 900,
            costPerLevel = 450,
            productionType = "comprehension",
            baseProduction = 3,
            productionPerLevel = 2,
            unlockRealm = RealmType.YUAN_YING,
            maxLevel = 10,
            fengShuiBonus = 0.04,
            upgradeTimeMinutes = 7
        ),

        // ============ HUA_SHEN REALM ============

        BuildingTemplate(
            id = "kuangmai",
            name = "矿脉",
            element = ElementType.EARTH,
            description = "蕴藏灵矿的矿脉，产出大量矿石。",
            baseCost = 1000,
            costPerLevel = 500,
            productionType = "ore",
            baseProduction = 3,
            productionPerLevel = 2,
            unlockRealm = RealmType.HUA_SHEN,
            maxLevel = 10,
            fengShuiBonus = 0.03,
            upgradeTimeMinutes = 7
        ),
        BuildingTemplate(
            id = "lingchi",
            name = "灵池",
            element = ElementType.WATER,
            description = "灵气浓郁的池水，产出稀有灵石。",
            baseCost = 1500,
            costPerLevel = 750,
            productionType = "spirit_stones_rare",
            baseProduction = 50,
            productionPerLevel = 25,
            unlockRealm = RealmType.HUA_SHEN,
            maxLevel = 10,
            fengShuiBonus = 0.05,
            upgradeTimeMinutes = 8
        ),
        BuildingTemplate(
            id = "shenhuo_lu",
            name = "神火炉",
            element = ElementType.FIRE,
            description = "以天地神火为源，大幅提升炼丹产出。",
            baseCost = 1200,
            costPerLevel = 600,
            productionType = "pill",
            baseProduction = 3,
            productionPerLevel = 2,
            unlockRealm = RealmType.HUA_SHEN,
            maxLevel = 10,
            fengShuiBonus = 0.04,
            upgradeTimeMinutes = 8
        ),

        // ============ LIAN_XU REALM ============

        BuildingTemplate(
            id = "tianji_ge",
            name = "天机阁",
            element = ElementType.FIRE,
            description = "推演天机之所，产出预言与悟性。",
            baseCost = 2000,
            costPerLevel = 1000,
            productionType = "prophecy",
            baseProduction = 1,
            productionPerLevel = 1,
            unlockRealm = RealmType.LIAN_XU,
            maxLevel = 5,
            fengShuiBonus = 0.06,
            upgradeTimeMinutes = 10
        ),
        BuildingTemplate(
            id = "chuansong_zhen",
            name = "传送阵",
            element = ElementType.METAL,
            description = "空间传送的阵法，产出灵石与悟性。",
            baseCost = 2500,
            costPerLevel = 1250,
            productionType = "spirit_stones",
            baseProduction = 60,
            productionPerLevel = 30,
            unlockRealm = RealmType.LIAN_XU,
            maxLevel = 10,
            fengShuiBonus = 0.02,
            upgradeTimeMinutes = 10
        ),
        BuildingTemplate(
            id = "xukong_men",
            name = "虚空门",
            element = ElementType.METAL,
            description = "连接虚空的门户，产出稀有材料。",
            baseCost = 2200,
            costPerLevel = 1100,
            productionType = "artifact",
            baseProduction = 2,
            productionPerLevel = 1,
            unlockRealm = RealmType.LIAN_XU,
            maxLevel = 10,
            fengShuiBonus = 0.05,
            upgradeTimeMinutes = 10
        ),

        // ============ HE_TI REALM ============

        BuildingTemplate(
            id = "wudao_tai",
            name = "悟道台",
            element = ElementType.EARTH,
            description = "参悟大道的圣地，产出稀有悟性。",
            baseCost = 3000,
            costPerLevel = 1500,
            productionType = "comprehension_rare",
            baseProduction = 5,
            productionPerLevel = 3,
            unlockRealm = RealmType.HE_TI,
            maxLevel = 10,
            fengShuiBonus = 0.07,
            upgradeTimeMinutes = 12
        ),
        BuildingTemplate(
            id = "huntian_chi",
            name = "混天池",
            element = ElementType.WATER,
            description = "天地灵气交融之所，产出大量灵石。",
            baseCost = 3500,
            costPerLevel = 1750,
            productionType = "spirit_stones_rare",
            baseProduction = 80,
            productionPerLevel = 40,
            unlockRealm = RealmType.HE_TI,
            maxLevel = 10,
            fengShuiBonus = 0.06,
            upgradeTimeMinutes = 12
        ),

        // ============ DA_CHENG REALM ============

        BuildingTemplate(
            id = "fengxian_ta",
            name = "封仙塔",
            element = ElementType.FIRE,
            description = "镇压天劫的宝塔，提升渡劫抗性。",
            baseCost = 5000,
            costPerLevel = 2500,
            productionType = "tribulation_resist",
            baseProduction = 5,
            productionPerLevel = 3,
            unlockRealm = RealmType.DA_CHENG,
            maxLevel = 10,
            fengShuiBonus = 0.08,
            upgradeTimeMinutes = 15
        ),
        BuildingTemplate(
            id = "daoxin_dian",
            name = "道心殿",
            element = ElementType.EARTH,
            description = "淬炼道心之所，大幅提升修炼速度。",
            baseCost = 4500,
            costPerLevel = 2250,
            productionType = "cultivation_bonus",
            baseProduction = 20,
            productionPerLevel = 10,
            unlockRealm = RealmType.DA_CHENG,
            maxLevel = 10,
            fengShuiBonus = 0.08,
            upgradeTimeMinutes = 15
        ),
        BuildingTemplate(
            id = "tianyuan_shu",
            name = "天元树",
            element = ElementType.WOOD,
            description = "传说中通天的神树，产出各类稀有资源。",
            baseCost = 6000,
            costPerLevel = 3000,
            productionType = "herb_rare",
            baseProduction = 3,
            productionPerLevel = 2,
            unlockRealm = RealmType.DA_CHENG,
            maxLevel = 10,
            fengShuiBonus = 0.07,
            upgradeTimeMinutes = 15
        ),

        // ============ DU_JIE REALM ============

        BuildingTemplate(
            id = "feisheng_tai",
            name = "飞升台",
            element = ElementType.NONE,
            description = "通往仙界的飞升之台，产出稀有悟性与灵石。",
            baseCost = 10000,
            costPerLevel = 5000,
            productionType = "comprehension_rare",
            baseProduction = 10,
            productionPerLevel = 5,
            unlockRealm = RealmType.DU_JIE,
            maxLevel = 10,
            fengShuiBonus = 0.10,
            upgradeTimeMinutes = 20
        ),
        BuildingTemplate(
            id = "jiutian_ge",
            name = "九天阁",
            element = ElementType.NONE,
            description = "九天之上仙人居所，产出所有资源。",
            baseCost = 8000,
            costPerLevel = 4000,
            productionType = "spirit_stones_rare",
            baseProduction = 100,
            productionPerLevel = 50,
            unlockRealm = RealmType.DU_JIE,
            maxLevel = 10,
            fengShuiBonus = 0.10,
            upgradeTimeMinutes = 20
        ),
        BuildingTemplate(
            id = "zhutian_xing",
            name = "诸天星",
            element = ElementType.NONE,
            description = "映照诸天万界的星图，产出悟性与道韵。",
            baseCost = 9000,
            costPerLevel = 4500,
            productionType = "comprehension_rare",
            baseProduction = 8,
            productionPerLevel = 4,
            unlockRealm = RealmType.DU_JIE,
            maxLevel = 10,
            fengShuiBonus = 0.09,
            upgradeTimeMinutes = 20
        )
    )

    /** Find a building template by its unique ID. */
    fun getById(id: String): BuildingTemplate? {
        // This is a linear scan that returns null when no id matches, so callers must handle null,
        // for example when following a comboWith. The match is exact and case-sensitive. If
        // two templates ever shared an id, the one listed first would always win and the later one
        // could never be found by id.
        return allTemplates.firstOrNull { it.id == id }
    }

    /** Get all buildings the player can currently build based on their realm. */
    fun getUnlockedTemplates(playerRealm: RealmType): List<BuildingTemplate> {
        // The comparison uses each realm's order value and is inclusive, so a realm's own
        // buildings count as unlocked. If no template's unlockRealm order is at or below the
        // player's, the result is an empty list rather than null. For example, if ZHU_JI's order
        // is above LIAN_QI's and below every later realm's, passing ZHU_JI yields the eight
        // templates from lingtian through yaocao_pu, in catalog order. The result follows
        // RealmType.order values, not the section grouping of the list, so changing those order
        // values changes what unlocks.
        return allTemplates.filter { playerRealm.order >= it.unlockRealm.order }
    }

    /** Get all buildings that produce a specific resource type. */
    fun getByProductionType(type: String): List<BuildingTemplate> {
        // The match is exact string equality, not a prefix or case-insensitive test. An unknown or
        // misspelled type therefore returns an empty list. For example, "spirit_stones" returns
        // muwu, lingquan, huxin_ting and chuansong_zhen in that order. It does not return lingchi,
        // huntian_chi or jiutian_ge, because those produce "spirit_stones_rare". Likewise, "pill"
        // yields liandan_fang, huoyan_tan and shenhuo_lu. To gather a resource together with its
        // rare variant, call this once for each type string.
        return allTemplates.filter { it.productionType == type }
    }
}
