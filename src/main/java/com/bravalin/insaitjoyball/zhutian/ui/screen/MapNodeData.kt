package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 地图节点数据
 */
internal data class MapNodeData(
    val id: String,
    val name: String,
    val region: String,
    val realmRequirement: RealmType,
    val description: String,
    val hasMarket: Boolean,
    val x: Float,
    val y: Float,
    val connections: List<String>
)
