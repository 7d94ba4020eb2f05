package com.bravalin.insaitjoyball.zhutian.engine.creation

/**
 * 功法。
 */
data class GongfaItem(
    val id: String,
    val name: String,
    val grade: String,
    val requiredRealm: String,
    val effects: List<Map<String, Any>>,
    val description: String,
    val prompt: String?,
    val score: Int,
)
