/*
 * Forwards each ItemType it receives, unchanged, to setItemType, acting as an (ItemType) -> Unit
 * callback for one view model.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.viewmodel.GMViewModel

private class SetItemType(private val viewModel: GMViewModel) : (ItemType) -> Unit {
    override fun invoke(value: ItemType) { viewModel.setItemType(value) }
}
