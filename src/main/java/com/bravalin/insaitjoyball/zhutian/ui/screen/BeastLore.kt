package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastSpecies

/** 灵兽图鉴条目 */
data class BeastLore(
    val species: SpiritBeastSpecies,
    val description: String,
    val habitat: String,
    val evolutionPath: List<String>,
)
