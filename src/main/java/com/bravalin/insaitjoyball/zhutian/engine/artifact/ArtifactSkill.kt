/*
 * Immutable value holding one skill's damage, cost, cooldown, element and effect settings,
 * compared by value.
 */
package com.bravalin.insaitjoyball.zhutian.engine.artifact

data class ArtifactSkill(
    val id: String,
    val name: String,
    val description: String,
    val damage: Int,
    val element: String,
    val cooldown: Int,
    val cost: Int,
    val effectType: String,
    val effectValue: Double
)
