package com.bravalin.insaitjoyball.zhutian.engine.formation

/** 阵法每回合效果结果。 */
data class FormationRoundEffect(val type: String, val value: Double, val formationName: String)
