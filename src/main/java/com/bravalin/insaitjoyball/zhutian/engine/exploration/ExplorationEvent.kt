package com.bravalin.insaitjoyball.zhutian.engine.exploration

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/** 一个探索事件 */
data class ExplorationEvent(
    val id: String,
    val type: ExplorationEventType,
    val name: String,
    val description: String,
    val choices: List<ExplorationChoice>,
    val minRealm: RealmType,
    val difficulty: Int,
)
