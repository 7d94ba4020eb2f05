/*
 * Maps an index to a key by passing items[i] to the given function.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

// 按下标取列表项的 key。
class CaveScreenItemKey(private val items: List<Any?>, private val key: (Any?) -> Any?) : (Int) -> Any? {
    override fun invoke(i: Int) = key(items[i])
}
