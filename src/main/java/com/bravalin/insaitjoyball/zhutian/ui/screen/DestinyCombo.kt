/*
 * Immutable value record that groups several destiny ids under one named, typed combo with bonus
 * text.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

data class DestinyCombo(
    val id: String,
    val name: String,
    val type: String,
    val description: String,
    val destinyIds: List<String>,
    val bonusDesc: String
)
