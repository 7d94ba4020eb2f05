package com.bravalin.insaitjoyball.zhutian.engine.destiny

/**
 * 玩家天命状态 (Player Destiny State)
 */
data class PlayerDestiny(
    val destinies: List<String> = emptyList(),   // 当前已获得的天命 ID
    val availableChoices: List<Destiny> = emptyList(),  // 当前可选天命
    val pendingChoice: Boolean = false,           // 是否有待选择的天命
)
