/*
 * Plain pair of an item name and a quantity, compared by value.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

data class ExtraItem(
    val name: String,
    val quantity: Int
)
