package com.bravalin.insaitjoyball.zhutian.engine.npc

/** NPC AI行为 */
data class NPCAction(val type: String, val description: String, val effect: String)
