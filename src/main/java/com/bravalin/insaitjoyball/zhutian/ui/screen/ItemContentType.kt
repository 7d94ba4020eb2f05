/*
 * Maps a list index to a content type by applying the stored function to that element.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
