/*
 * General crafting screen: pick a kind from CraftType, a slot when that kind is ARTIFACT, an
 * optional prompt and a set of inventory items, then call CraftViewModel.craft; two buttons lead
 * to the dedicated furnace routes. Choices are local remembered state, while materials, the busy
 * flag, the error and the last result come from the view model's LiveData. loadCraftingState runs
 * once on entry, and the result card lists the crafted item's cost, score and each affix with its
 * descriptions.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkInput
import com.bravalin.insaitjoyball.zhutian.ui.navigation.Routes
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.CraftType
import com.bravalin.insaitjoyball.zhutian.viewmodel.CraftViewModel

/**
 * 炼制总坊：选类别（法器/丹药）、部位与灵材后开炉，词条随机；并通往炼器炉与炼丹炉。
 */
@Composable
fun CraftScreen(
    navController: NavController,
    viewModel: CraftViewModel = viewModel()
) {
    // Delegated observations: any LiveData update recomposes the screen with the new value.
    val materials by viewModel.materials.observeAsState(emptyList())
    val result by viewModel.craftResult.observeAsState()
    val isCrafting by viewModel.isCrafting.observeAsState(false)
    val error by viewModel.error.observeAsState()

    // Plain remember: type, slot, prompt and selection reset when the screen leaves composition,
    // e.g. after navigating away and back.
    var craftType by remember { mutableStateOf(CraftType.ARTIFACT) }
    var slot by remember { mutableStateOf(EquipmentSlot.WEAPON) }
    var prompt by remember { mutableStateOf("") }
    // A set of ids, so the same item cannot be selected twice and selection order is not kept.
    var selectedIds by remember { mutableStateOf(emptySet<String>()) }

    // Runs once on first composition because the key never changes.
    LaunchedEffect(Unit) { viewModel.loadCraftingState() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Both buttons only navigate; they pass none of the current choices.
            InkButton(
                text = "炼器炉",
                onClick = { navController.navigate(Routes.CRAFT_REFINE) },
                modifier = Modifier.weight(1f),
                variant = InkButtonVariant.SECONDARY
            )
            InkButton(
                text = "炼丹炉",
                onClick = { navController.navigate(Routes.CRAFT_ALCHEMY) },
                modifier = Modifier.weight(1f),
                variant = InkButtonVariant.SECONDARY
            )
        }

        InkCard {
            Text("炼制", color = InkColors.ink, style = InkTypography.titleSmall)
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // One button per CraftType entry, so a new entry gets a button automatically; the
                // chosen one is PRIMARY.
                CraftType.entries.forEach { type ->
                    InkButton(
                        text = "${type.label}${type.defaultSuffix}",
                        onClick = { craftType = type },
                        modifier = Modifier.weight(1f),
                        variant = if (craftType == type) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST
                    )
                }
            }
            // 部位只对法器有意义
            if (craftType == CraftType.ARTIFACT) {
                Spacer(Modifier.height(6.dp))
                // Hiding this row does not reset slot: after switching away from ARTIFACT, the
                // last chosen slot is still passed to craft.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    EquipmentSlot.entries.forEach { s ->
                        InkButton(
                            text = s.label,
                            onClick = { slot = s },
                            modifier = Modifier.weight(1f),
                            variant = if (slot == s) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST,
                            compact = true
                        )
                    }
                }
            }
            Spacer(Modifier.height(6.dp))
            InkInput(value = prompt, onValueChange = { prompt = it }, label = "炼制提示")
        }

        InkCard {
            // The count is the number of distinct ids selected, not total quantity.
            Text("灵材（${selectedIds.size}）", color = InkColors.ink, style = InkTypography.titleSmall)
            Spacer(Modifier.height(6.dp))
            // The empty hint sits above the loop, which then draws nothing.
            if (materials.isEmpty()) {
                Text("背包暂无灵材", style = InkTypography.bodySmall, color = InkColors.inkFaint)
            }
            materials.forEach { item ->
                val chosen = item.id in selectedIds
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "${item.name} ×${item.quantity}",
                        style = InkTypography.bodyMedium,
                        color = if (chosen) InkColors.jade else InkColors.inkLight,
                        modifier = Modifier.weight(1f)
                    )
                    // Toggling builds a new set rather than mutating it, so assigning it changes
                    // the state and triggers recomposition.
                    InkButton(
                        text = if (chosen) "移出" else "选入",
                        onClick = { selectedIds = if (chosen) selectedIds - item.id else selectedIds + item.id },
                        modifier = Modifier.width(72.dp),
                        variant = InkButtonVariant.GHOST,
                        compact = true
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            // The selection clears right after craft is called, before any result arrives; type,
            // slot and prompt are kept for the next run. Disabled with no items or while crafting.
            InkButton(
                text = if (isCrafting) "炼制中..." else "开炉${craftType.label}${craftType.defaultSuffix}",
                onClick = {
                    viewModel.craft(craftType, slot, prompt, selectedIds)
                    selectedIds = emptySet()
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = selectedIds.isNotEmpty() && !isCrafting
            )
        }

        // The error card and result card are independent, so both show at once if the view model
        // sets both.
        error?.let { msg ->
            InkCard { Text(msg, style = InkTypography.bodyMedium, color = InkColors.cinnabar) }
        }

        // Shows the most recent craftResult for as long as the view model holds it.
        result?.let { r ->
            InkCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("炼成！${r.itemName}", color = InkColors.gold, style = InkTypography.titleMedium)
                    Spacer(Modifier.width(8.dp))
                    InkBadge(r.quality.label, r.quality)
                }
                Spacer(Modifier.height(8.dp))
                InkDivider()
                Spacer(Modifier.height(8.dp))
                Text("灵石消耗：${r.cost}", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                // Shown only when the result names a consumed material.
                r.consumedMaterial?.let { Text("消耗灵材：$it", color = InkColors.inkLight, style = InkTypography.bodyMedium) }
                Text("评分：${r.totalScore}", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                // Descriptions pair with names by index; getOrNull plus orEmpty means a name with
                // no matching entry shows just its bullet, e.g. 3 names and 2 description lists
                // leave the third bare.
                r.affixNames.forEachIndexed { index, name ->
                    Spacer(Modifier.height(4.dp))
                    Text("• $name", color = InkColors.cinnabar, style = InkTypography.bodyMedium)
                    r.affixDescriptions.getOrNull(index).orEmpty().forEach { d ->
                        Text("  $d", color = InkColors.jade, style = InkTypography.bodySmall)
                    }
                }
                Spacer(Modifier.height(4.dp))
                Text("已收入储物袋", color = InkColors.inkLight, style = InkTypography.bodySmall)
            }
        }
    }
}
