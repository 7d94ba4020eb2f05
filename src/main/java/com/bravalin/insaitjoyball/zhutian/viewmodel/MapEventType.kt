/*
 * Enumerates map event kinds, each pairing a display label with a fixed list of reward names.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

enum class MapEventType(val label: String, val rewards: List<String>) {
    HERB("灵草", listOf("凝气草", "紫叶兰", "金丝草", "碧灵花", "九叶芝")),
    ORE("矿脉", listOf("赤铁矿", "寒铁矿", "青铜矿", "玄铁矿", "紫金砂")),
    RUIN("遗迹", listOf("残卷", "星砂", "灵玉", "古符", "传承玉简")),
    DEMON("妖气", listOf("妖狼爪", "蛇胆", "引妖香", "妖兽内丹", "魔血石")),
    TRADE("商旅", listOf("灵石", "灵露", "聚灵符", "传送符", "护身符")),
    /**
     * Reward names repeat across entries: 残卷 and 灵玉 also appear under RUIN, and 阵旗 under
     * FORMATION, so a name does not identify one event.
     */
    HERMIT("散修", listOf("残卷", "灵玉", "修炼心得", "丹方残页", "阵旗")),
    /**
     * From SPRING onward each entry lists four rewards instead of five, so reward counts differ by
     * entry.
     */
    SPRING("灵泉", listOf("灵泉水", "凝神露", "洗髓液", "灵泉精华")),
    ALCHEMY("丹炉", listOf("丹方", "灵丹", "药鼎碎片", "炼丹心得")),
    FORMATION("阵法", listOf("阵旗", "阵图", "灵石阵基", "破阵符")),
    TREASURE("秘宝", listOf("古宝碎片", "灵器残片", "天材地宝", "上古遗物")),
    METEOR("天降", listOf("星铁", "天外陨石", "星砂精华", "流星碎片")),
    ILLUSION("幻境", listOf("幻心石", "破幻符", "心境残卷", "悟道茶")),
    GRAVE("古墓", listOf("传承玉简", "古宝", "先人遗物", "封印之物")),
    TRIAL("试炼", listOf("修为灌顶", "悟性提升", "突破心得", "道心石"))
}
