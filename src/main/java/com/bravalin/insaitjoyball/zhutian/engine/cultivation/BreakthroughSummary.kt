package com.bravalin.insaitjoyball.zhutian.engine.cultivation

import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 突破概要
 */
data class BreakthroughSummary(
    val success: Boolean,
    val chance: Double,
    val roll: Double,
    val fromRealm: RealmType,
    val fromStage: RealmStage,
    val toRealm: RealmType?,
    val toStage: RealmStage?,
    val lifespanGained: Int,
    val attributeGrowth: Map<String, Int>,
    val expProgress: Double,
    val insightValue: Int,
    val expLost: Long,
    val breakthroughType: BreakthroughType,
    val insightChange: Int,
    val innerDemonTriggered: Boolean,
    val errorMessage: String? = null
)
