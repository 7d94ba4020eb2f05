package com.bravalin.insaitjoyball.zhutian.engine.cultivation

import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 修仙者数据
 */
data class CultivatorData(
    val id: String = "",  // 角色唯一标识
    val name: String,
    val realm: RealmType,
    val realmStage: RealmStage,
    val age: Int,
    val lifespan: Int,  // 寿元
    val attributes: AttributesData,
    val cultivationProgress: CultivationProgressData,
    val spiritStones: Long = 0,  // 灵石
    val closedDoorYearsTotal: Int = 0,
    val activeBuffsJson: String = "[]"
)
