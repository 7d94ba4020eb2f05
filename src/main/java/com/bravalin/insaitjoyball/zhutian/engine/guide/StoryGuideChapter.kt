package com.bravalin.insaitjoyball.zhutian.engine.guide

/** 故事引导章节（带步骤的打包结构） */
data class StoryGuideChapter(
    val id: Int,
    val title: String,
    val steps: List<StoryGuideStep>
)
