/*
 * Turns a per-item key function into an index lookup over the items list.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

private class DemonTowerBattleContent4ItemKey(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
