/*
 * Describes a skill's cost, cooldown, grade and effects as an immutable value.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

import java.util.UUID

data class Skill(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val element: ElementType = ElementType.FIRE,
    val grade: SkillGrade = SkillGrade.YELLOW_LOW,
    val manaCost: Int = 0,
    val cooldown: Int = 0,
    val targetSelf: Boolean = false,
    val description: String = "",
    val score: Int = 0,
    val effects: List<EffectConfig> = emptyList()
)
