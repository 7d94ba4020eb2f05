/*
 * Crafting furnace screen with two routes: forging a discovered recipe from materials picked per
 * recipe, and an open forge that takes any chosen inventory items. State lives in
 * CraftRefineViewModel and arrives as LiveData observed here; recipe content, result content and
 * the toast helper receive that state along with the view model. A recipe card's refine button
 * only stores the recipe in pendingRecipe, and the confirmation dialog at the end calls
 * craftRecipeWithSelected, so a recipe needs a second tap before it is forged. RecipeRefineCard
 * renders one recipe's material steppers and gates its refine button on materials, spirit stones
 * and an in-progress craft.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.ui.Alignment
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.CraftRefineViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 炼器炉：按已发现的器方选入灵材炼制法宝，或自选灵材开炉（词条随机）。
 */
@Composable
fun CraftRefineScreen(
    navController: NavController,
    viewModel: CraftRefineViewModel = viewModel()
) {
    // Used only by the result card below.
    val adState = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Several observations are kept as State objects rather than delegated values because the
    // State objects themselves are passed to CraftRefineContent.
    val availableMaterials = viewModel.availableMaterials.observeAsState(emptyList())
    val selectedMaterials by viewModel.selectedMaterials.observeAsState(emptyList())
    val isRefining = viewModel.isRefining.observeAsState(false)
    val progress by viewModel.craftProgress.observeAsState(0f)
    val result by viewModel.refineResult.observeAsState()
    val message by viewModel.message.observeAsState()
    val spiritStones = viewModel.spiritStones.observeAsState(0L)
    val recipes = viewModel.recipes.observeAsState(emptyList())
    val recipeSelected = viewModel.recipeSelectedMaterials.observeAsState(emptyMap())
    val recipeToast by viewModel.recipeDiscoveryMessage.observeAsState()
    // Hoisted here and passed down, so the quality filter persists for as long as this screen
    // stays composed.
    val qualityFilter = remember { mutableStateOf<Quality?>(null) }
    // Set by a card's refine button; the dialog's confirm starts the craft.
    val pendingRecipe = remember { mutableStateOf<SinglePlayerContentCatalog.ArtifactSpec?>(null) }

    // Keyed on Unit, so materials load once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadMaterials() }

    // Keyed on the message: a new message cancels the pending wait and restarts the 2.5 s timer,
    // so each message is shown for the full delay before clearMessage runs.
    LaunchedEffect(message) {
        if (message != null) {
            delay(2500L)
            viewModel.clearMessage()
        }
    }

    // The toast runs in the screen's remembered scope rather than this effect's scope, because
    // nulling recipeDiscoveryMessage changes the key, restarts this effect and would cancel a
    // child coroutine mid-toast.
    LaunchedEffect(recipeToast) {
        recipeToast?.let { msg ->
            scope.launch { showRecipeDiscoveryToast(toastState, scope, msg) }
            // Resetting to null consumes the message, so the same text posted later is again a
            // change of value and shows again.
            viewModel.recipeDiscoveryMessage.value = null
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text("灵石：${spiritStones.value}", style = InkTypography.bodyMedium, color = InkColors.gold)
            // Shows the size of the material list, not summed quantities: two entries with
            // quantities 5 and 3 display as 2.
            Text("背包灵材：${availableMaterials.value.size}种", style = InkTypography.bodyMedium, color = InkColors.inkLight)
        }

        InkCard {
            CraftRefineContent(
                navController = navController,
                recipes = recipes,
                qualityFilter = qualityFilter,
                viewModel = viewModel,
                availableMaterials = availableMaterials,
                recipeSelectedMaterials = recipeSelected,
                isRefining = isRefining,
                spiritStones = spiritStones,
                pendingRecipe = pendingRecipe
            )
        }

        // 自选灵材炼器：词条由炼制引擎随机生成
        InkCard {
            Text("自选灵材", color = InkColors.ink, style = InkTypography.titleSmall)
            Spacer(Modifier.height(6.dp))
            // Selection is matched by item id, so two entries with the same name are chosen
            // separately.
            availableMaterials.value.forEach { item ->
                val chosen = selectedMaterials.any { it.id == item.id }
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
                    InkButton(
                        text = if (chosen) "移出" else "选入",
                        onClick = { if (chosen) viewModel.removeMaterial(item) else viewModel.selectMaterial(item) },
                        modifier = Modifier.width(72.dp),
                        variant = InkButtonVariant.GHOST,
                        compact = true
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            // estimateCost is called during composition, so it is evaluated again each time this
            // card recomposes.
            Text("灵石消耗：${viewModel.estimateCost()}", style = InkTypography.bodySmall, color = InkColors.cinnabar)
            Spacer(Modifier.height(6.dp))
            // Disabled with no selection or while a craft runs, which keeps a second refine from
            // starting through this button mid-craft.
            InkButton(
                text = if (isRefining.value) "炼制中..." else "开炉炼器",
                onClick = { viewModel.refine() },
                modifier = Modifier.fillMaxWidth(),
                enabled = selectedMaterials.isNotEmpty() && !isRefining.value
            )
        }

        if (isRefining.value) {
            InkCard {
                Text("炼器中...", style = InkTypography.bodyMedium, color = InkColors.gold)
                Spacer(Modifier.height(8.dp))
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
                    color = InkColors.azure,
                    trackColor = InkColors.paperDark
                )
                Spacer(Modifier.height(4.dp))
                // toInt truncates: progress 0.379 reads 37% and 0.999 reads 99%, so 100% appears
                // only at exactly 1.0.
                Text("${(progress * 100).toInt()}%", style = InkTypography.bodySmall, color = InkColors.inkLight)
            }
        }

        // A message containing either keyword is drawn in jade; every other message is drawn in
        // cinnabar.
        message?.let { msg ->
            InkCard {
                Text(
                    msg,
                    style = InkTypography.bodyMedium,
                    color = if (msg.contains("暴击") || msg.contains("仙缘")) InkColors.jade else InkColors.cinnabar
                )
            }
        }

        // The inner let is needed because result is a delegated property and cannot be smart-cast,
        // and while the exit animation runs it is already null, so the card then renders nothing.
        AnimatedVisibility(visible = result != null, enter = fadeIn()) {
            result?.let { r ->
                InkCard {
                    RefineResultContent(r, context, toastState, scope, viewModel, adState)
                }
            }
        }
    }

    // Drawn outside the scrolling column whenever a recipe card has set pendingRecipe; its
    // material list comes from the per-recipe selection map keyed by spec.id, or is empty if that
    // recipe has no entry.
    pendingRecipe.value?.let { spec ->
        val sel = recipeSelected.value[spec.id] ?: emptyMap()
        // Confirm clears pendingRecipe first so the dialog closes, then forges; dismissing only
        // clears it.
        InkDialog(
            title = "确认炼制·${spec.name}",
            onDismiss = { pendingRecipe.value = null },
            confirmText = "开炉炼器",
            onConfirm = {
                pendingRecipe.value = null
                viewModel.craftRecipeWithSelected(spec)
            }
        ) {
            Column {
                Text("消耗材料：", style = InkTypography.bodyMedium, color = InkColors.ink)
                sel.forEach { (name, qty) ->
                    Text("  · $name ×$qty", style = InkTypography.bodySmall, color = InkColors.inkLight)
                }
                Spacer(Modifier.height(8.dp))
                // The cost is looked up from the recipe's quality alone, not from the materials
                // chosen.
                Text("灵石消耗：${viewModel.recipeCost(spec.quality)}", style = InkTypography.bodyMedium, color = InkColors.cinnabar)
            }
        }
    }

    InkToastHost(toastState)
}

// ======================== 器方选材卡片 ========================

@Composable
internal fun RecipeRefineCard(
    recipe: SinglePlayerContentCatalog.ArtifactSpec,
    availableMaterials: List<Item>,
    selectedMaterials: Map<String, Int>,
    isRefining: Boolean,
    spiritStones: Long,
    refineCost: Int,
    onAddMaterial: (String) -> Unit,
    onRemoveMaterial: (String) -> Unit,
    onRefine: () -> Unit
) {
    // True only when every material named by the recipe has a count above zero; a recipe listing
    // no materials counts as fully selected.
    val allSelected = recipe.materials.all { (selectedMaterials[it] ?: 0) > 0 }
    val canRefine = allSelected && spiritStones >= refineCost && !isRefining

    Column(modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(recipe.name, style = InkTypography.bodyMedium, color = InkColors.ink)
            Spacer(Modifier.width(6.dp))
            InkBadge(recipe.quality.label, recipe.quality)
            Spacer(Modifier.weight(1f))
            // The cost turns cinnabar when spirit stones fall short, e.g. 80 stones against a cost
            // of 100.
            Text(
                "${refineCost}灵石",
                style = InkTypography.bodySmall,
                color = if (spiritStones >= refineCost) InkColors.gold else InkColors.cinnabar
            )
        }
        Text("${recipe.slot}：${recipe.effect}", style = InkTypography.bodySmall, color = InkColors.inkLight)
        Spacer(Modifier.height(6.dp))

        recipe.materials.forEach { materialName ->
            val available = availableMaterials.filter { it.name == materialName }.sumOf { it.quantity }
            val sel = selectedMaterials[materialName] ?: 0
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        materialName,
                        style = InkTypography.bodyMedium,
                        color = when {
                            // Selected takes priority over in stock, which takes priority over
                            // none: jade, then ink, then faint.
                            sel > 0 -> InkColors.jade
                            available > 0 -> InkColors.ink
                            else -> InkColors.inkFaint
                        }
                    )
                    Text(
                        if (available > 0) "背包 ×$available" else "背包无存货",
                        style = InkTypography.bodySmall,
                        color = if (available > 0) InkColors.inkLight else InkColors.cinnabar
                    )
                }
                // Minus is disabled at zero, so this button never drives the count below zero.
                InkButton(
                    text = "−",
                    onClick = { onRemoveMaterial(materialName) },
                    modifier = Modifier.width(40.dp),
                    variant = InkButtonVariant.GHOST,
                    enabled = sel > 0
                )
                Text(
                    sel.toString(),
                    modifier = Modifier.width(32.dp),
                    style = InkTypography.bodyMedium,
                    textAlign = TextAlign.Center,
                    color = if (sel > 0) InkColors.jade else InkColors.inkFaint
                )
                // Plus stops at the summed stock: with 5 available and 5 selected it is disabled,
                // and with nothing in stock it never enables.
                InkButton(
                    text = "+",
                    onClick = { onAddMaterial(materialName) },
                    modifier = Modifier.width(40.dp),
                    variant = InkButtonVariant.GHOST,
                    enabled = available > 0 && sel < available
                )
            }
        }

        Spacer(Modifier.height(6.dp))
        // The label names the first failing check in the order materials, stones, refining; the
        // variant ignores isRefining, so during a craft the button stays PRIMARY but disabled.
        InkButton(
            text = when {
                !allSelected -> "请先选入所有所需材料"
                spiritStones < refineCost -> "灵石不足（需${refineCost}）"
                isRefining -> "炼制中..."
                else -> "开炉炼器"
            },
            onClick = onRefine,
            modifier = Modifier.fillMaxWidth(),
            variant = if (allSelected && spiritStones >= refineCost) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST,
            enabled = canRefine
        )
    }
}
