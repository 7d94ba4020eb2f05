/*
 * Pairs one round number with that round's log lines.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

data class DemonTowerBattleLog(
    val round: Int,
    val logs: List<String>
)
