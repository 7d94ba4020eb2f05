/*
 * Groups a spirit-stone amount with a required material quality and material count.
 */
package com.bravalin.insaitjoyball.zhutian.engine.formation

import com.bravalin.insaitjoyball.zhutian.data.model.Quality

data class FormationLearnCost(
    val spiritStones: Int,
    val materialQuality: Quality,
    val materialCount:Int
)
