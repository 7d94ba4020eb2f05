/*
 * Passes the raw quantity text straight to the view model's setItemQuantity, with no parsing done
 * here.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.viewmodel.GMViewModel

private class UpdateItemQuantity(private val viewModel: GMViewModel) : (String) -> Unit {
    override fun invoke(value: String) { viewModel.setItemQuantity(value) }
}
