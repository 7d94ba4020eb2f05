/*
 * Enumerates the sect mission categories, each carrying a display label.
 */
package com.bravalin.insaitjoyball.zhutian.engine.sect

enum class SectMissionCategory(val label: String) {
    COMBAT("战斗"),
    COLLECTION("采集"),
    EXPLORATION("探索"),
    CRAFTING("炼制"),
    SOCIAL("社交")
}
