/*
 * A key function that returns null for every item it receives.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

class NullKey : Function1<Any, Nothing?> {
    override fun invoke(it: Any): Nothing? = null
}
