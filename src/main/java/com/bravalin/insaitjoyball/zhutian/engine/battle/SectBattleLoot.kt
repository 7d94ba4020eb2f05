/*
 * Holds the rewards from a won sect battle, built by the engine's calculateLoot.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

data class SectBattleLoot(
    val spiritStones: Int,
    val prestige: Int,
    val materials: List<String>
)
