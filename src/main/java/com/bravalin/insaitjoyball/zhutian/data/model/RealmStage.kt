/*
 * The four stages within a realm, labelled and ordered 0 to 3.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

enum class RealmStage(val label: String, val order: Int) {
    EARLY("初期", 0),
    MIDDLE("中期", 1),
    LATE("后期", 2),
    PERFECTION("大圆满", 3);

    companion object {
        /**
         * Unknown labels give EARLY.
         */
        fun fromLabel(label: String) = entries.firstOrNull { it.label == label } ?: entries.first()
    }
}
