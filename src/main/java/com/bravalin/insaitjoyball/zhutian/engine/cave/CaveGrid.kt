/*
 * Immutable snapshot of a cave layout whose lastSaveTime defaults to the epoch milliseconds at
 * construction.
 */
package com.bravalin.insaitjoyball.zhutian.engine.cave

data class CaveGrid(
    val size: Int,
    val buildings: List<Building>,
    val lastSaveTime: Long = System.currentTimeMillis()
)
