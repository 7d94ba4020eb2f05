/*
 * Immutable report of one cultivation pass: experience before, after and gained, plus insight and
 * outcome flags.
 */
package com.bravalin.insaitjoyball.zhutian.engine.cultivation

/**
 * Only the last two fields default (false, 0), so callers supply the rest.
 */
data class CultivationSummary(
    val expGained: Long,
    val expBefore: Long,
    val expAfter: Long,
    val insightGained: Int,
    val epiphanyTriggered: Boolean,
    val bottleneckEntered: Boolean,
    val canBreakthrough: Boolean,
    val progress: Double,
    val lifespanDepleted: Boolean = false,
    val yearsConsumed: Int = 0
)
