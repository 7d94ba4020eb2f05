/*
 * Passes the raw item name text straight to the view model's setItemName, with no changes made
 * here.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.viewmodel.GMViewModel

private class UpdateItemName(private val viewModel: GMViewModel) : (String) -> Unit {
    override fun invoke(value: String) { viewModel.setItemName(value) }
}
