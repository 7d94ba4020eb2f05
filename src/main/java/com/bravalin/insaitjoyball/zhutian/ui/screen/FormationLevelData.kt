/*
 * Immutable record of a formation's level, exp and expToNext, compared by value across all four
 * fields.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

data class FormationLevelData(
    val formationId: String,
    val level: Int,
    val exp: Int,
    val expToNext: Int,
)
