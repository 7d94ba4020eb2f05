/*
 * Groups dotted tag strings by status kind for use in GameplayTagContainer. The dotted prefixes
 * are only part of each string.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

/**
 * Gameplay 标签系统
 *
 * 使用层次化的字符串标签系统进行状态管理和查询。
 */
object GameplayTags {

    // 状态/Debuff 标签
    object STATUS {

        // 控制类
        object CONTROL {
            /**
             * Matching is on whole strings, so a container holding STUNNED does not answer true
             * for status.control.
             */
            const val STUNNED = "status.control.stunned"      // 眩晕
            const val SILENCED = "status.control.silenced"    // 沉默
            const val NO_ACTION = "status.control.no_action" // 禁止操作
            const val NO_SKILL = "status.control.no_skill"    // 禁止使用技能
            const val FROZEN = "status.control.frozen"        // 冰冻
        }

        // 减益状态
        object DEBUFF {
            const val DOT = "status.debuff.dot"               // 持续伤害
            const val VULNERABLE = "status.debuff.vulnerable" // 易伤
        }

        // 增益状态
        object BUFF {
            const val SHIELD = "status.buff.shield"           // 护盾
            const val HOT = "status.buff.hot"                 // 持续恢复
        }
    }
}
