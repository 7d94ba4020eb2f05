/*
 * Lists the battle report filter tabs with their display labels.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

/** 战报 Tab */
enum class BattleHistoryTab(val label: String) {
    ALL("全部"),
    MY_CHALLENGE("我的挑战"),
    CHALLENGED("被挑战")
}
