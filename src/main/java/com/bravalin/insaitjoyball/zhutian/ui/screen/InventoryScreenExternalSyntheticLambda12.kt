/*
 * A no-argument callback that, when invoked, passes its captured item, view model and three
 * mutable states to confirmItemAction. This lets the action be handed on as a plain () -> Unit.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.MutableState

import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.viewmodel.InventoryViewModel

public class InventoryScreenExternalSyntheticLambda12(
    public final val item: Item,
    public final val model: InventoryViewModel,
    public final val firstState: MutableState<*>,
    public final val secondState: MutableState<*>,
    public final val thirdState: MutableState<*>
) : Function0<Unit> {
    /**
     * The states are star-projected, so their value types are not checked at this call site.
     */
    public override operator fun invoke(): Unit = confirmItemAction(item, model, firstState, secondState, thirdState)
}
