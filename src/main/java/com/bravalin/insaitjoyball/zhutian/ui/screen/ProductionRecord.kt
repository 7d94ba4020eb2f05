package com.bravalin.insaitjoyball.zhutian.ui.screen

/** 产出记录：记录某一时刻的产出结果 */
data class ProductionRecord(
    val timestamp: Long,
    val productions: Map<String, Int>  // 各产出项的数量
)
