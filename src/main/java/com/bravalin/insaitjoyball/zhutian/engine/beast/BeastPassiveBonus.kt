package com.bravalin.insaitjoyball.zhutian.engine.beast

/**
 * 神兽被动加成
 */
data class BeastPassiveBonus(
    /** 修炼经验加成 */
    val cultivationExpBonus: Double,
    /** 灵石产出加成 */
    val spiritStoneBonus: Double,
    /** 战斗攻击力加成 */
    val combatAtkBonus: Int,
    /** 战斗防御力加成 */
    val combatDefBonus: Int,
    /** 生命回复加成 */
    val hpRegenBonus: Int,
    /** 突破成功率加成 */
    val breakthroughBonus: Double,
    /** 战斗掉落加成 */
    val lootBonus: Double,
    /** 洞府资源产出加成 */
    val caveProductionBonus: Double,
    /** 加成描述 */
    val description: String
)
