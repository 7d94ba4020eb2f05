/*
 * Pairs a cultivator value with its summary and retreat record as one return value.
 */
package com.bravalin.insaitjoyball.zhutian.engine.cultivation

data class CultivationResult(
    val cultivator: CultivatorData,
    val summary: CultivationSummary,
    val record: RetreatRecord
)
