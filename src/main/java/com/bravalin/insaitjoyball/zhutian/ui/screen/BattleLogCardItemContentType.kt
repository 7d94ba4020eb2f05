/*
 * Adapts a per-string content type lambda to an index-based lookup over a fixed list.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

class BattleLogCardItemContentType(
    private val contentType: (item: String) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int) : Any? {
        return contentType.invoke(items[index] as String)
    }
}
