package com.bravalin.insaitjoyball.zhutian.ui.screen

/**
 * 魔塔解锁内容
 */
data class DemonTowerUnlock(
    val floor: Int,
    val featureName: String,
    val description: String
)
