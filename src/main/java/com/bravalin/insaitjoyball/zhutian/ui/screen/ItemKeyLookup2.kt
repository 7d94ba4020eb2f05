/*
 * Maps an index to key(items[index]), and the key function may return null.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

class ItemKeyLookup2(
    private val key: Function1<Any, Any?>,
    private val items: List<String>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
