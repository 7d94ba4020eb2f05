package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality

// ── 炼制结果 ──

data class CraftOutcome(
    val itemName: String,
    val itemType: ItemType,
    val quality: Quality,
    val cost: Int,
    val consumedMaterial: String?,
    val affixNames: List<String>,
    val affixDescriptions: List<List<String>>,
    val totalScore: Int,
)
