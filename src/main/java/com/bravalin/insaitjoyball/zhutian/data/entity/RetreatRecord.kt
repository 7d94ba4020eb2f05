package com.bravalin.insaitjoyball.zhutian.data.entity

/**
 * 闭关记录实体
 */
data class RetreatRecord(
    val id: String,
    val cultivatorId: String,
    val realm: String,                             // 闭关时的境界
    val realmStage: String,                        // 闭关时的阶段
    val years: Int,                                // 闭关年数
    val success: Boolean = false,                  // 是否成功
    val chance: Double,                            // 成功率
    val roll: Double,                              // 随机数
    val timestamp: Long,                           // 闭关时间
    val modifiers: String = "{}",                  // JSON: 加成因子
    val expGained: Int = 0,                        // 获得修为
    val expBefore: Int = 0,                        // 闭关前修为
    val expAfter: Int = 0,                         // 闭关后修为
    val insightGained: Int = 0,                    // 获得感悟
    val epiphanyTriggered: Boolean = false         // 是否触发顿悟
)
