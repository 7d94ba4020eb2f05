package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.SkillGrade

/**
 * 功法推演结果
 */
data class SkillDeductionResult(
    val skillName: String,              // 技能名称
    val quality: Quality,               // 品质等级
    val element: String,                // 元素类型
    val targetSelf: Boolean,            // 是否为自身技能
    val power: Int,                     // 威力
    val manaCost: Int,                  // 法力消耗
    val cooldown: Int,                  // 冷却时间
    val grade: SkillGrade,              // 技能等级
    val description: String,            // 描述
    val effects: List<EffectConfig> = emptyList()  // 附加效果
)
