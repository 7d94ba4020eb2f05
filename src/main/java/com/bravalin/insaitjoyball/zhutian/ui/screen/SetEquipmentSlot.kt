/*
 * Forwards each EquipmentSlot it receives, unchanged, to setEquipmentSlot, acting as an
 * (EquipmentSlot) -> Unit callback bound to one view model.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.viewmodel.GMViewModel

private class SetEquipmentSlot(private val viewModel: GMViewModel) : (EquipmentSlot) -> Unit {
    override fun invoke(value: EquipmentSlot) { viewModel.setEquipmentSlot(value) }
}
