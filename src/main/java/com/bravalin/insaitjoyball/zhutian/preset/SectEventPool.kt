/*
 * Holds fixed preset data for the sect: two events, six disciples and six missions, built once
 * when the object is first used. Events, missions and disciple maps all use the same plain string
 * resource keys, such as "herbs", "prestige" and "spiritStones", and these keys are the only link
 * between the lists. Each mission's preferredType matches the DiscipleType of exactly one listed
 * disciple.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.DiscipleType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality

object SectEventPool {
    /**
     * In every entry here, reward values are positive and risk values are negative. For example,
     * the first fire choice gives herbs +15 and prestige +10 and costs discipleMorale -5. The
     * opportunity choices carry no risks.
     */
    val events = listOf(
        SectEvent(
            id = "sect_disaster_01",
            name = "天火焚山",
            description = "九天忽降天火，宗门后山药园受损，需要立刻决策。",
            eventType = SectEventType.DISASTER,
            minLevel = 1,
            choices = listOf(
                SectEventChoice("调集水系修士灭火", "天火渐弱，灵药园保住大半。", mapOf("herbs" to 15, "prestige" to 10), mapOf("discipleMorale" to -5)),
                SectEventChoice("用阵法隔离火势", "核心药园保住，但外围灵田尽毁。", mapOf("herbs" to 8), mapOf("spiritStones" to -200))
            )
        ),
        SectEvent(
            id = "sect_opportunity_01",
            name = "灵泉复苏",
            description = "宗门旧泉重新涌出灵气，可选择开发方向。",
            eventType = SectEventType.OPPORTUNITY,
            minLevel = 2,
            choices = listOf(
                SectEventChoice("建成弟子修炼点", "弟子修行效率提升。", mapOf("prestige" to 20), emptyMap()),
                SectEventChoice("改为药园灌溉", "药材产出明显提高。", mapOf("herbs" to 20), emptyMap())
            )
        )
    )

    /**
     * The last argument of each disciple maps resource keys to fractional Double values from 0.1
     * to 0.2, while events and missions use Int amounts.
     */
    val disciples = listOf(
        SectDisciple("disciple_001", "林剑生", DiscipleType.SWORD, Quality.SPIRIT, 8, "讨伐妖王", mapOf("prestige" to 0.12, "monsterMaterials" to 0.15)),
        SectDisciple("disciple_002", "苏药尘", DiscipleType.ALCHEMY, Quality.SPIRIT, 7, "药园采集", mapOf("herbs" to 0.2)),
        SectDisciple("disciple_003", "秦火工", DiscipleType.ARTIFACT, Quality.MYSTIC, 9, "炼器巡矿", mapOf("ores" to 0.18)),
        SectDisciple("disciple_004", "白阵言", DiscipleType.FORMATION, Quality.MYSTIC, 9, "阵法维护", mapOf("spiritStones" to 0.12)),
        SectDisciple("disciple_005", "洛商羽", DiscipleType.MERCHANT, Quality.SPIRIT, 6, "坊市交易", mapOf("spiritStones" to 0.2)),
        SectDisciple("disciple_006", "周青", DiscipleType.OUTER, Quality.COMMON, 5, "日常杂务", mapOf("contribution" to 0.1))
    )

    /**
     * Positional arguments follow SectMission's order: id, name, minutes, description, rewards,
     * preferred type, risk level. So mission_006 runs 120 minutes at riskLevel 3.
     */
    val missions = listOf(
        SectMission("mission_001", "巡守山门", 30, "安排弟子巡守山门，获得贡献和少量声望。", mapOf("contribution" to 80, "prestige" to 5), DiscipleType.OUTER, 1),
        SectMission("mission_002", "采集灵药", 45, "前往药园采集灵药。", mapOf("herbs" to 12, "contribution" to 40), DiscipleType.ALCHEMY, 1),
        SectMission("mission_003", "巡查矿脉", 60, "巡查宗门矿脉，带回炼器材料。", mapOf("ores" to 10, "spiritStones" to 150), DiscipleType.ARTIFACT, 2),
        SectMission("mission_004", "清剿妖兽", 90, "清理宗门外围妖兽。", mapOf("monsterMaterials" to 8, "prestige" to 15), DiscipleType.SWORD, 3),
        SectMission("mission_005", "坊市议价", 60, "前往坊市交易宗门物资。", mapOf("spiritStones" to 300, "contribution" to 60), DiscipleType.MERCHANT, 2),
        SectMission("mission_006", "修补护阵", 120, "维护宗门护山阵法。", mapOf("prestige" to 25, "contribution" to 100), DiscipleType.FORMATION, 3)
    )
}
