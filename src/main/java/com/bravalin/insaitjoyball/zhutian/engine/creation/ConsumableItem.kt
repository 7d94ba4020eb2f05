/*
 * Holds a consumable and its quantity as plain values; each effect is an untyped string-keyed map.
 */
package com.bravalin.insaitjoyball.zhutian.engine.creation

data class ConsumableItem(
    val id: String,
    val name: String,
    val type: String,
    val quality: String,
    val effects: List<Map<String, Any>>,
    val quantity: Int,
    val description: String,
    val prompt: String?,
    val score: Int,
)
