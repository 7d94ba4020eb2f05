/*
 * Adapts the view model's saveCharacter call into a no-argument function object returning Unit.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.viewmodel.GMViewModel

private class SaveCharacter(private val viewModel: GMViewModel) : () -> Unit {
    override fun invoke() { viewModel.saveCharacter() }
}
