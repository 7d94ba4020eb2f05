/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

class NullContentType : Function1<Any, Nothing?> {
    override fun invoke(it: Any): Nothing? = null
}
