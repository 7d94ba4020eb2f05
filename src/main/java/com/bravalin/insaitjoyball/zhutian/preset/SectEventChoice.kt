/*
 * One event option, with resource gains and losses keyed by name.
 */
package com.bravalin.insaitjoyball.zhutian.preset

data class SectEventChoice(
    val text: String,
    val outcome: String,
    val rewards: Map<String, Int>,
    val risks: Map<String, Int>
)
