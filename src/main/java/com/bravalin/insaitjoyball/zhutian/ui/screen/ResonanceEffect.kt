package com.bravalin.insaitjoyball.zhutian.ui.screen

/**
 * 缘分效果
 */
data class ResonanceEffect(
    val id: String,
    val name: String,
    val description: String,
    val type: String,
    val bonusAttack: Int,
    val bonusDefense: Int,
    val bonusSpeed: Int,
    val bonusHp: Int
)
