package com.bravalin.insaitjoyball.zhutian.engine.cultivation

/**
 * 修炼加成结果
 */
data class CultivationBonuses(
    val cultivationExpBonus: Double = 0.0,
    val comprehensionBonus: Double = 0.0,
    val breakthroughBonus: Double = 0.0,
    val spiritualRootStrength: Double = 1.0,
    val techniqueQuality: String = "RARE",
    val spiritualRootGradeLabel: String = "",
    val spiritualRootElementLabel: String = "",
    val preHeavenFateLabels: List<String> = emptyList()
)
