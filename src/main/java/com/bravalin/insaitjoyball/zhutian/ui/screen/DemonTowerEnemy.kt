package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/** 塔层敌人 */
data class DemonTowerEnemy(
    val floor: Int,
    val name: String,
    val realm: RealmType,
    val hp: Int,
    val attack: Int,
    val defense: Int,
    val speed: Int,
    val skills: List<String>,
    val element: ElementType,
    val isBoss: Boolean,
    val description: String
)
