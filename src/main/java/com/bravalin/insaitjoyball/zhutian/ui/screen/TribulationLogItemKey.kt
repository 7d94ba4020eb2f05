/*
 * Maps a list index to the key the given function returns for the item there.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

class TribulationLogItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
