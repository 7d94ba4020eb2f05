package com.bravalin.insaitjoyball.zhutian.engine.talisman

import com.bravalin.insaitjoyball.zhutian.data.model.Quality

/**
 * 玩家已抽取的符箓实例
 */
data class DrawnTalisman(
    val talismanId: String,
    val name: String,
    val quality: Quality,
    val type: TalismanType,
    val effect: String,
    val effectValue: Double,
    val duration: Int,
    var remainingUses: Int = 1,
    val drawSuccess: Boolean = true,
    val qualityRoll: Quality = quality  // Quality actually rolled, defaults to the base quality
)
