/*
 * Passes the raw description text straight to the view model's setItemDescription, with no changes
 * made here.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.viewmodel.GMViewModel

private class UpdateItemDescription(private val viewModel: GMViewModel) : (String) -> Unit {
    override fun invoke(value: String) { viewModel.setItemDescription(value) }
}
