package com.bravalin.insaitjoyball.zhutian.engine.talisman

/**
 * 符箓组合效果
 */
data class TalismanCombo(
    val id: String,
    val name: String,
    val requiredEffects: Set<String>,
    val bonusEffect: Map<String, Double>,
    val description: String
)
