/*
 * Bundles a cultivator's data and summary with a history entry that may be null.
 */
package com.bravalin.insaitjoyball.zhutian.engine.cultivation

data class BreakthroughResult(
    val cultivator: CultivatorData,
    val summary: BreakthroughSummary,
    val historyEntry: BreakthroughHistoryEntry?
)
