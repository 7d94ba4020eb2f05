/*
 * Turns a per-string key function into an index-based one over items.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

private class DetailItemKey(
    private val key: (String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
