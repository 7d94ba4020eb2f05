/*
 * Immutable record of one popup's text, position, color, crit flag and timestamp.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.ui.graphics.Color

data class DamagePopup(
    val id: Long,
    val text: String,
    val x: Float,
    val y: Float,
    val color: Color,
    val isCrit: Boolean,
    val timestamp: Long,
)
