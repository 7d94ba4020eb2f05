package com.bravalin.insaitjoyball.zhutian.engine.formation

/** 阵法共鸣触发后的属性加成结果。 */
data class FormationResonance(
    val bonusAttackPercent: Double,
    val bonusDefensePercent: Double,
    val bonusSpeedPercent: Double,
    val bonusDuration: Int,
    val resonanceName: String,
    val resonanceDescription: String
)
