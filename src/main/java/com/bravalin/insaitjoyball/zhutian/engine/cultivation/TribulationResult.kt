package com.bravalin.insaitjoyball.zhutian.engine.cultivation

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

// ============ 渡劫结果 ============

/**
 * 渡劫结果
 */
data class TribulationResult(
    val success: Boolean,
    val wavesCleared: Int,
    val totalDamageTaken: Int,
    val pillsUsed: List<String>,
    val newRealm: RealmType?,
    val lifespanGained: Int,
    val failedMessage: String?
)
