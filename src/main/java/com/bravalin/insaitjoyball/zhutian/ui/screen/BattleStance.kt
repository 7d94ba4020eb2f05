/*
 * Each stance multiplies attack and defense; COUNTER keeps both at 1.0.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

/** 战斗站姿 */
enum class BattleStance(val label: String, val atkMod: Float, val defMod: Float) {
    ATTACK("攻击", 1.3f, 0.7f),
    DEFEND("防御", 0.7f, 1.5f),
    COUNTER("反击", 1.0f, 1.0f)
}
