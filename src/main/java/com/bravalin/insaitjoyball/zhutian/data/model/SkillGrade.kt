/*
 * Maps each skill grade to a display label and a numeric order, with lookup by label.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

/**
 * Orders run 0 to 11 from heaven to yellow grades, while immortal and divine grades take -1 to -6.
 */
enum class SkillGrade(val label: String, val order: Int) {
    HEAVEN_HIGH("天阶上品", 0),
    HEAVEN_MID("天阶中品", 1),
    HEAVEN_LOW("天阶下品", 2),
    EARTH_HIGH("地阶上品", 3),
    EARTH_MID("地阶中品", 4),
    EARTH_LOW("地阶下品", 5),
    MYSTIC_HIGH("玄阶上品", 6),
    MYSTIC_MID("玄阶中品", 7),
    MYSTIC_LOW("玄阶下品", 8),
    YELLOW_HIGH("黄阶上品", 9),
    YELLOW_MID("黄阶中品", 10),
    YELLOW_LOW("黄阶下品", 11),
    IMMORTAL_HIGH("仙阶上品", -1),
    IMMORTAL_MID("仙阶中品", -2),
    IMMORTAL_LOW("仙阶下品", -3),
    DIVINE_HIGH("神阶上品", -4),
    DIVINE_MID("神阶中品", -5),
    DIVINE_LOW("神阶下品", -6);

    /**
     * Lookup needs an exact full-label match, and any miss yields HEAVEN_HIGH.
     */
    companion object {
        // Unknown labels fall back to the first entry
        fun fromLabel(label: String): SkillGrade = entries.firstOrNull { it.label == label } ?: entries.first()
    }
}
