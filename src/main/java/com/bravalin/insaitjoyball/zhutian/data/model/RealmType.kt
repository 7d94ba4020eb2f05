/*
 * Realms with display labels and an order from 0 to 8, usable for ranking.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

enum class RealmType(val label: String, val order: Int) {
    LIAN_QI("炼气", 0),
    ZHU_JI("筑基", 1),
    JIN_DAN("金丹", 2),
    YUAN_YING("元婴", 3),
    HUA_SHEN("化神", 4),
    LIAN_XU("炼虚", 5),
    HE_TI("合体", 6),
    DA_CHENG("大乘", 7),
    DU_JIE("渡劫", 8);

    companion object {
        /**
         * A label matching no entry returns LIAN_QI instead of null.
         */
        fun fromLabel(label: String) = entries.firstOrNull { it.label == label } ?: entries.first()
    }
}
