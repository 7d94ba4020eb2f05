package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality

/**
 * 集市商品
 */
data class MarketItem(
    val id: String,
    val name: String,
    val type: String,
    val quality: Quality,
    val element: ElementType?,
    val description: String,
    val price: Int,
    val stock: Int,
    val template: Any,
    val isMystery: Boolean = false,
    val mysteryFakeName: String? = null,
    val mysteryFakeDesc: String? = null,
    val mysteryFakeQuality: Quality? = null,
    val isIdentified: Boolean = true
)
