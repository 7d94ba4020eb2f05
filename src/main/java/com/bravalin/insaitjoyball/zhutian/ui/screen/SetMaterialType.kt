/*
 * Forwards each MaterialType it receives, unchanged, to setMaterialType, acting as a
 * (MaterialType) -> Unit callback bound to one view model.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.viewmodel.GMViewModel

private class SetMaterialType(private val viewModel: GMViewModel) : (MaterialType) -> Unit {
    override fun invoke(value: MaterialType) { viewModel.setMaterialType(value) }
}
