/*
 * Turns an item-based key lambda into an index-based one by passing items[index] to key.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

private class LogCardItemKey(
    private val items: List<String>,
    private val key: (Any?) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
