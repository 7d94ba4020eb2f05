/*
 * Holds one refine outcome: the artifact's name and quality, its affixes, the cost and the total
 * score.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.Quality

/**
 * success and isFailed are separate flags, and isCrit, isFailed and returnedMaterials default to
 * false or empty.
 */
data class RefineResult(
    val success: Boolean,
    val artifactName: String,
    val quality: Quality,
    val affixNames: List<String>,
    val affixDescriptions: List<List<String>>,
    val cost: Int,
    val totalScore: Int,
    val isCrit: Boolean = false,
    val isFailed: Boolean = false,
    val returnedMaterials: List<String> = emptyList(),
)
