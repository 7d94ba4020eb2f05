package com.bravalin.insaitjoyball.zhutian.ui.screen

/** 灵兽装备 */
data class BeastEquipment(
    val slot: BeastEquipmentSlot,
    val name: String,
    val hpBonus: Int = 0,
    val attackBonus: Int = 0,
    val defenseBonus: Int = 0,
    val speedBonus: Int = 0,
)
