/*
 * Holds the cultivation world map as a fixed, in-memory graph of locations and answers two lookups
 * on it. The single MapData object builds one immutable list of MapNode values when it is first
 * touched, and both query methods read that same list, so there is no mutable state and no call
 * order to respect. Nodes link to each other by id strings in their connections lists rather than
 * by object references, so a caller walks the map by taking an id from one node and passing it to
 * getNode. getNodesByRealm filters the same list by a realm threshold, using the order property of
 * RealmType rather than enum position.
 */
package com.bravalin.insaitjoyball.zhutian.engine.resource

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 修仙世界地图数据
 */
object MapData {

    /**
     * One map location; id is the key used by getNode and by other nodes' connections, so renaming
     * an id means updating every list that points to it. realmRequirement is compared through its
     * order value, not its enum ordinal. x and y are the node's placement; in this data both lie
     * between 0 and 1, and x rises strictly with node number from 0.08 to 0.98. hasMarket defaults
     * to false and hasDungeon to true, so a node only needs these flags when it differs from the
     * default.
     */
    data class MapNode(
        val id: String,
        val name: String,
        val region: String,
        val realmRequirement: RealmType,
        val tags: List<String>,
        val description: String,
        val connections: List<String>,
        val x: Float,
        val y: Float,
        val hasMarket: Boolean = false,
        val hasDungeon: Boolean = true
    )

    /**
     * The full node table, grouped by region comment blocks: nodes 1 to 7 in 东岭, 8 to 14 in 西山, 15
     * to 20 in 深渊 and 21 to 23 in 天域. Every link here is listed on both ends (node_3 names node_5
     * and node_5 names node_3, for example), and nothing in the code checks or repairs this. A new
     * edge must be added to both nodes' connections or the map becomes one-way. The ids are
     * unique, which getNode depends on. Six nodes set hasMarket to true (1, 6, 13, 19, 20 and 22),
     * and node_23 is the only one with hasDungeon set to false. The list order is what
     * getNodesByRealm returns its results in.
     */
    val nodes: List<MapNode> = listOf(
        // ========== 东岭片区（起始 + 炼气~筑基）==========
        MapNode(
            id = "node_1",
            name = "灵谷入口",
            region = "东岭",
            realmRequirement = RealmType.LIAN_QI,
            tags = listOf("starter", "valley"),
            description = "东岭灵谷入口，灵气温和，适合新修士采药、试炼和熟悉战斗。",
            connections = listOf("node_2", "node_3"),
            x = 0.08f, y = 0.55f, hasMarket = true, hasDungeon = true
        ),
        MapNode(
            id = "node_2",
            name = "灵草坡",
            region = "东岭",
            realmRequirement = RealmType.LIAN_QI,
            tags = listOf("herb", "nature"),
            description = "灵草丛生之地，常见凝气草、紫叶兰，也偶有稀有药引现世。",
            connections = listOf("node_1", "node_4"),
            x = 0.14f, y = 0.68f, hasDungeon = true
        ),
        MapNode(
            id = "node_3",
            name = "晨露溪",
            region = "东岭",
            realmRequirement = RealmType.LIAN_QI,
            tags = listOf("water", "peaceful"),
            description = "清澈溪流蜿蜒而过，水灵充沛，适合收集灵露与低阶水系材料。",
            connections = listOf("node_1", "node_4", "node_5"),
            x = 0.18f, y = 0.42f, hasDungeon = true
        ),
        MapNode(
            id = "node_4",
            name = "古木残阵",
            region = "东岭",
            realmRequirement = RealmType.LIAN_QI,
            tags = listOf("ancient", "mystic"),
            description = "千年古树遮天蔽日，树下残阵仍在运转，机缘与风险并存。",
            connections = listOf("node_2", "node_3", "node_6"),
            x = 0.24f, y = 0.55f, hasDungeon = true
        ),
        MapNode(
            id = "node_5",
            name = "青石矿窟",
            region = "东岭",
            realmRequirement = RealmType.LIAN_QI,
            tags = listOf("ore", "mine"),
            description = "浅层矿脉，可采青铜矿、赤铁矿，是炼器初期的稳定来源。",
            connections = listOf("node_3", "node_6"),
            x = 0.28f, y = 0.38f, hasDungeon = true
        ),
        MapNode(
            id = "node_6",
            name = "寒潭水府",
            region = "东岭",
            realmRequirement = RealmType.ZHU_JI,
            tags = listOf("spring", "water"),
            description = "寒潭深处水压惊人，筑基后方能长期探索，盛产寒潭珠与蛟类材料。",
            connections = listOf("node_4", "node_5", "node_7"),
            x = 0.34f, y = 0.62f, hasMarket = true, hasDungeon = true
        ),
        MapNode(
            id = "node_7",
            name = "星砂遗迹",
            region = "东岭",
            realmRequirement = RealmType.ZHU_JI,
            tags = listOf("ruin", "ancient"),
            description = "上古星砂遗迹入口，宝箱、残页和阵法事件出现概率较高。",
            connections = listOf("node_6", "node_8"),
            x = 0.40f, y = 0.48f, hasDungeon = true
        ),
        // ========== 西山片区 ==========
        MapNode(
            id = "node_8",
            name = "黑山裂隙",
            region = "西山",
            realmRequirement = RealmType.ZHU_JI,
            tags = listOf("mountain", "danger"),
            description = "西山裂隙灵压沉重，石魁盘踞，适合检验防御与续航。",
            connections = listOf("node_7", "node_9"),
            x = 0.48f, y = 0.58f, hasDungeon = true
        ),
        MapNode(
            id = "node_9",
            name = "矿脉深层",
            region = "西山",
            realmRequirement = RealmType.ZHU_JI,
            tags = listOf("ore", "cave", "danger"),
            description = "深层矿洞蕴含玄铁精、地心石，也有妖兽占据矿脉。",
            connections = listOf("node_8", "node_10"),
            x = 0.52f, y = 0.45f, hasDungeon = true
        ),
        MapNode(
            id = "node_10",
            name = "雷泽断崖",
            region = "西山",
            realmRequirement = RealmType.JIN_DAN,
            tags = listOf("cliff", "thunder"),
            description = "断崖雷云常年不散，雷羽、雷纹晶多出于此。",
            connections = listOf("node_9", "node_11"),
            x = 0.56f, y = 0.35f, hasDungeon = true
        ),
        MapNode(
            id = "node_11",
            name = "太虚镜台",
            region = "西山",
            realmRequirement = RealmType.JIN_DAN,
            tags = listOf("formation", "mystic"),
            description = "镜台映照心魔与命格，是高评级秘境和功法残页的重要来源。",
            connections = listOf("node_10", "node_12"),
            x = 0.60f, y = 0.50f, hasDungeon = true
        ),
        MapNode(
            id = "node_12",
            name = "妖兽巢穴",
            region = "西山",
            realmRequirement = RealmType.JIN_DAN,
            tags = listOf("monster", "danger", "boss"),
            description = "妖兽聚集之巢，战斗密度高，妖丹、兽骨和斩妖材料产出稳定。",
            connections = listOf("node_11", "node_13"),
            x = 0.64f, y = 0.65f, hasDungeon = true
        ),
        MapNode(
            id = "node_13",
            name = "山巅坊市",
            region = "西山",
            realmRequirement = RealmType.YUAN_YING,
            tags = listOf("peak", "market"),
            description = "西山最高处的流动坊市，珍品材料与高阶丹方会定期出现。",
            connections = listOf("node_12", "node_14"),
            x = 0.68f, y = 0.38f, hasMarket = true, hasDungeon = true
        ),
        MapNode(
            id = "node_14",
            name = "幽冥洞",
            region = "西山",
            realmRequirement = RealmType.YUAN_YING,
            tags = listOf("dungeon", "ghost"),
            description = "幽冥气息缠绕的洞窟，适合获取魂幡、白骨阵旗等阴属性材料。",
            connections = listOf("node_13", "node_15"),
            x = 0.72f, y = 0.52f, hasDungeon = true
        ),
        // ========== 深渊片区 ==========
        MapNode(
            id = "node_15",
            name = "迷雾林海",
            region = "深渊",
            realmRequirement = RealmType.YUAN_YING,
            tags = listOf("fog", "forest", "danger"),
            description = "迷雾笼罩的密林，方向难辨，事件选择会明显影响最终评级。",
            connections = listOf("node_14", "node_16"),
            x = 0.76f, y = 0.60f, hasDungeon = true
        ),
        MapNode(
            id = "node_16",
            name = "地下暗河",
            region = "深渊",
            realmRequirement = RealmType.HUA_SHEN,
            tags = listOf("river", "underground"),
            description = "暗河奔涌，河底似有远古遗物，需要足够身法与神识支撑。",
            connections = listOf("node_15", "node_17"),
            x = 0.78f, y = 0.72f, hasDungeon = true
        ),
        MapNode(
            id = "node_17",
            name = "妖王殿",
            region = "深渊",
            realmRequirement = RealmType.HUA_SHEN,
            tags = listOf("boss", "demon", "danger"),
            description = "妖王盘踞之殿，产出妖王精华、首通奖励和高阶突破资源。",
            connections = listOf("node_16", "node_18"),
            x = 0.80f, y = 0.48f, hasDungeon = true
        ),
        MapNode(
            id = "node_18",
            name = "龙骨荒原",
            region = "深渊",
            realmRequirement = RealmType.LIAN_XU,
            tags = listOf("dragon", "bone", "ancient"),
            description = "远古龙族遗骸之地，蕴含龙鳞碎片、龙血草与龙系法宝材料。",
            connections = listOf("node_17", "node_19"),
            x = 0.84f, y = 0.58f, hasDungeon = true
        ),
        MapNode(
            id = "node_19",
            name = "太虚天台",
            region = "深渊",
            realmRequirement = RealmType.HE_TI,
            tags = listOf("void", "platform", "mystic"),
            description = "虚空高台，可窥天道一角，适合作为长期修炼与终局挑战节点。",
            connections = listOf("node_18", "node_20"),
            x = 0.88f, y = 0.42f, hasMarket = true, hasDungeon = true
        ),
        MapNode(
            id = "node_20",
            name = "天机阁",
            region = "深渊",
            realmRequirement = RealmType.DA_CHENG,
            tags = listOf("heaven", "secret", "ultimate"),
            description = "传说可窥天命之地，大乘修士方可踏入，产出终局周常资源。",
            connections = listOf("node_19", "node_21"),
            x = 0.92f, y = 0.30f, hasMarket = true, hasDungeon = true
        ),
        // ========== 天域片区 ==========
        MapNode(
            id = "node_21",
            name = "天劫台",
            region = "天域",
            realmRequirement = RealmType.DU_JIE,
            tags = listOf("tribulation", "heaven", "ultimate"),
            description = "天劫降临之地，渡劫修士的最终试炼场。",
            connections = listOf("node_20", "node_22"),
            x = 0.94f, y = 0.20f, hasDungeon = true
        ),
        MapNode(
            id = "node_22",
            name = "仙盟废墟",
            region = "天域",
            realmRequirement = RealmType.DU_JIE,
            tags = listOf("ruin", "ancient", "ultimate"),
            description = "上古仙盟的废墟，蕴含创世级资源。",
            connections = listOf("node_21", "node_23"),
            x = 0.96f, y = 0.35f, hasMarket = true, hasDungeon = true
        ),
        MapNode(
            id = "node_23",
            name = "飞升之门",
            region = "天域",
            realmRequirement = RealmType.DU_JIE,
            tags = listOf("ascension", "ultimate"),
            description = "传说通往仙界的门户，渡劫圆满者方可一窥。",
            connections = listOf("node_22"),
            x = 0.98f, y = 0.15f, hasDungeon = false
        )
    )

    /**
     * Returns the node whose id matches exactly, or null when no node has that id, including for
     * an empty or mistyped string.
     */
    fun getNode(id: String): MapNode? {
        // find scans the list from the start and stops at the first match, so lookup cost grows
        // with the number of nodes. If two nodes ever shared an id, the later one could never be
        // returned.
        return nodes.find { n -> n.id == id }
    }

    /**
     * Returns every node a character of the given realm meets the requirement for, not just nodes
     * of that exact realm. The threshold is inclusive: passing ZHU_JI keeps the ZHU_JI nodes 6 to
     * 9 together with every node whose requirement has a lower or equal order. If the realm's
     * order is below every node's requirement, the result is an empty list rather than null.
     */
    fun getNodesByRealm(realm: RealmType): List<MapNode> {
        // Compares the order values of the two RealmType entries, so the result depends on how
        // RealmType assigns order and not on declaration order. filter builds a new list in the
        // same sequence as nodes and does not consult connections, so a qualifying node is
        // included even if none of its neighbours qualify.
        return nodes.filter { n -> n.realmRequirement.order <= realm.order }
    }
}
