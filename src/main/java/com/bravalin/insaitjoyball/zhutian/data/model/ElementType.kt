/*
 * Elemental affinities with display labels, including NONE as an explicit no-element entry.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

enum class ElementType(val label: String) {
    METAL("金"),
    WOOD("木"),
    WATER("水"),
    FIRE("火"),
    EARTH("土"),
    WIND("风"),
    THUNDER("雷"),
    ICE("冰"),
    YIN("阴"),
    DEMON("魔"),
    LIGHT("光"),
    NONE("无");

    companion object {
        /**
         * Unmatched labels fall back to METAL, the first entry, not NONE.
         */
        fun fromLabel(label: String): ElementType =
            entries.firstOrNull { it.label == label } ?: entries.first()
    }
}
