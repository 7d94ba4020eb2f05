/*
 * Passes the raw lifespan text straight to the view model's updateLifespan, with no parsing done
 * here.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.viewmodel.GMViewModel

private class UpdateLifespan(private val viewModel: GMViewModel) : (String) -> Unit {
    override fun invoke(value: String) { viewModel.updateLifespan(value) }
}
