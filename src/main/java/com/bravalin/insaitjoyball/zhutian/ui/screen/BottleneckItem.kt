package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.ui.graphics.Color

/** 瓶颈条目 */
private data class BottleneckItem(
    val title: String,
    val desc: String,
    val color: Color,
)
