/*
 * Passes the raw age text straight to the view model's updateAge, with no parsing here.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.viewmodel.GMViewModel

private class UpdateAge(private val viewModel: GMViewModel) : (String) -> Unit {
    override fun invoke(value: String) { viewModel.updateAge(value) }
}
