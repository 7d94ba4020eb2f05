/*
 * Immutable definition of a formation, holding its realm and quality requirements, setup cost,
 * duration and a map of effect values keyed by strings.
 */
package com.bravalin.insaitjoyball.zhutian.engine.formation

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

data class Formation(
    val id: String,
    val name: String,
    val type: FormationType,
    val quality: Quality,
    val requiredRealm: RealmType,
    val description: String,
    val effects: Map<String, Double>,
    val setupCost: Int,
    val duration: Int,
    /** 阵法属性 */
    val element: ElementType? = null,
    /** 阵法可镶嵌法宝数量 */
    val artifactSlots: Int = 0,
    val tier: Int = 0
)
