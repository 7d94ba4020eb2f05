/*
 * Lists the relationship kinds an NPC can have, each with a display label.
 */
package com.bravalin.insaitjoyball.zhutian.engine.npc

enum class NPCRelationship(val label: String) {
    STRANGER("陌生人"),
    ACQUAINTANCE("相识"),
    FRIEND("好友"),
    MASTER("师父"),
    DISCIPLE("弟子"),
    DAO_PARTNER("道侣"),
    ENEMY("仇敌")
}
