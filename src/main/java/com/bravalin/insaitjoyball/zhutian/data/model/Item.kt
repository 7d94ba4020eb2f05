package com.bravalin.insaitjoyball.zhutian.data.model

import java.util.UUID

/**
 * Without an explicit id each construction gets a random UUID, so equality differs even for
 * identical fields; copy() keeps the id.
 */
data class Item(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val type: ItemType,
    val quantity: Int = 1,
    val quality: Quality = Quality.COMMON,
    val description: String? = null,

    // Equipment fields
    val slot: EquipmentSlot? = null,
    val element: ElementType? = null,

    // Consumable fields
    val consumableType: ConsumableType? = null,

    // Material fields
    val materialType: MaterialType? = null,

    // Effects
    val effects: List<EffectConfig> = emptyList(),

    // Pre-converted complex objects
    val skillData: Skill? = null,
    val techniqueData: Technique? = null
) {
    /** Computed: labels from effects for display */
    val affixes: List<String> get() = effects.map { it.type.label }
}
