/*
 * Kinds of material, each carrying a display label.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

enum class MaterialType(val label: String) {
    HERB("灵草"),
    ORE("矿石"),
    MONSTER("妖兽材料"),
    TCDB("天材地宝"),
    AUX("辅材"),
    GONGFA_MANUAL("功法秘籍"),
    SKILL_MANUAL("技能秘籍"),
    MANUAL("秘籍"),
    CAPTURE_ITEM("灵兽圈");

    companion object {
        /**
         * Unknown labels fall back to the first entry, HERB, rather than failing.
         */
        fun fromLabel(label: String) = entries.firstOrNull { it.label == label } ?: entries.first()
    }
}
