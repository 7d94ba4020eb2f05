/*
 * Immutable enlightenment state: which kind is selected, an optional previewed skill or technique,
 * spirit stone and insight totals, counts and an optional message.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.Skill
import com.bravalin.insaitjoyball.zhutian.data.model.Technique

data class EnlightenmentState(
    val type: EnlightenmentType = EnlightenmentType.SKILL,
    val previewSkill: Skill? = null,
    val previewTechnique: Technique? = null,
    val spiritStones: Long = 0,
    val insight: Int = 0,
    val skillCount: Int = 0,
    val techniqueCount: Int = 0,
    val message: String? = null
)
