package com.bravalin.insaitjoyball.zhutian.engine.cave

/**
 * 建筑组合结果
 *
 * @param building1Name 建筑1名称
 * @param building2Name 建筑2名称
 * @param comboName     组合名称
 * @param multiplier    产出倍率
 * @param productionType 产出类型
 */
data class BuildingComboResult(
    val building1Name: String,
    val building2Name: String,
    val comboName: String,
    val multiplier: Double,
    val productionType: String
)
