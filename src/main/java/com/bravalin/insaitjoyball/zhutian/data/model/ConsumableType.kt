/*
 * Consumable categories, each with a display label.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

enum class ConsumableType(val label: String) {
    PILL("丹药"),
    TALISMAN("符箓"),
    MATERIAL_PACK("材料包");

    companion object {
        /**
         * Unmatched labels fall back to PILL, the first entry.
         */
        fun fromLabel(label: String): ConsumableType =
            entries.find { it.label == label } ?: entries.first()
    }
}
