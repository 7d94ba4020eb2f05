package com.bravalin.insaitjoyball.zhutian.engine.creation

/** 创造道具消耗：灵石 + 悟性 */
data class CreationCost(val spiritStones: Int, val comprehension: Int)
