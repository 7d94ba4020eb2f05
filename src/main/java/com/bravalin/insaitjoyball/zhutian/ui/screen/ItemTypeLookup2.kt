/*
 * Applies contentType to items[index], so an index outside the list fails at the list lookup.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

class ItemTypeLookup2(
    private val contentType: Function1<Any, Any?>,
    private val items: List<String>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
