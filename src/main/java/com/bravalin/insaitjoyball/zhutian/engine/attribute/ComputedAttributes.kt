package com.bravalin.insaitjoyball.zhutian.engine.attribute

import com.bravalin.insaitjoyball.zhutian.data.model.Attributes
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType

/** Fully computed attributes with per-source bonus tracking. */
data class ComputedAttributes(
    val base: Attributes,
    val final: Attributes,
    val equipmentBonus: Map<String, List<String>>,
    val techniqueBonus: Map<String, List<String>>,
    val skillBonus: Map<String, List<String>>,
    val fateBonus: Map<String, List<String>>,
    val rootBonus: Map<String, List<String>>,
    val consumableBonus: Map<String, List<String>>,
    val destinyBonus: Map<String, List<String>>,
    // Special bonuses
    val cultivationExpBonus: Double,
    val comprehensionBonus: Double,
    val breakthroughBonus: Double,
    val elementDamageBonus: Map<ElementType, Double>,
    val combatPowerBonus: Int = 0,
)
