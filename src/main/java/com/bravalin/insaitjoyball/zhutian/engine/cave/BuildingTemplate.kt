/*
 * Holds the fixed definition of one building kind as immutable values, with cost and production
 * each given as a base plus a per-level amount, capped by maxLevel.
 */
package com.bravalin.insaitjoyball.zhutian.engine.cave

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * Optional fields default to neutral values: zero bonus and time, empty combo strings and a
 * multiplier of 1.0.
 */
data class BuildingTemplate(
    val id: String,
    val name: String,
    val element: ElementType,
    val description: String,
    val baseCost: Int,
    val costPerLevel: Int,
    val productionType: String,
    val baseProduction: Int,
    val productionPerLevel: Int,
    val unlockRealm: RealmType,
    val maxLevel: Int,
    val fengShuiBonus: Double = 0.0,
    val upgradeTimeMinutes: Int = 0,
    val comboBonus: String = "",
    val comboWith: String = "",
    val comboMultiplier: Double = 1.0
)
