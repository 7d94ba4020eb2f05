package com.bravalin.insaitjoyball.zhutian.viewmodel

// ==================== 战报详情 ====================

data class BattleHistoryDetail(
    val id: String,
    val enemyName: String,
    val enemyRealm: String,
    val result: String,
    val rewards: Map<String, Any>?,
    val logs: List<String>, // 战斗日志
    val time: String
)
