/*
 * Holds one spirit beast's profile as an immutable data class: species, element, realm and stage,
 * base combat stats, skills as strings, loyalty, experience, capture state and capture difficulty.
 * Any change needs copy().
 */
package com.bravalin.insaitjoyball.zhutian.engine.beast

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

data class SpiritBeast(
    val id: String,
    val name: String,
    val species: SpiritBeastSpecies,
    val element: ElementType,
    val realm: RealmType,
    val realmStage: RealmStage,

    // 基础属性
    val hp: Int,
    val attack: Int,
    val defense: Int,
    val speed: Int,

    // 技能
    val skills: List<String>,

    // 忠诚度
    val loyalty: Int,

    // 修炼进度
    val experience: Int,

    // 是否已捕获
    val isCaptured: Boolean,

    // 专属捕获难度
    val captureDifficulty: Int
)
