/*
 * Defines three beast moods, each with a label and a combatModifier from 0.7 to 1.2.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

/** 灵兽心情 */
enum class BeastMood(val label: String, val combatModifier: Double) {
    HAPPY("开心", 1.2),
    NORMAL("普通", 1.0),
    DOWN("低落", 0.7),
}
