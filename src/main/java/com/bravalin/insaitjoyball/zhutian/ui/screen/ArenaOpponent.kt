/*
 * Describes an arena opponent by identity, type, realm and stage, combat stats and skill names.
 * Element defaults to NONE, capture difficulty to zero and description to empty.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

data class ArenaOpponent(
    val id: String, val name: String, val type: OpponentType,
    val realm: RealmType, val realmStage: RealmStage,
    val hp: Int, val attack: Int, val defense: Int, val speed: Int,
    val skills: List<String>, val element: ElementType = ElementType.NONE,
    val captureDifficulty: Int = 0, val description: String = "",
)
