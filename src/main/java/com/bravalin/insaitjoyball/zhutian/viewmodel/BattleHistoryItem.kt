package com.bravalin.insaitjoyball.zhutian.viewmodel

// ==================== 战报列表项 ====================

data class BattleHistoryItem(
    val id: String,
    val enemyName: String,
    val enemyRealm: String,
    val result: String,
    val time: String
)
