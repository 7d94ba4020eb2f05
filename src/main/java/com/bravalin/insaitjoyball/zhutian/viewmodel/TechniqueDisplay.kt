package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade

/**
 * 功法展示数据
 */
data class TechniqueDisplay(
    val id: String,
    val name: String,
    val grade: SkillGrade,
    val description: String,
    val effects: List<EffectConfig>,
    val requiredRealmLabel: String
)
