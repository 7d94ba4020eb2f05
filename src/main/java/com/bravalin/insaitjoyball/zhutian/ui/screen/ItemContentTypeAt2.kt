/*
 * Turns a per-element content-type function into a per-index one by reading items[i].
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

class ItemContentTypeAt2(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType.invoke(items[i])
}
