/*
 * A global mutable slot holding one selected ArenaOpponent, or null.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

/**
 * 传递选中对手的临时存储
 */
object ArenaScreenHelper {
    var pendingOpponent: ArenaOpponent? = null
}
