/*
 * Maps a list index to the content type computed from the string stored at it.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

class ItemTypeLookup(
    private val contentType: Function1<Any, Any?>,
    private val items: List<String>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
