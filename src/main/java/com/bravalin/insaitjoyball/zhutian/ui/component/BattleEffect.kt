package com.bravalin.insaitjoyball.zhutian.ui.component

/**
 * 战斗效果
 */
data class BattleEffect(
    val id: Long,
    val type: BattleEffectType,
    val timestamp: Long,
)
