/*
 * Immutable slot record with position, label, nullable placedItem and itemType, compared by value
 * across all fields.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

data class FormationSlot(
    val position: Int,
    val label: String,
    val placedItem: String?,
    val itemType: String,
)
