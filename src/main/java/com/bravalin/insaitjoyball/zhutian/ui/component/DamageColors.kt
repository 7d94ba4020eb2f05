/*
 * Gives each effect kind a fixed theme color, so callers share one palette.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors

object DamageColors {
    val damage = InkColors.cinnabar
    val heal = InkColors.jade
    val buff = InkColors.azure
    val crit = InkColors.gold
}
