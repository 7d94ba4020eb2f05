/*
 * Codex record for one spirit: lore, integer-pair growth points, and descriptions before and after
 * awakening.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

data class SpiritCodexEntry(
    val spiritId: String,
    val lore: String,
    val growthCurve: List<Pair<Int, Int>>,
    val preAwakeningDesc: String,
    val postAwakeningDesc: String
)
