/*
 * Draws a scrollable GM test screen from two LiveData streams of GMViewModel: the editor state and
 * a short-lived message. Each input and selector shows one field of GMEditorState and sends
 * changes back through the matching view-model setter, so the screen holds no edit state of its
 * own. One card hands its content to GMScreenColumnContent. The item card has the user pick a
 * name, quantity, description, type, quality and a type-specific subtype, then add the item to the
 * bag. TwoInputs and EnumSelector are package-internal layout helpers.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkInput
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.GMEditorState
import com.bravalin.insaitjoyball.zhutian.viewmodel.GMViewModel
import kotlinx.coroutines.delay

@Composable
fun GMScreen(
    navController: NavController,
    viewModel: GMViewModel = viewModel()
) {
    val editorState by viewModel.state.observeAsState()
    val message by viewModel.message.observeAsState()
    // observeAsState yields null until the state LiveData first emits, so the screen returns early
    // and draws nothing until then.
    val editor = editorState ?: return

    // Keyed on message, so each new message restarts the 2.5-second timer and cancels any earlier
    // one. When the timer ends, the view model clears the message and its card disappears. When
    // message turns null, the restarted effect does nothing.
    LaunchedEffect(message) {
        if (message != null) {
            delay(2500)
            viewModel.clearMessage()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("GM测试台", style = InkTypography.titleLarge, color = InkColors.ink)

        message?.let { text ->
            InkCard {
                // Text containing "已" or "写入" is shown in jade and any other message in cinnabar.
                Text(
                    text,
                    style = InkTypography.bodyMedium,
                    color = if (text.contains("已") || text.contains("写入")) InkColors.jade else InkColors.cinnabar
                )
            }
        }

        InkCard {
            // Builds a GMScreenColumnContent from the current state and view model, then calls its
            // Content() with that object as receiver.
            with(GMScreenColumnContent(editor, viewModel)) { Content() }
        }

        InkCard {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("添加任意物品", style = InkTypography.titleMedium, color = InkColors.ink)
                InkInput(editor.itemName, { viewModel.setItemName(it) }, "物品名称")
                // Quantity is passed around as a String, so this screen does not parse or
                // range-check it.
                TwoInputs(
                    label1 = "数量",
                    value1 = editor.itemQuantity,
                    onChange1 = { viewModel.setItemQuantity(it) },
                    label2 = "说明",
                    value2 = editor.itemDescription,
                    onChange2 = { viewModel.setItemDescription(it) }
                )

                EnumSelector(
                    label = "物品类型",
                    value = editor.itemType,
                    list = ItemType.entries,
                    labelOf = { itemTypeLabel(it) },
                    onSelect = viewModel::setItemType
                )
                EnumSelector(
                    label = "品质",
                    value = editor.itemQuality,
                    list = Quality.entries,
                    labelOf = { it.label },
                    onSelect = viewModel::setItemQuality
                )

                // Adds one extra selector based on item type. Consumables pick a ConsumableType,
                // materials, skills and techniques share the MaterialType picker, and artifacts
                // pick an EquipmentSlot.
                when (editor.itemType) {
                    ItemType.CONSUMABLE -> EnumSelector(
                        label = "消耗品类型",
                        value = editor.consumableType,
                        list = ConsumableType.entries,
                        labelOf = { it.label },
                        onSelect = viewModel::setConsumableType
                    )
                    ItemType.MATERIAL, ItemType.SKILL, ItemType.TECHNIQUE -> EnumSelector(
                        label = "材料类型",
                        value = editor.materialType,
                        list = MaterialType.entries,
                        labelOf = { it.label },
                        onSelect = viewModel::setMaterialType
                    )
                    ItemType.ARTIFACT -> EnumSelector(
                        label = "装备部位",
                        value = editor.equipmentSlot,
                        list = EquipmentSlot.entries,
                        labelOf = { it.label },
                        onSelect = viewModel::setEquipmentSlot
                    )
                }

                // Takes no arguments, so the added item depends on the editor values that the
                // setters above have already stored in the view model.
                InkButton("加入背包", onClick = { viewModel.addItemToBag() }, variant = InkButtonVariant.SECONDARY)
            }
        }

        // Leaves the screen by popping the navigation back stack.
        InkButton("返回", variant = InkButtonVariant.GHOST, onClick = { navController.popBackStack() })
    }
}

/**
 * Both inputs get weight 1f, so each takes half the row width minus the 8 dp gap.
 */
@Composable
internal fun TwoInputs(
    label1: String, value1: String, onChange1: (String) -> Unit,
    label2: String, value2: String, onChange2: (String) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        InkInput(value1, onChange1, label1, modifier = Modifier.weight(1f))
        InkInput(value2, onChange2, label2, modifier = Modifier.weight(1f))
    }
}

/**
 * The header shows "label：current". Every option becomes a button that passes that option to
 * onSelect. The option equal to value (compared with ==) uses the PRIMARY variant and all others
 * use GHOST.
 */
@Composable
internal fun <T> EnumSelector(
    label: String,
    value: T,
    list: List<T>,
    labelOf: (T) -> String,
    onSelect: (T) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("$label：${labelOf(value)}", style = InkTypography.bodyMedium, color = InkColors.inkLight)
        // Options are laid out three per row. Five entries, for example, give a row of 3 and a row
        // of 2.
        list.chunked(3).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                row.forEach { item ->
                    InkButton(
                        text = labelOf(item),
                        onClick = { onSelect(item) },
                        modifier = Modifier.weight(1f),
                        variant = if (item == value) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST
                    )
                }
                // Pad short rows so buttons keep the same width
                repeat(3 - row.size) {
                    // In the five-entry example, the row of 2 gets one empty weighted Column, so
                    // its buttons stay at one third of the width instead of splitting it in half.
                    Column(Modifier.weight(1f)) { }
                }
            }
        }
    }
}

/**
 * The when has no else branch, so adding an ItemType value stops this from compiling until a label
 * is added here.
 */
private fun itemTypeLabel(type: ItemType): String = when (type) {
    ItemType.ARTIFACT -> "法器"
    ItemType.CONSUMABLE -> "消耗品"
    ItemType.MATERIAL -> "材料"
    ItemType.SKILL -> "技能书"
    ItemType.TECHNIQUE -> "功法书"
}
