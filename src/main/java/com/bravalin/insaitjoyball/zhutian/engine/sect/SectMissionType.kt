/*
 * Kinds of sect mission, each paired with a display label string.
 */
package com.bravalin.insaitjoyball.zhutian.engine.sect

// ========== 枚举 ==========

enum class SectMissionType(val label: String) {
    DAILY("日常任务"),
    WEEKLY("周常任务"),
    CONTRIBUTION("贡献任务"),
    ELITE("精英任务"),
    LEGENDARY("传奇任务")
}
