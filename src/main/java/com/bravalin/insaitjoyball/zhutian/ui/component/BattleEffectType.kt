package com.bravalin.insaitjoyball.zhutian.ui.component

/**
 * 战斗效果类型
 */
enum class BattleEffectType {
    /**
     * A new constant breaks exhaustive when expressions over this type until it is handled.
     */
    CRIT_FLASH,      // 暴击
    DAMAGE_TAKEN,    // 受击
    HEAL_PULSE,      // 回血
}
