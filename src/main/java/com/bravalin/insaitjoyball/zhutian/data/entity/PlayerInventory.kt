/*
 * Links a cultivator to a held item definition with a quantity and, when equipped, its slot.
 */
package com.bravalin.insaitjoyball.zhutian.data.entity

import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot

data class PlayerInventory(
    val id: String,
    val cultivatorId: String,
    val itemDefId: String,
    val quantity: Int = 1,
    val equippedSlot: EquipmentSlot? = null,
    val updatedAt: Long = System.currentTimeMillis(),
)
