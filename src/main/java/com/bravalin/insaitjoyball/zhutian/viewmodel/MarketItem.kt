package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality

/**
 * 集市商品
 *
 * The mystery fields are filled only for disguised black-market items, and isIdentified is false
 * only on those until identification is paid for.
 */
data class MarketItem(
    val id: String,
    val name: String,
    val type: String,
    val quality: Quality,
    val element: ElementType? = null,
    val description: String,
    val price: Int,
    val stock: Int = 1,
    val template: Any? = null,
    val isMystery: Boolean = false,
    val mysteryFakeName: String? = null,
    val mysteryFakeDesc: String? = null,
    val mysteryFakeQuality: Quality? = null,
    val isIdentified: Boolean = true,
)
