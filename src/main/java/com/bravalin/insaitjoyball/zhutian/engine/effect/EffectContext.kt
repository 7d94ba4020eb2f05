package com.bravalin.insaitjoyball.zhutian.engine.effect

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.engine.battle.CombatContext
import com.bravalin.insaitjoyball.zhutian.engine.battle.DamageSystem
import com.bravalin.insaitjoyball.zhutian.engine.battle.EventBus
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit

/**
 * 效果执行上下文
 * 
 * 包含效果执行所需的所有信息
 */
class EffectContext(
    val caster: Unit,                    // 施法者
    val target: Unit,                    // 目标单位
    val effectConfig: EffectConfig,      // 效果配置
    val combatContext: CombatContext? = null,  // 战斗上下文
    val eventBus: EventBus? = null,      // 事件总线
    val damageSystem: DamageSystem = DamageSystem(),
    val baseDamage: Int = 0,             // 基础伤害/治疗值
    val element: String = "none",        // 元素类型
    val isCritical: Boolean = false,     // 是否暴击
    
    // 本次效果计算后的伤害/治疗（供触发效果使用）
    val rawDamage: Int = 0,              // 原始伤害（技能威力计算）
    val actualDamage: Int = 0            // 实际伤害（防御计算后）
) {
    // 额外数据（可在效果链之间传递）
    val extraData: MutableMap<String, Any> = mutableMapOf()
}
