package com.bravalin.insaitjoyball.zhutian.engine.battle

/**
 * 动作后事件（可复用框架）
 */
class ActionPostEvent(val caster: Unit) : GameEvent(type = "action_post")
