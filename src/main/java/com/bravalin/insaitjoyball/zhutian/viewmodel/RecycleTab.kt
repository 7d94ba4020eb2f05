/*
 * Four recycle filter tabs, with ALL first, each with a Chinese display label.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

enum class RecycleTab(val label: String) {
    ALL("全部"),
    MATERIAL("材料回收"),
    CONSUMABLE("丹符回收"),
    ARTIFACT("法宝回收"),
}
