/*
 * Turns a per-element key function into a per-index one by reading items[i].
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key.invoke(items[i])

}
