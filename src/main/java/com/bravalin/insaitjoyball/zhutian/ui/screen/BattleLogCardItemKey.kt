/*
 * Maps a list index to a key by casting the element to String.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

class BattleLogCardItemKey(
    private val key: (item: String) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int) : Any {
        return key.invoke(items[index] as String)
    }
}
