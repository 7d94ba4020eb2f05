/*
 * Maps a list position to its item's content type, so the index must be within the bounds of
 * items.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import kotlin.jvm.internal.Lambda

class FormationContentType7(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
