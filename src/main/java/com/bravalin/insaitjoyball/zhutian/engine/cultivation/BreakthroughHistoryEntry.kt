/*
 * Records one realm-and-stage transition with the age it happened at; years spent, experience
 * progress, insight and experience lost on failure default to zero, and the type defaults to
 * NORMAL.
 */
package com.bravalin.insaitjoyball.zhutian.engine.cultivation

import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

data class BreakthroughHistoryEntry(
    val fromRealm: RealmType,
    val fromStage: RealmStage,
    val toRealm: RealmType,
    val toStage: RealmStage,
    val age: Int,
    val yearsSpent: Int = 0,
    val expProgress: Double = 0.0,
    val insightValue: Int = 0,
    val expLostOnFailure: Long = 0,
    val breakthroughType: BreakthroughType = BreakthroughType.NORMAL
)
