/*
 * Data for one sect event: its category, the minimum level it needs, and the choices it offers.
 */
package com.bravalin.insaitjoyball.zhutian.preset

data class SectEvent(
    val id: String,
    val name: String,
    val description: String,
    val eventType: SectEventType,
    val choices: List<SectEventChoice>,
    val minLevel: Int
)
