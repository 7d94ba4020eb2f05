package com.bravalin.insaitjoyball.zhutian.ui.screen

// ── 水墨粒子数据 ──

data class InkParticle(
    val x: Float,
    val y: Float,
    val size: Float,
    val alpha: Float,
    val speed: Float
)
