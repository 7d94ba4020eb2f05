/*
 * Holds an immutable snapshot of one bonded artifact spirit: its identity, type, element, quality,
 * growth progress, awakening flag, five flat stat bonuses and a special skill id.
 */
package com.bravalin.insaitjoyball.zhutian.engine.artifact

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality

data class BondedArtifact(
    val spiritId: String,
    val name: String,
    val type: ArtifactSpiritType,
    val element: ElementType,
    val quality: Quality,
    val level: Int,
    val experience: Int,
    val intimacy: Int,
    val isAwakened: Boolean,
    val bonusAttack: Int,
    val bonusDefense: Int,
    val bonusSpeed: Int,
    val bonusHp: Int,
    val bonusMp: Int,
    val specialSkillId: String
)
