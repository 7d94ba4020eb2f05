/*
 * Maps an index to what the key function returns for the string at that position in items.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

internal class ArenaBattleContentItemsDefault2(
    private val key: Function1<String?, *>,
    private val items: List<String>,
) : Function1<Int?, Any?> {
    override fun invoke(index: Int?): Any? {
        return key.invoke(items[index!!])
    }
}
