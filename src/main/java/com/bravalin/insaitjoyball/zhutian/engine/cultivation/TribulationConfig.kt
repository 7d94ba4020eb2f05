package com.bravalin.insaitjoyball.zhutian.engine.cultivation

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * 天劫配置
 */
data class TribulationConfig(
    val realm: RealmType,
    val waves: Int,          // 雷劫波数
    val damagePerWave: Int,  // 每波伤害
    val hpMultiplier: Double,// 天劫HP倍率
    val speed: Int,          // 天劫速度
    val willpower: Int,      // 天劫意志力
    val tribulationType: TribulationType = TribulationType.HEAVENLY_THUNDER,  // 劫类型
    val specialEffects: List<TribulationEffect> = emptyList()  // 特殊效果
)
