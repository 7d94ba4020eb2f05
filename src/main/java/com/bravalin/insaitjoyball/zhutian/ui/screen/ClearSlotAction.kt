/*
 * Wraps the clear callback as a no-argument function that passes this slot's position.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

private class ClearSlotAction(
    private val onClearSlot: (Int) -> Unit,
    private val slot: FormationSlot
) : () -> Unit {
    override fun invoke() {
        onClearSlot(slot.position)
    }
}
