package com.bravalin.insaitjoyball.zhutian.engine.battle

/** 战斗胜利事件 */
class VictoryEvent(val winnerId: String) : GameEvent("victory")
