package com.bravalin.insaitjoyball.zhutian.engine.formation

/** 阵法类型。 */
enum class FormationType { ATTACK, DEFENSE, SUPPORT, TRAP }
