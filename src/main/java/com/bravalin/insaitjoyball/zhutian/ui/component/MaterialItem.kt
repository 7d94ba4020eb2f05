/*
 * Describes one material entry, with its quality, type label and a unit price that defaults to 0.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import com.bravalin.insaitjoyball.zhutian.data.model.Quality

data class MaterialItem(
    val id: String,
    val name: String,
    val quality: Quality,
    val type: String,
    val description: String,
    val unitPrice: Int = 0,
)
