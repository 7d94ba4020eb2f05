package com.bravalin.insaitjoyball.zhutian.engine.battle

/** 单位死亡事件 */
class UnitDeathEvent(val unit: Unit) : GameEvent("unit_death")
