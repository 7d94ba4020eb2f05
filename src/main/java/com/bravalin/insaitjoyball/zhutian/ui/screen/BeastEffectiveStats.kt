package com.bravalin.insaitjoyball.zhutian.ui.screen

/** 实效属性，附带心情修正系数与亲密度等级 */
data class BeastEffectiveStats(
    val hp: Int,
    val attack: Int,
    val defense: Int,
    val speed: Int,
    val moodModifier: Double,
    val intimacyLevel: IntimacyLevel
)
