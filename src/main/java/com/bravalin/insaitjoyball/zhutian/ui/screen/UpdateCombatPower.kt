/*
 * Passes the raw combat power text straight to the view model's updateCombatPower, with no parsing
 * here.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.viewmodel.GMViewModel

private class UpdateCombatPower(private val viewModel: GMViewModel) : (String) -> Unit {
    override fun invoke(value: String) { viewModel.updateCombatPower(value) }
}
