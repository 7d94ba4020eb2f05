/*
 * Record linking a formation id to a counter id, name, description and numeric modifier.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

data class FormationCounter(
    val formationId: String,
    val counterId: String,
    val counterName: String,
    val description: String,
    val modifier: Double
)
