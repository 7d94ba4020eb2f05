/*
 * Loot rewards of spirit stones, exp, comprehension, items and blessing choices, each defaulting
 * to zero or empty.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import com.bravalin.insaitjoyball.zhutian.data.model.Item

data class DungeonLootBundle(
    val title: String = "",
    val spiritStones: Int = 0,
    val exp: Int = 0,
    val comprehension: Int = 0,
    val items: List<Item> = emptyList(),
    val blessingChoices: List<DungeonBlessing> = emptyList()
)
