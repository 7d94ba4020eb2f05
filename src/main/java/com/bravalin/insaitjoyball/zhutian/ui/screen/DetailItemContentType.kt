/*
 * Turns a per-string content-type function into an index-based one over items.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

private class DetailItemContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
