/*
 * A click callback that makes its captured item the current selection by writing it into the
 * shared MutableState, which notifies the Compose readers of that state.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.MutableState

import com.bravalin.insaitjoyball.zhutian.data.model.Item

internal class InventoryScreenSelectItem(
    private final val item: Item,
    private val selectedItemState: MutableState<Item?>
) : Function0<Unit> {
    public override operator fun invoke() {
        selectedItemState.value = item
    }
}
