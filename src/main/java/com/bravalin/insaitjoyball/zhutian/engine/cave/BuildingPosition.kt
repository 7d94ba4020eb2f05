package com.bravalin.insaitjoyball.zhutian.engine.cave

/**
 * Position of a building instance within the cave grid.
 * @param row Grid row
 * @param col Grid column
 */
data class BuildingPosition(
    val row: Int,
    val col: Int
)
