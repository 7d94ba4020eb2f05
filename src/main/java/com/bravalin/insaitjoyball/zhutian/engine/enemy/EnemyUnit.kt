/*
 * Holds one enemy ready for play: EnemyTemplate's descriptive fields, linked back by templateId,
 * plus its own realm and numeric stats.
 */
package com.bravalin.insaitjoyball.zhutian.engine.enemy

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * Unlike the template, isBoss has no default, and data class equality compares every field,
 * including stats.
 */
data class EnemyUnit(
    val templateId: String,
    val name: String,
    val realm: RealmType,
    val element: ElementType,
    val description: String,
    val skillNames: List<String>,
    val isBoss: Boolean,
    val vitality: Int,
    val spirit: Int,
    val wisdom: Int,
    val speed: Int,
    val willpower: Int,
    val maxHp: Int,
    val maxMp: Int
)
