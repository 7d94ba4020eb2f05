package com.bravalin.insaitjoyball.zhutian.ui.screen

/** 塔层通关奖励 */
data class DemonTowerReward(
    val spiritStones: Int,
    val cultivationExp: Int,
    val materials: List<String>,
    val isFirstClear: Boolean,
    val milestoneReward: String?
)
