/*
 * Maps an index to contentType's result for the string in items at that index; a null or
 * out-of-range index throws.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

internal class ArenaBattleContentItemsDefault3(
    private val contentType: Function1<String?, Any?>,
    private val items: List<String>,
) : Function1<Int?, Any?> {
    override fun invoke(index: Int?): Any? {
        return contentType.invoke(items[index!!])
    }
}
