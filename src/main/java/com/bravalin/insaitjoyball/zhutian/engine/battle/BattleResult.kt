/*
 * Immutable outcome of one battle; a null winner marks a draw, and the summary text is built from
 * the turn count plus the winner and loser names.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

data class BattleResult(
    val winner: String?,
    val loser: String?,
    val turns: Int,
    val logs: List<String>,
    val winnerSnapshot: Map<String, Any>?,
    val loserSnapshot: Map<String, Any>?
) {
    val isDraw: Boolean get() = winner == null

    val summary: String get() = when {
        isDraw -> "经过${turns}回合平局"
        else -> "${winner}经过${turns}回合击败了${loser}"
    }
}
