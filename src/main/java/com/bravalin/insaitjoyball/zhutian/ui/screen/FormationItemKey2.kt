/*
 * Maps a list position to the key computed for that item; the index must be in range.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import kotlin.jvm.internal.Lambda

class FormationItemKey2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
