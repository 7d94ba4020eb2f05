/*
 * Tallies for one dungeon run: every counter starts at zero, and the boss-kill and escape flags
 * start false.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

data class DungeonRunStats(
    val explored: Int = 0,
    val monsterKills: Int = 0,
    val eliteKills: Int = 0,
    val eventsResolved: Int = 0,
    val resourcesCollected: Int = 0,
    val sealsBroken: Int = 0,
    val bossKilled: Boolean = false,
    val escaped: Boolean = false
)
