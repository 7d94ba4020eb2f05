/*
 * Dungeon run phases; reordering the entries changes their ordinal values and compareTo results.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

enum class DungeonPhase {
    SELECTING,
    MAP,
    EVENT,
    BATTLE,
    LOOTING,
    SETTLED
}
