package com.bravalin.insaitjoyball.zhutian.engine.creation

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.Quality

// ══════════════════════════════════════════════════════════
// 词条
// ══════════════════════════════════════════════════════════

data class Affix(
    val id: String,
    val name: String,
    val category: String,
    val quality: Quality,
    val effects: List<EffectConfig>,
    val weight: Int = 100,
    val exclusiveGroup: String? = null,
    val description: String? = null,
)
