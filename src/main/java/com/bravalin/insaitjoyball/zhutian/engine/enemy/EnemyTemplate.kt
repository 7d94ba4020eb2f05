/*
 * Describes an enemy kind by fixed traits only (realm, element, description and skill names), with
 * no combat stats.
 */
package com.bravalin.insaitjoyball.zhutian.engine.enemy

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * isBoss defaults to false, so callers that omit it get an ordinary enemy.
 */
data class EnemyTemplate(
    val id: String,
    val name: String,
    val baseRealm: RealmType,
    val element: ElementType,
    val description: String,
    val skillNames: List<String>,
    val isBoss: Boolean = false
)
