/*
 * A key function that ignores its argument and always returns null.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

/**
 * null key
 */
internal object BattleNullKey : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? = null
}
