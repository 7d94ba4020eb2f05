/*
 * Fallback key function that returns null for every item, so no key is supplied.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

    internal object DemonTowerBattleContent4ItemKeyDefault : (Any) -> Nothing? {
        override fun invoke(item: Any): Nothing? = null
    }
