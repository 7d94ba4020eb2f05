/*
 * Immutable technique data, with defaults for every field except name.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

import java.util.UUID

data class Technique(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val grade: SkillGrade = SkillGrade.YELLOW_LOW,
    val element: ElementType = ElementType.WOOD,
    val requiredRealm: RealmType = RealmType.LIAN_QI,
    val description: String = "",
    val score: Int = 0,
    val effects: List<EffectConfig> = emptyList()
)
