/*
 * Lists the three beast equipment slots, each carrying a Chinese label string.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

/** 灵兽装备槽位 */
enum class BeastEquipmentSlot(val label: String) {
    ARMOR("护甲"),
    COLLAR("项圈"),
    SPIRIT_STONE("灵石"),
}
