package com.bravalin.insaitjoyball.zhutian.engine.creation

import com.bravalin.insaitjoyball.zhutian.data.model.Quality

/**
 * 材料输入。
 */
data class MaterialInput(
    val name: String,
    val rank: Quality,
    val element: String? = null,
    val quantity: Int = 1,
)
