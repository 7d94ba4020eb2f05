package com.bravalin.insaitjoyball.zhutian.engine.battle

/**
 * 宗门战行动
 */
data class SectBattleAction(
    val skill: SectBattleSkill?,
    val target: SectBattleUnit?
)
