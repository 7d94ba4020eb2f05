/*
 * Key function that returns null for any argument it is given.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

object ItemDefaultKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}
