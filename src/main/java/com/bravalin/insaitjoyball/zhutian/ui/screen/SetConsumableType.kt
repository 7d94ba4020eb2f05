/*
 * Forwards each ConsumableType it receives, unchanged, to setConsumableType, acting as a
 * (ConsumableType) -> Unit callback bound to one view model.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.viewmodel.GMViewModel

private class SetConsumableType(private val viewModel: GMViewModel) : (ConsumableType) -> Unit {
    override fun invoke(value: ConsumableType) { viewModel.setConsumableType(value) }
}
