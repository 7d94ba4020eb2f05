/*
 * Passes the raw HP text straight to the view model's updateHp, with no parsing here.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.viewmodel.GMViewModel

private class UpdateHp(private val viewModel: GMViewModel) : (String) -> Unit {
    override fun invoke(value: String) { viewModel.updateHp(value) }
}
