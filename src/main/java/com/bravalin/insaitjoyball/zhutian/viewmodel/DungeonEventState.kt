/*
 * Immutable dungeon event with title, description, selectable options and an optional spirit
 * beast, all defaulting to empty.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast

data class DungeonEventState(
    val title: String = "",
    val description: String = "",
    val options: List<DungeonEventOption> = emptyList(),
    val spiritBeast: SpiritBeast? = null
)
