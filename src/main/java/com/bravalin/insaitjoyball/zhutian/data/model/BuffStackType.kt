/*
 * Buff stacking modes, each with a display label.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

enum class BuffStackType(val label: String) {
    REFRESH("刷新"),
    STACK("叠加"),
    INDEPENDENT("独立");

    companion object {
        /**
         * Unmatched labels fall back to REFRESH, the first entry.
         */
        fun fromLabel(label: String): BuffStackType =
            entries.find { it.label == label } ?: entries.first()
    }
}
