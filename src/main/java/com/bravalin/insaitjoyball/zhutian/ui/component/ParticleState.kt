package com.bravalin.insaitjoyball.zhutian.ui.component

/**
 * 水墨浮动粒子的状态（位置、大小、透明度）
 */
data class ParticleState(
    val x: Float = (Math.random()).toFloat(),
    val y: Float = (Math.random()).toFloat(),
    val size: Float = (2f + Math.random() * 4f).toFloat(),
    val alpha: Float = (0.1f + Math.random() * 0.3f).toFloat(),
)
