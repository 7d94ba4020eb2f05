/*
 * Mutable ids for weapon, armor and accessory slots; null means empty.
 */
package com.bravalin.insaitjoyball.zhutian.data.model

data class EquippedItems(
    var weaponId: String? = null,
    var armorId: String? = null,
    var accessoryId: String? = null
)
