/*
 * A named fate holding optional quality, effect configs and description.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

data class PreHeavenFate(
    val name: String,
    val quality: Quality? = null,
    val effects: List<EffectConfig> = emptyList(),
    val description: String? = null
)
