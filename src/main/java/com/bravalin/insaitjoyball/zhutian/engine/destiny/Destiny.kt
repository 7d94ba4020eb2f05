/*
 * Holds one destiny: its category, named effect values, ids it cannot coexist with, and an
 * optional minimum realm.
 */
package com.bravalin.insaitjoyball.zhutian.engine.destiny

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

data class Destiny(
    val id: String,
    val name: String,
    val description: String,
    val category: DestinyCategory,
    val effects: Map<String, Double>,
    val exclusiveWith: List<String>,
    val requiredRealm: RealmType? = null
)
