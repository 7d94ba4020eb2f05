/*
 * Draws one item row whose click writes that item into the shared selectedItem state.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.bravalin.insaitjoyball.zhutian.data.model.Item

/**
 * 物品列表中的一行，点击后将该物品设为选中项。
 *
 * @param items 列表中的物品。
 * @param selectedItem 当前选中的物品。
 */
class ItemRowContent(
    private val items: List<Any?>,
    private val selectedItem: MutableState<Item?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Every element must be an Item; any other type throws ClassCastException here.
        val item = items[index] as Item
        // Each row's click lambda captures its own item.
        ItemRow(
            item = item,
            onClick = { selectedItem.value = item },
        )
    }
}
