/*
 * Holds an artifact as plain values; slot, element and quality are strings, and each effect is an
 * untyped map.
 */
package com.bravalin.insaitjoyball.zhutian.engine.creation

data class ArtifactItem(
    val id: String,
    val name: String,
    val slot: String,
    val element: String,
    val quality: String,
    val requiredRealm: String?,
    val description: String,
    val effects: List<Map<String, Any>>,
    val prompt: String?,
    val score: Int,
)
