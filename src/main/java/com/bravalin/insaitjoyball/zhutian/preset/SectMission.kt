/*
 * A timed sect task, with its duration in minutes, Int resource rewards keyed by name, a preferred
 * disciple type and a risk level.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.DiscipleType

data class SectMission(
    val id: String,
    val name: String,
    val durationMinutes: Int,
    val description: String,
    val rewards: Map<String, Int>,
    val preferredType: DiscipleType,
    val riskLevel: Int
)
