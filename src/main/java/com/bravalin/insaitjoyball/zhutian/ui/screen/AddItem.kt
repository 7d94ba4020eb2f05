/*
 * Wraps the view model's addItemToBag call as a no-argument function object.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.viewmodel.GMViewModel

private class AddItem(private val viewModel: GMViewModel) : () -> Unit {
    override fun invoke() { viewModel.addItemToBag() }
}
