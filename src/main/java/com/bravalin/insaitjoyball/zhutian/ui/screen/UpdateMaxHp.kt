/*
 * Passes the raw max HP text straight to the view model's updateMaxHp, with no parsing here.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.viewmodel.GMViewModel

private class UpdateMaxHp(private val viewModel: GMViewModel) : (String) -> Unit {
    override fun invoke(value: String) { viewModel.updateMaxHp(value) }
}
