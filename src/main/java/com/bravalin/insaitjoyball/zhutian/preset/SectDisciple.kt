/*
 * Holds one sect disciple's fixed profile: identity, type, quality, level, specialty, and dispatch
 * bonus values keyed by name.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.DiscipleType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality

data class SectDisciple(
    val id: String,
    val name: String,
    val type: DiscipleType,
    val quality: Quality,
    val level: Int,
    val specialty: String,
    val dispatchBonus: Map<String, Double>,
)
