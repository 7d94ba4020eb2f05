package com.bravalin.insaitjoyball.zhutian.engine.cultivation

import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 闭关记录
 */
data class RetreatRecord(
    val realm: RealmType,
    val realmStage: RealmStage,
    val years: Int,
    val success: Boolean,
    val chance: Double,
    val roll: Double,
    val timestamp: Long = System.currentTimeMillis(),
    val expGained: Long = 0L,  // 本次获得的修为
    val expBefore: Long = 0L,  // 闭关前的修为
    val expAfter: Long = 0L,   // 闭关后的修为
    val insightGained: Int = 0,  // 获得的领悟点
    val epiphanyTriggered: Boolean = false  // 是否触发顿悟
)
