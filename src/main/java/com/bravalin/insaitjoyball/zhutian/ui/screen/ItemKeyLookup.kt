/*
 * Maps a list index to whatever the key function returns for that item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

class ItemKeyLookup(
    private val key: Function1<Any,Any>,
    private val items: List<String>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
