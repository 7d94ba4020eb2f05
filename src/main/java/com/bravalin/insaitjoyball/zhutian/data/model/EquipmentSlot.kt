/*
 * Three equipment slots, each with a display label.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

enum class EquipmentSlot(val label: String) {
    WEAPON("武器"),
    ARMOR("防具"),
    ACCESSORY("饰品");

    companion object {
        /**
         * Unmatched labels resolve to WEAPON.
         */
        fun fromLabel(label: String): EquipmentSlot =
            entries.firstOrNull { it.label == label } ?: entries.first()
    }
}
