/*
 * Immutable record of a placed formation, its remaining turns and embedded artifact ids.
 */
package com.bravalin.insaitjoyball.zhutian.engine.formation

data class ActiveFormation(
    val formationId: String,
    val remainingTurns: Int,
    val sourceUnitId: String,
    val embeddedArtifactIds: List<String> = emptyList()
)
