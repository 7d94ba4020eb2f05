/*
 * Maps every element to null, so all elements share one value.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

object NullItemKey2 : (Any?) -> Any? {
    override fun invoke(r: Any?): Any? = null
}
