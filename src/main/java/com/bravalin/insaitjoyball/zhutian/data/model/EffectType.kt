/*
 * Kinds of effect an EffectConfig can name, from combat modifiers to consume, retreat and
 * breakthrough bonuses and opening a material pack, each with a display label.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

enum class EffectType(val label: String) {
    STAT_MODIFIER("属性修正"),
    DAMAGE("伤害"),
    HEAL("治疗"),
    ADD_BUFF("添加增益"),
    REMOVE_BUFF("移除增益"),
    DOT_DAMAGE("持续伤害"),
    MODIFY_HIT_RATE("修正命中率"),
    SHIELD("护盾"),
    LIFE_STEAL("生命偷取"),
    REFLECT_DAMAGE("伤害反弹"),
    CRITICAL("暴击"),
    DAMAGE_REDUCTION("伤害减免"),
    NO_OP("无操作"),
    ELEMENT_DAMAGE_BONUS("元素伤害加成"),
    HEAL_AMPLIFY("治疗增幅"),
    MANA_REGEN("法力回复"),
    MANA_DRAIN("法力吸取"),
    DISPEL("驱散"),
    EXECUTE_DAMAGE("斩杀伤害"),
    TRUE_DAMAGE("真实伤害"),
    COUNTER_ATTACK("反击"),
    BONUS_DAMAGE("额外伤害"),
    CONSUME_STAT_MODIFIER("消耗属性修正"),
    CONSUME_ADD_BUFF("消耗添加增益"),
    CONSUME_GAIN_CULTIVATION_EXP("消耗获得修为"),
    CONSUME_GAIN_COMPREHENSION("消耗获得悟性"),
    CONSUME_GAIN_LIFESPAN("消耗获得寿元"),
    RETREAT_CULTIVATION_BONUS("闭关修为加成"),
    RETREAT_COMPREHENSION_BONUS("闭关悟性加成"),
    BREAKTHROUGH_CHANCE_BONUS("突破概率加成"),
    OPEN_MATERIAL_PACK("打开材料包");

    companion object {
        /**
         * Looks up an entry by exact label; an unmatched label yields STAT_MODIFIER rather than
         * null or an error, so a mistyped label in stored data quietly becomes a stat modifier
         * instead of failing.
         */
        fun fromLabel(label: String): EffectType =
            entries.firstOrNull { it.label == label } ?: entries.first()
    }
}
