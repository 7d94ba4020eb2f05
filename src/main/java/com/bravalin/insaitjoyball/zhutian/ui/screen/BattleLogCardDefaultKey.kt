/*
 * Key selector that ignores its item and always returns null.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

object BattleLogCardDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
