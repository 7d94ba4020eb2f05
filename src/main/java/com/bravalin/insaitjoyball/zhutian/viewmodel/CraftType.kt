/*
 * Craft kinds pairing a label, a cost (artifact 30, pill 15) and suffix.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

// ── 炼制操作 ──

enum class CraftType(val label: String, val cost: Int, val defaultSuffix: String) {
    ARTIFACT("法器", 30, "炼制"),
    PILL("丹药", 15, "炼制"),
}
