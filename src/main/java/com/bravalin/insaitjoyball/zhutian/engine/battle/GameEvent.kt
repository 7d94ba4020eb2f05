package com.bravalin.insaitjoyball.zhutian.engine.battle

/**
 * 游戏事件基类
 *
 * 用于事件总线系统
 */
abstract class GameEvent(
    val type: String,
    val timestamp: Long = System.currentTimeMillis()
)
