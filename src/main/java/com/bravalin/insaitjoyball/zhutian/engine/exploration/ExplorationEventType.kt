/*
 * Lists the kinds of exploration event, each paired with a fixed label string for display.
 */
package com.bravalin.insaitjoyball.zhutian.engine.exploration

/** 事件类型 */
enum class ExplorationEventType(val label: String) {
    COMBAT("战斗"),
    TREASURE("宝箱"),
    GATHERING("采集"),
    PUZZLE("谜题"),
    NPC_ENCOUNTER("奇遇"),
    DANGER("危险"),
    REST("休憩"),
    BOSS("Boss"),
    SECRET("秘境入口"),
    SPIRIT_BEAST("灵兽"),
}
