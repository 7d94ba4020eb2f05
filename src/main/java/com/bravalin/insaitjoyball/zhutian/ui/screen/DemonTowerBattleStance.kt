/*
 * Each stance carries attack and defense multipliers; only COUNTER keeps both at 1.0.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

/** 战斗姿态 — Battle stances */
enum class DemonTowerBattleStance(val label: String, val atkMod: Float, val defMod: Float) {
    ATTACK("猛攻", 1.3f, 0.7f),
    DEFEND("坚守", 0.7f, 1.5f),
    COUNTER("反击", 1.0f, 1.0f)
}
