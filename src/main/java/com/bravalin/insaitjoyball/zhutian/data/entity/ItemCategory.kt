/*
 * Item categories carrying display labels, with reverse lookup from a label back to its category.
 */
package com.bravalin.insaitjoyball.zhutian.data.entity

/** 物品分类 */
enum class ItemCategory(val label: String) {
    SKILL("战斗技能"),
    TECHNIQUE("功法"),
    EQUIPMENT("装备"),
    CONSUMABLE("消耗品"),
    MATERIAL("材料"),
    BUFF_TEMPLATE("Buff模板");

    companion object {
        /**
         * Unmatched labels, including an empty one, fall back to SKILL.
         */
        fun fromLabel(label: String): ItemCategory =
            entries.firstOrNull { it.label == label } ?: SKILL
    }
}
