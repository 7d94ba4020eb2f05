/*
 * Lists opponent kinds, each paired with a fixed display label.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

/**
 * 对手类型枚举
 */
enum class OpponentType(val label: String) {
    CULTIVATOR("修士"),
    BEAST("妖兽"),
    DEMON("魔修"),
    BOSS("守关妖王")
}
