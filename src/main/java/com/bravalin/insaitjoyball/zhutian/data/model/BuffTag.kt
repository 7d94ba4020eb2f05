/*
 * Buff classification tags, each with a display label.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

enum class BuffTag(val label: String) {
    BUFF("增益"),
    DEBUFF("减益"),
    CONTROL("控制"),
    DOT("持续伤害"),
    HOT("持续恢复"),
    PERSISTENT("持续"),
    ENVIRONMENTAL("环境"),
    PURGEABLE("可驱散"),
    UNPURGEABLE("不可驱散");

    companion object {
        /**
         * Any unmatched label yields BUFF, the first entry, never null or an exception.
         */
        fun fromLabel(label: String): BuffTag =
            entries.find { it.label == label } ?: entries.first()
    }
}
