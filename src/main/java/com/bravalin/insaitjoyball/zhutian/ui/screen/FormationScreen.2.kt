package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation
import com.bravalin.insaitjoyball.zhutian.engine.formation.FormationEngine

private fun readIntState(state: MutableIntState): Int = state.intValue

private fun readFormationState(state: MutableState<Formation>): Formation = state.value

private fun readBoolState(state: MutableState<Boolean>): Boolean = state.value

private fun setBoolState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Setup cost of the formation for the currently selected realm.
private fun getActualSetupCost(state: State<RealmType>, formation: Formation): Int {
    return FormationEngine.calculateSetupCost(formation, readRealmType(state))
}

/**
 * The index comes before the state here, which is the reverse of setIntState's order.
 */
private fun selectIndex(formationIndex: Int, state: MutableIntState) {
    setIntState(state, formationIndex)
}

private fun initSlotsAndOpen(
    formation: Formation,
    viewModel: FormationViewModel,
    state: MutableState<Boolean>
) {
    // The slots are initialised first. The state only becomes true after that call returns.
    viewModel.initFormationSlots(formation.id)
    setBoolState(state, true)
}

private fun upgrade(formation: Formation, viewModel: FormationViewModel) {
    viewModel.upgradeFormation(formation.id)
}

private fun addExp(formation: Formation, viewModel: FormationViewModel) {
    // Each call adds a fixed 50 experience points to this formation. The amount does not depend on
    // the formation or the realm.
    viewModel.addFormationExp(formation.id, 50)
}

private fun placeItem(
    formation: Formation,
    viewModel: FormationViewModel,
    index: Int,
    name: String,
    type: String
) {
    // Slots are addressed by the formation's id plus the slot index.
    viewModel.placeSlotItem(formation.id, index, name, type)
}

private fun clearSlot(formation: Formation, viewModel: FormationViewModel, slotIndex: Int) {
    viewModel.clearSlot(formation.id, slotIndex)
}
