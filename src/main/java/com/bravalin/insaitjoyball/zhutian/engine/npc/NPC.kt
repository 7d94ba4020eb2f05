package com.bravalin.insaitjoyball.zhutian.engine.npc

import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/** NPC数据 */
data class NPC(
    val id: String,
    val name: String,
    val realm: RealmType,
    val realmStage: RealmStage,
    val personality: NPCPersonality,
    val favorability: Int,
    val relationship: NPCRelationship,
    val skills: List<String>,
    val techniques: List<String>,
    val lastInteractionTime: Long,
    val isAlive: Boolean,
    val gender: Boolean,
)
