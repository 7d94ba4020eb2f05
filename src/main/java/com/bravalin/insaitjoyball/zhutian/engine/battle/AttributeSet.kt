/*
 * Keeps a mutable map from AttributeType to Double that battle code reads, overwrites and adjusts;
 * for example, ActiveSkill reads VITALITY for heals. A set is built either empty or filled from an
 * Attributes snapshot. toAttributes turns it back into an Attributes, truncating the seven integer
 * fields (12.9 becomes 12) while the five rate fields keep their fractions.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

/**
 * 属性集合
 *
 * 属性类型到数值的映射表。
 */
class AttributeSet private constructor(
    private val values: MutableMap<AttributeType, Double>
) {
    /**
     * An empty set reads every attribute as 0.0 through getValue until a value is set or added.
     */
    constructor() : this(mutableMapOf())

    /**
     * All twelve types are filled, HP and MANA from hp and mp.
     */
    constructor(baseAttrs: Attributes) : this(mutableMapOf(
        AttributeType.VITALITY to baseAttrs.vitality.toDouble(),
        AttributeType.SPIRIT to baseAttrs.spirit.toDouble(),
        AttributeType.WISDOM to baseAttrs.wisdom.toDouble(),
        AttributeType.SPEED to baseAttrs.speed.toDouble(),
        AttributeType.WILLPOWER to baseAttrs.willpower.toDouble(),
        AttributeType.HP to baseAttrs.hp.toDouble(),
        AttributeType.MANA to baseAttrs.mp.toDouble(),
        AttributeType.CRIT_RATE to baseAttrs.critRate.toDouble(),
        AttributeType.CRIT_DAMAGE to baseAttrs.critDamage.toDouble(),
        AttributeType.DAMAGE_REDUCTION to baseAttrs.damageReduction.toDouble(),
        AttributeType.HIT_RATE to baseAttrs.hitRate.toDouble(),
        AttributeType.DODGE_RATE to baseAttrs.dodgeRate.toDouble()
    ))

    /** 获取属性值，未设置时为 0 */
    fun getValue(type: AttributeType): Double = values[type] ?: 0.0

    /** 设置属性值 */
    fun setValue(type: AttributeType, value: Double) {
        // This overwrites any earlier value, including values filled in from Attributes.
        values[type] = value
    }

    /** 增加属性值 */
    fun addValue(type: AttributeType, delta: Double) {
        // A missing entry counts as 0, so on an empty set addValue(SPEED, 5.0) then
        // addValue(SPEED, -2.0) leaves SPEED at 3.0. The result is not clamped, so negative totals
        // are kept.
        values[type] = (values[type] ?: 0.0) + delta
    }

    /** 转换回 [Attributes] */
    fun toAttributes(): Attributes = Attributes(
        vitality = getValue(AttributeType.VITALITY).toInt(),
        spirit = getValue(AttributeType.SPIRIT).toInt(),
        wisdom = getValue(AttributeType.WISDOM).toInt(),
        speed = getValue(AttributeType.SPEED).toInt(),
        willpower = getValue(AttributeType.WILLPOWER).toInt(),
        hp = getValue(AttributeType.HP).toInt(),
        mp = getValue(AttributeType.MANA).toInt(),
        critRate = getValue(AttributeType.CRIT_RATE),
        critDamage = getValue(AttributeType.CRIT_DAMAGE),
        damageReduction = getValue(AttributeType.DAMAGE_REDUCTION),
        hitRate = getValue(AttributeType.HIT_RATE),
        dodgeRate = getValue(AttributeType.DODGE_RATE)
    )
}
