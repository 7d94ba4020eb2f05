package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade

/**
 * 功法悟道结果
 */
data class GongfaComprehensionResult(
    val gongfaName: String,
    val quality: Quality,
    val requiredRealm: String,
    val grade: SkillGrade,
    val description: String,
    val effectSummary: String,
    val effects: List<EffectConfig> = emptyList()
)
