/*
 * Quality tiers, each with a display label and an order from 0 up to 7.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

enum class Quality(val label: String, val order: Int) {
    COMMON("凡品", 0),
    SPIRIT("灵品", 1),
    MYSTIC("玄品", 2),
    TRUE("真品", 3),
    EARTH("地品", 4),
    HEAVEN("天品", 5),
    IMMORTAL("仙品", 6),
    DIVINE("神品", 7);

    companion object {
        /**
         * Unmatched labels yield COMMON.
         */
        fun fromLabel(label: String) = entries.firstOrNull { it.label == label } ?: entries.first()
    }
}
