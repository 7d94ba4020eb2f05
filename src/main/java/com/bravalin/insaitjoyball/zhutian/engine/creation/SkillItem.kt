package com.bravalin.insaitjoyball.zhutian.engine.creation

/**
 * 技能。
 */
data class SkillItem(
    val id: String,
    val name: String,
    val element: String,
    val grade: String,
    val cooldown: Int,
    val effects: List<Map<String, Any>>,
    val description: String,
    val prompt: String?,
    val score: Int,
)
