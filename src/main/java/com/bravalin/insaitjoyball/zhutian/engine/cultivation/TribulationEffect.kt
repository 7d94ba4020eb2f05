/*
 * Lists the special effects a tribulation can carry; TribulationConfig.specialEffects holds a list
 * of them, empty by default, and each entry pairs display text with an effect-type key and a
 * numeric value.
 */
package com.bravalin.insaitjoyball.zhutian.engine.cultivation

/**
 * 天劫特殊效果枚举
 */
enum class TribulationEffect(
    val label: String,
    val description: String,
    val effectType: String,  // 效果类型
    val value: Double        // 效果数值
) {
    /**
     * Each effectType string is distinct across all eight entries.
     */
    THUNDER_CHAIN(
        label = "雷链连锁",
        description = "雷击可连锁到多个目标",
        effectType = "chain_damage",
        value = 0.3
    ),
    DEMON_WHISPER(
        label = "魔语低吟",
        description = "降低悟性和意志",
        effectType = "debuff_wisdom",
        value = 0.2
    ),
    /**
     * Its value is 1.0, while every other entry uses a fraction from 0.1 to 0.3.
     */
    ELEMENT_SHIFT(
        label = "五行轮转",
        description = "每波切换元素属性",
        effectType = "element_shift",
        value = 1.0
    ),
    LIFE_DRAIN(
        label = "生命汲取",
        description = "天劫汲取你的生命力",
        effectType = "life_drain",
        value = 0.15
    ),
    KARMA_BURN(
        label = "业火焚烧",
        description = "因果业力化为火焰",
        effectType = "dot_damage",
        value = 0.1
    ),
    CHAOS_DISTORT(
        label = "混沌扭曲",
        description = "空间扭曲影响命中",
        effectType = "accuracy_reduction",
        value = 0.25
    ),
    SOUL_TEST(
        label = "灵魂试炼",
        description = "直接攻击灵魂",
        effectType = "soul_damage",
        value = 0.2
    ),
    TIME_PRESS(
        label = "时间压缩",
        description = "每回合时间缩短",
        effectType = "time_pressure",
        value = 0.1
    )
}
