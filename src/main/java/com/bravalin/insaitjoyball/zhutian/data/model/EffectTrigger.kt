/*
 * Moments at which an effect may fire, each with a display label that fromLabel maps back to an
 * entry.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

enum class EffectTrigger(val label: String) {
    ON_STAT_CALC("属性计算"),
    ON_TURN_START("回合开始"),
    ON_TURN_END("回合结束"),
    ON_BATTLE_START("战斗开始"),
    ON_BATTLE_END("战斗结束"),
    ON_CALC_HIT_RATE("计算命中"),
    ON_DODGE("闪避"),
    ON_CRITICAL_HIT("暴击"),
    ON_BEING_HIT("被击中"),
    ON_BEFORE_DAMAGE("伤害前"),
    ON_AFTER_DAMAGE("伤害后"),
    ON_SKILL_HIT("技能命中"),
    ON_KILL("击杀"),
    ON_BREAKTHROUGH("突破"),
    ON_HEAL("治疗"),
    ON_CONSUME("消耗"),
    ON_RETREAT("闭关"),
    ON_BREAKTHROUGH_CHECK("突破检查");

    companion object {
        /**
         * An unmatched label returns ON_STAT_CALC, the first entry, so reordering the entries
         * changes the fallback.
         */
        fun fromLabel(label: String): EffectTrigger =
            entries.firstOrNull { it.label == label } ?: entries.first()
    }
}
