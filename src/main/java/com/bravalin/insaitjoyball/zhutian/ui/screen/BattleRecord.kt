/*
 * Records one battle's opponent, its type, the outcome and a timestamp.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

data class BattleRecord(
    val opponentName: String,
    val opponentType: OpponentType,
    val victory: Boolean,
    val timestamp: Long
)
