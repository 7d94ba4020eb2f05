/*
 * Immutable record of a spirit's base combat stats, element, quality and required realm, with
 * growth rate, level cap and awakening threshold; its special skill is held only as a string id,
 * not an object.
 */
package com.bravalin.insaitjoyball.zhutian.engine.artifact

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

data class ArtifactSpirit(
    val id: String,
    val name: String,
    val type: ArtifactSpiritType,
    val element: ElementType,
    val quality: Quality,
    val requiredRealm: RealmType,
    val description: String,
    val baseAttack: Int,
    val baseDefense: Int,
    val baseSpeed: Int,
    val baseHp: Int,
    val baseMp: Int,
    val specialSkillId: String,
    val growthRate: Double,
    val maxLevel: Int,
    val awakeningThreshold: Int
)
