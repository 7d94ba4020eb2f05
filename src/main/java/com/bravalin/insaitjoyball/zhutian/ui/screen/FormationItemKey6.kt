/*
 * Adapts a per-item key function into a lookup by index over the captured items list.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import kotlin.jvm.internal.Lambda

class FormationItemKey6(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
