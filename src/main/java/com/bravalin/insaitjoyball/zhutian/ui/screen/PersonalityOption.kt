package com.bravalin.insaitjoyball.zhutian.ui.screen

// ============================================================
// 行事作风选择数据
// ============================================================

data class PersonalityOption(
    val name: String,
    val description: String,
    val effectDescription: String
)
