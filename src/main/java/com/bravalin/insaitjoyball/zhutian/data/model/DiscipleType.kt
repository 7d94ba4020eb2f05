/*
 * Fixed set of six disciple categories, each carrying a display label.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

enum class DiscipleType(val label: String) {
    SWORD("剑修"),
    ALCHEMY("药师"),
    ARTIFACT("炼器师"),
    FORMATION("阵师"),
    MERCHANT("商修"),
    OUTER("外门弟子")
}
