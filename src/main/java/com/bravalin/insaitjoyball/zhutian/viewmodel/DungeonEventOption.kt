/*
 * Holds one event choice as four strings: id, text, cost and preview.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

data class DungeonEventOption(
    val id: String,
    val text: String,
    val cost: String,
    val preview: String,
)
