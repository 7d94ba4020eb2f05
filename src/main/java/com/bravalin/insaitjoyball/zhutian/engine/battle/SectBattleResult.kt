/*
 * Holds the outcome, round count, casualty counts, log lines and loot returned by executeBattle.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

data class SectBattleResult(
    val playerWon: Boolean,
    val turns: Int,
    val logs: List<String>,
    val playerCasualties: Int,
    val enemyCasualties: Int,
    val loot: SectBattleLoot
)
