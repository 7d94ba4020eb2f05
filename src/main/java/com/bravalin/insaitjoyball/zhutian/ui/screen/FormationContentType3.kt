/*
 * Turns a per-item content-type function into a lookup by position; the index must lie within
 * items.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import kotlin.jvm.internal.Lambda

class FormationContentType3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
