/*
 * Key function that ignores its argument and always returns null.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

object InteractionTabNullKey : (Any?) -> Nothing?
{
	override fun invoke(item: Any?): Nothing? = null
}
