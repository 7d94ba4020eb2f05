/*
 * Pairs an Item with its recycle price and a selection flag that defaults to false.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.Item

data class RecycleItem(
    val item: Item,
    val recyclePrice: Int,
    val isSelected: Boolean = false,
)
