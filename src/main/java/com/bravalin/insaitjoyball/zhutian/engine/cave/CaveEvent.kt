/*
 * Immutable record of one cave incident: its kind, a numeric severity, and optional effects that
 * default to none.
 */
package com.bravalin.insaitjoyball.zhutian.engine.cave

data class CaveEvent(
    val id: String,
    val name: String,
    val description: String,
    val eventType: CaveEventType,
    val severity: Int,
    val damageToBuilding: String = "",
    val productionLoss: Double = 0.0,
    val defenseRequired: Int = 0
)
