/*
 * Two genders carrying display labels, resolvable back from a label.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

enum class GenderType(val label: String) {
    MALE("男"),
    FEMALE("女");

    companion object {
        /**
         * Any unmatched label yields MALE.
         */
        fun fromLabel(label: String): GenderType =
            entries.firstOrNull { it.label == label } ?: MALE
    }
}
