/*
 * Holds one arena achievement's identity, display text and unlocked flag.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

data class ArenaAchievement(
    val id: String, val name: String, val description: String, val unlocked: Boolean,
)
