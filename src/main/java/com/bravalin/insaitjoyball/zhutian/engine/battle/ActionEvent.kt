package com.bravalin.insaitjoyball.zhutian.engine.battle

/**
 * 动作事件（可复用框架）
 */
class ActionEvent(val caster: Unit) : GameEvent(type = "action")
