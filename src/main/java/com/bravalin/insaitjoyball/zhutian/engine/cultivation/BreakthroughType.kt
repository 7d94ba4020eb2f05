package com.bravalin.insaitjoyball.zhutian.engine.cultivation

/**
 * 突破类型
 */
enum class BreakthroughType(val label: String) {
    /**
     * Declaration order fixes ordinals; reordering changes any ordinal or compareTo results.
     */
    FORCED("强破"),    // 强行突破
    NORMAL("普通"),    // 正常突破
    PERFECT("完美")    // 完美突破
}
