/*
 * Links a cultivator to a learned item definition; learnedAt defaults to creation time.
 */
package com.bravalin.insaitjoyball.zhutian.data.entity

data class PlayerTechnique(
    val id: String,
    val cultivatorId: String,
    val itemDefId: String,
    val learnedAt: Long = System.currentTimeMillis(),
)
