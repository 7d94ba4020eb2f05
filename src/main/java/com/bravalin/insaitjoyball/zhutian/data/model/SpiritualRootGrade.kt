/*
 * Maps each spiritual root grade to its display label.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

enum class SpiritualRootGrade(val label: String) {
    HEAVEN("天灵根"),
    TRUE("真灵根"),
    PSEUDO("伪灵根"),
    MUTANT("异灵根");

    companion object {
        /**
         * An unmatched label falls back to the first entry, HEAVEN.
         */
        fun fromLabel(label: String): SpiritualRootGrade =
            entries.find { it.label == label } ?: entries.first()
    }
}
