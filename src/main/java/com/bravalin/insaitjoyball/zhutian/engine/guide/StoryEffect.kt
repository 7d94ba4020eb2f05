package com.bravalin.insaitjoyball.zhutian.engine.guide

/** 故事效果 */
data class StoryEffect(
    val id: String,
    val type: StoryEffectType,
    val params: Map<String, Any>
)
