package com.bravalin.insaitjoyball.zhutian.ui.screen

// ===================== 竞技场商店 =====================

/**
 * 竞技场商店物品
 */
data class ArenaShopItem(
    val id: String,
    val name: String,
    val cost: Int,
    val category: String,
    val description: String,
    val isDailySpecial: Boolean = false,
)
