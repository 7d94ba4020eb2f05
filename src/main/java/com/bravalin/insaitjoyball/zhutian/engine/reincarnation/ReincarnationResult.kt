package com.bravalin.insaitjoyball.zhutian.engine.reincarnation

import com.bravalin.insaitjoyball.zhutian.data.model.SpiritualRootGrade

/** 转世结果 */
data class ReincarnationResult(
    val success: Boolean,
    val newOrigin: ReincarnationOrigin,
    val bonus: ReincarnationBonus,
    val spiritualRoot: SpiritualRootGrade,
    val messages: List<String>
)
