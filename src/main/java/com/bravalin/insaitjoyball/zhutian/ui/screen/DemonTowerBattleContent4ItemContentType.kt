/*
 * Turns a per-item content-type function into an index lookup over items, as lazy lists expect.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

private class DemonTowerBattleContent4ItemContentType(private val contentType: (Any) -> Any, private val items: List<Any>) : (Int) -> Any? {
    /**
     * The index must lie within items, or the list access throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
