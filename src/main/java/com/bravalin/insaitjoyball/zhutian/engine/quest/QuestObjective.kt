/*
 * Counts progress toward one objective matched by type and target; a requiredCount of zero counts
 * as complete, with progress 1.
 */
package com.bravalin.insaitjoyball.zhutian.engine.quest

data class QuestObjective(
    val type: String,
    val target: String,
    val requiredCount: Int,
    var currentCount: Int = 0
) {
    val isComplete: Boolean get() = currentCount >= requiredCount
    val progress: Float get() = if (requiredCount == 0) 1f else (currentCount.toFloat() / requiredCount).coerceIn(0f, 1f)
}
