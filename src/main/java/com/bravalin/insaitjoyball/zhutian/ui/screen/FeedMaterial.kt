/*
 * Data record for a material with a quality grade, an experience value and a quantity.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.data.model.Quality

data class FeedMaterial(
    val id: String,
    val name: String,
    val quality: Quality,
    val expValue: Int,
    val quantity: Int
)
