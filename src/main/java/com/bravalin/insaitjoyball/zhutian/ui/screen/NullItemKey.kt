/*
 * Maps every element to null, so all elements share one value.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

object NullItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
