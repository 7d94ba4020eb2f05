/*
 * Holds a dungeon blessing's id, display text and stat bonuses, each bonus defaulting to zero.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

data class DungeonBlessing(
    val id: String,
    val name: String,
    val description: String,
    val attackBonus: Double = 0.0,
    val defenseBonus: Double = 0.0,
    val lootBonus: Int = 0,
    val awarenessBonus: Int = 0,
    val bossWeakness: Int = 0,
)
