/*
 * Holds an enemy's name, hit points, combat stats, boss and spirit-beast flags and description;
 * every field defaults to blank, zero or false.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

data class DungeonEnemyInfo(
    val name: String = "",
    val hp: Int = 0,
    val maxHp: Int = 0,
    val attack: Int = 0,
    val defense: Int = 0,
    val power: Int = 0,
    val isBoss: Boolean = false,
    val isSpiritBeast: Boolean = false,
    val spiritBeastId: String = "",
    val description: String = "",
)
