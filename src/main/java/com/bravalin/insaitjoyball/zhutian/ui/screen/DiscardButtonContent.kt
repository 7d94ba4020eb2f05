/*
 * Builds the confirm button of a discard dialog that reads and writes two Compose states shared
 * with its caller, so a click changes the selection and dialog flag the caller observes.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.bravalin.insaitjoyball.zhutian.R
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.viewmodel.InventoryViewModel

/**
 * 丢弃确认按钮：丢弃当前选中的物品，并关闭确认框、清空选中项。
 *
 * @param viewModel 执行丢弃操作的 `InventoryViewModel`。
 * @param selectedItem 当前选中的物品，可为空。
 * @param showDiscardConfirm 丢弃确认框的显示开关。
 */
internal class DiscardButtonContent(
    private val viewModel: InventoryViewModel,
    private val selectedItem: MutableState<Item?>,
    private val showDiscardConfirm: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                val item = selectedItem.value
                if (item != null) {
                    // The item is first read into a local, so clearing selectedItem afterwards
                    // cannot change which item is discarded; with nothing selected, the click does
                    // nothing and the dialog stays shown.
                    viewModel.discardItem(item)
                    showDiscardConfirm.value = false
                    selectedItem.value = null
                }
            },
            content = {
                Text(
                    text = stringResource(id = R.string.discard),
                    color = InkColors.cinnabar,
                )
            }
        )
    }
}
