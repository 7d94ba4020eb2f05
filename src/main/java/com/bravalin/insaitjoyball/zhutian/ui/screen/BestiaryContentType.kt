/*
 * Turns an item-based content-type function into an index-based one by looking up items[index].
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

/**
 * content type
 */
internal class BestiaryContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
