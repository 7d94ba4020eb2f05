package com.bravalin.insaitjoyball.zhutian.ui.screen

// ============================================================
// 出身选择数据
// ============================================================

data class OriginOption(
    val name: String,
    val description: String,
    val effectDescription: String,
    val extraSpiritStones: Int = 0,
    val extraItems: List<ExtraItem> = emptyList()
)
