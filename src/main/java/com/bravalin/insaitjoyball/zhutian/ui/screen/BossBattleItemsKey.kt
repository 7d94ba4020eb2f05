package com.bravalin.insaitjoyball.zhutian.ui.screen

/**
 * Maps a list index of the battle log to the key of its item.
 */
internal class BossBattleItemsKey(
    private val key: Function1<String, Any>,
    private val items: List<String>,
) : Function1<Int, Any> {
    /**
     * The index must lie within items; an out-of-range index throws from the list lookup.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
