package com.bravalin.insaitjoyball.zhutian.data.entity

/**
 * 背包系统 - 总背包容器
 */
data class Inventory(
    val id: String,
    val cultivatorId: String,      // 归属修仙者
    val artifacts: String = "[]",  // 装备列表JSON
    val consumables: String = "[]", // 消耗品列表JSON
    val materials: String = "[]",  // 材料列表JSON
    val updatedAt: Long = System.currentTimeMillis()
)
