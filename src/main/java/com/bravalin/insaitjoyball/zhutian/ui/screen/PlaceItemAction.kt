/*
 * Binds the slot's position, item name and type into a no-argument callback for onPlaceItem.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

private class PlaceItemAction(
    private val onPlaceItem: (Int, String, String) -> Unit,
    private val slot: FormationSlot,
    private val name: String,
    private val type: String
) : () -> Unit {
    override fun invoke() {
        onPlaceItem(slot.position, name, type)
    }
}
