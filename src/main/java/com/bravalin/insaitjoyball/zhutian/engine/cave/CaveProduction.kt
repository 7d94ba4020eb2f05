/*
 * Immutable record of one produced amount, tagged by a type string and a label.
 */
package com.bravalin.insaitjoyball.zhutian.engine.cave

data class CaveProduction(
    val type: String,
    val amount: Int,
    val label: String
)
