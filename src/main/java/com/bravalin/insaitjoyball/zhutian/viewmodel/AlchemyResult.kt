/*
 * Holds one alchemy attempt's outcome, including its pill, quality, affixes, cost and total score.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.Quality

data class AlchemyResult(
    val success: Boolean,
    val pillName: String,
    val quality: Quality,
    val affixNames: List<String>,
    val affixDescriptions: List<List<String>>,  // [词条索引][描述行]
    val cost: Int,
    val totalScore: Int
)
