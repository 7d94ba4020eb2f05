/*
 * Immutable guide step pairing narrative and hint text with a target screen route and action
 * identifier, tagged by chapter.
 */
package com.bravalin.insaitjoyball.zhutian.engine.guide

/** 故事引导步骤 */
data class StoryGuideStep(
    val id: String,
    val chapter: Int,
    val narrative: String,       // 剧情文本
    val actionHint: String,      // 操作提示
    val targetScreen: String,    // 目标页面路由
    val targetAction: String,    // 需要执行的动作标识
    val isAuto: Boolean = false  // 是否自动推进（剧情过场）
) {
    /**
     * STEP_COMPLETE is reachable without any step instance.
     */
    companion object {
        /** 步骤已完成标记 */
        const val STEP_COMPLETE = 1
    }
}
