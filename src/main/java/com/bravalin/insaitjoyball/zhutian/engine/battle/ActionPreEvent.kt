package com.bravalin.insaitjoyball.zhutian.engine.battle

/**
 * 动作前事件（可复用框架）
 */
class ActionPreEvent(val caster: Unit) : GameEvent(type = "action_pre")
