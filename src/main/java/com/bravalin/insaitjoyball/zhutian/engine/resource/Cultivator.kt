/*
 * Immutable value type describing one cultivator; changes are made by creating modified copies
 * with copy().
 */
package com.bravalin.insaitjoyball.zhutian.engine.resource

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * Looking up an attribute name that is not in the map yields null, not zero.
 */
data class Cultivator(
    val name: String,
    val realm: RealmType,
    val realmStage: String = "初期",
    val spiritStones: Int = 0,
    val attributes: Map<String, Int> = emptyMap()
)
