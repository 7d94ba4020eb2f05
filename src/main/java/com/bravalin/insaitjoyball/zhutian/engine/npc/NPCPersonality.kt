/*
 * Three NPC personalities, each carrying a Chinese display label.
 */
package com.bravalin.insaitjoyball.zhutian.engine.npc

enum class NPCPersonality(val label: String) {
    RIGHTEOUS("正道"),
    EVIL("魔道"),
    NEUTRAL("中立")
}
