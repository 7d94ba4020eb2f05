/*
 * Describes one dungeon cell at grid coordinates with its type and text; its three progress flags
 * start false.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

data class DungeonCell(
    val id: String,
    val x: Int,
    val y: Int,
    val type: DungeonCellType,
    val title: String,
    val description: String,
    val visited: Boolean = false,
    val revealed: Boolean = false,
    val cleared: Boolean = false,
)
