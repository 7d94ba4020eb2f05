/*
 * Item record; quantity alone is mutable.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

import java.util.UUID

/**
 * Each instance built without an explicit id gets a fresh random UUID string.
 */
data class Consumable(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val type: ConsumableType,
    val quality: Quality = Quality.COMMON,
    val effects: List<EffectConfig> = emptyList(),
    var quantity: Int = 1,
    val description: String? = null,
    val score: Int = 0
)
