/*
 * Turns an item-based content-type lambda into an index-based one by passing items[index] to it.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

private class LogCardItemContentType(
    private val items: List<String>,
    private val contentType: (Any?) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
