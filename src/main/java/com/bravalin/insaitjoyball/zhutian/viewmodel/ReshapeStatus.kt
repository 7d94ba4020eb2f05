package com.bravalin.insaitjoyball.zhutian.viewmodel

/**
 * 重塑状态
 */
data class ReshapeStatus(
    val isReshaping: Boolean,
    val currentFate: FateItem?,       // 当前命格
    val previewFate: FateItem?,       // 本次重塑预览命格
    val cost: Int,                    // 重塑消耗
    val remainingTries: Int           // 还可以重塑几次
)
