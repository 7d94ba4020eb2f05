/*
 * Renders the alchemy furnace screen, where the player sees their spirit stones and bag herbs,
 * picks herb counts for each mastered pill recipe, and confirms a craft in a dialog.
 * CraftAlchemyScreen observes the view model's LiveData and holds two pieces of local state: the
 * quality filter and the recipe awaiting confirmation. It passes both down to CraftAlchemyContent,
 * which lists herbs grouped by quality and shows one RecipeAlchemyCard for each filtered recipe.
 * Herb plus and minus taps go straight to the view model. A card's craft tap only sets the pending
 * recipe, and the dialog's confirm button is what starts the craft.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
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
import com.bravalin.insaitjoyball.zhutian.viewmodel.CraftAlchemyViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 炼丹炉：从背包选入灵草，按已掌握的丹方确认后开炉炼丹。
 */
@Composable
fun CraftAlchemyScreen(
    navController: NavController,
    viewModel: CraftAlchemyViewModel = viewModel()
) {
    val adState = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Each observeAsState default covers the time before the LiveData has a value, so lists start
    // empty, stones at 0 and progress at 0f. Result, message and recipeToast have no default and
    // stay null until set.
    val materials by viewModel.availableMaterials.observeAsState(emptyList())
    val isRefining by viewModel.isRefining.observeAsState(false)
    val progress by viewModel.craftProgress.observeAsState(0f)
    val result by viewModel.alchemyResult.observeAsState()
    val message by viewModel.message.observeAsState()
    val spiritStones by viewModel.spiritStones.observeAsState(0L)
    val recipes by viewModel.recipes.observeAsState(emptyList())
    val recipeToast by viewModel.recipeDiscoveryMessage.observeAsState()
    // Selections are kept per recipe as recipe id to herb name to chosen count, so the same herb
    // can hold different counts in different recipes.
    val recipeSelected by viewModel.recipeSelectedMaterials.observeAsState(emptyMap())

    // A null quality means no filter, which matches the 全部 chip.
    var quality by remember { mutableStateOf<Quality?>(null) }
    // This is non-null only while the confirmation dialog is open. A card's craft button sets it,
    // and both dismiss and confirm clear it.
    var pendingAlchemy by remember { mutableStateOf<SinglePlayerContentCatalog.PillSpec?>(null) }

    // Keyed on Unit, so materials load once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadMaterials() }

    // Keyed on the message, so a new message cancels the running delay and starts it again. The
    // clear then comes 2500 ms after the latest message, and a null message does nothing.
    LaunchedEffect(message) {
        if (message != null) {
            delay(2500L)
            viewModel.clearMessage()
        }
    }

    // The toast runs in the screen's own scope rather than in this effect, so resetting the key
    // below does not cancel it. Setting the LiveData back to null reruns this effect with null,
    // which does nothing, and lets the same message fire again later.
    LaunchedEffect(recipeToast) {
        if (recipeToast != null) {
            recipeToast?.let { msg -> scope.launch { showRecipeDiscoveryToast(toastState, scope, msg) } }
            viewModel.recipeDiscoveryMessage.value = null
        }
    }

    // The whole screen scrolls as one column, so the recipe cards and result card can run past the
    // screen height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // 灵石 + 灵材概览
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                "灵石：$spiritStones",
                style = InkTypography.bodyMedium,
                color = InkColors.gold
            )
            Text(
                "背包灵材：${materials.size}种",
                style = InkTypography.bodyMedium,
                color = InkColors.inkLight
            )
        }

        // 灵草库与丹方
        InkCard {
            // The filter and the pending-craft setter are hoisted into this function so the dialog
            // at its end can read the chosen recipe.
            CraftAlchemyContent(
                navController = navController,
                recipes = recipes,
                quality = quality,
                onQualityChange = { quality = it },
                viewModel = viewModel,
                materials = materials,
                recipeSelected = recipeSelected,
                isRefining = isRefining,
                spiritStones = spiritStones,
                onRequestCraft = { pendingAlchemy = it }
            )
        }

        // This card shows only while the view model reports refining. The same flag also disables
        // every card's craft button.
        if (isRefining) {
            InkCard {
                Text(
                    "炼丹中...",
                    style = InkTypography.bodyMedium,
                    color = InkColors.gold
                )
                Spacer(Modifier.height(8.dp))
                LinearProgressIndicator(
                    progress = progress,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .clip(RoundedCornerShape(3.dp)),
                    color = InkColors.azure,
                    trackColor = InkColors.paperDark
                )
                Spacer(Modifier.height(4.dp))
                // Progress is a fraction from 0 to 1, and the percentage truncates, so 0.456 shows
                // 45%.
                Text(
                    "${(progress * 100).toInt()}%",
                    style = InkTypography.bodySmall,
                    color = InkColors.inkLight
                )
            }
        }

        // The colour is picked from the text itself. Any message containing 成功 or 丹成 is jade, and
        // every other message is cinnabar.
        message?.let { msg ->
            InkCard {
                Text(
                    msg,
                    style = InkTypography.bodyMedium,
                    color = if (msg.contains("成功") || msg.contains("丹成")) InkColors.jade else InkColors.cinnabar
                )
            }
        }

        // Only the entrance fades in. The inner null check is still needed because the content
        // lambda can run while result is null, such as during the exit transition, and then it
        // draws nothing.
        AnimatedVisibility(visible = result != null, enter = fadeIn()) {
            result?.let { r ->
                InkCard {
                    // The result content receives the screen's toast state, coroutine scope and ad
                    // helper state, so its toasts go through the same host as the rest of the
                    // screen.
                    AlchemyResultContent(r, viewModel, context, toastState, scope, adState)
                }
            }
        }
    }

    // The dialog reads the selection and cost again on each recomposition, so it tracks the
    // current counts while open. A recipe with nothing selected lists no materials.
    pendingAlchemy?.let { spec ->
        val sel = recipeSelected[spec.id] ?: emptyMap()
        val cost = viewModel.recipeCost(spec.quality)
        // This percentage is only displayed. COMMON and SPIRIT map to 0, which hides the failure
        // line below, and any quality not named here falls through to 38.
        val failDesc = when (spec.quality) {
            Quality.COMMON, Quality.SPIRIT -> 0
            Quality.MYSTIC -> 10
            Quality.TRUE -> 18
            Quality.EARTH -> 25
            Quality.HEAVEN -> 32
            else -> 38
        }
        // Confirm clears the pending recipe before calling the view model, so the dialog closes
        // whatever the craft call does. Dismiss only clears it.
        InkDialog(
            title = "确认炼制·${spec.name}",
            onDismiss = { pendingAlchemy = null },
            confirmText = "开炉炼丹",
            onConfirm = {
                pendingAlchemy = null
                viewModel.craftRecipeWithSelected(spec)
            }
        ) {
            Column {
                Text(
                    "消耗材料：",
                    style = InkTypography.bodyMedium,
                    color = InkColors.ink
                )
                Spacer(Modifier.height(6.dp))
                // Lists the chosen counts, not bag stock, in the selection map's own iteration
                // order.
                sel.forEach { (name, qty) ->
                    Text(
                        "  · $name ×$qty",
                        style = InkTypography.bodySmall,
                        color = InkColors.inkLight
                    )
                }
                Spacer(Modifier.height(8.dp))
                Text(
                    "灵石消耗：$cost",
                    style = InkTypography.bodyMedium,
                    color = InkColors.cinnabar
                )
                if (failDesc > 0) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "失败概率：${failDesc}%（失败损失部分材料）",
                        style = InkTypography.bodySmall,
                        color = InkColors.cinnabar
                    )
                }
            }
        }
    }

    InkToastHost(toastState)
}

// ======================== 灵草选择卡片 ========================

@Composable
private fun RecipeAlchemyCard(
    recipe: SinglePlayerContentCatalog.PillSpec,
    materials: List<Item>,
    selected: Map<String, Int>,
    isRefining: Boolean,
    spiritStones: Long,
    cost: Int,
    onAdd: (String) -> Unit,
    onRemove: (String) -> Unit,
    onCraft: () -> Unit
) {
    // A recipe counts as fully selected when every listed herb has at least one unit chosen.
    // Counts above one are allowed but not required, and an empty materials list makes this true.
    val allSelected = recipe.materials.all { (selected[it] ?: 0) > 0 }
    // For example, with all herbs chosen and 120 stones against a cost of 150 this is false, and
    // the button label names the first condition that fails.
    val canCraft = allSelected && spiritStones >= cost && !isRefining

    Column(modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = recipe.name,
                style = InkTypography.bodyMedium,
                color = InkColors.ink
            )
            Spacer(Modifier.width(6.dp))
            InkBadge(recipe.quality.label, recipe.quality)
            Spacer(Modifier.weight(1f))
            // The cost turns cinnabar as soon as the stones fall short, even before any herb is
            // chosen.
            Text(
                "${cost}灵石",
                style = InkTypography.bodySmall,
                color = if (spiritStones >= cost) InkColors.gold else InkColors.cinnabar
            )
        }
        Spacer(Modifier.height(2.dp))
        Text(
            "效果：${recipe.effect}",
            style = InkTypography.bodySmall,
            color = InkColors.inkLight
        )
        Spacer(Modifier.height(8.dp))

        // 每味所需灵草的背包存量与选入数量
        recipe.materials.forEach { materialName ->
            val available = materials.filter { it.name == materialName }.sumOf { it.quantity }
            val sel = selected[materialName] ?: 0
            val hasItem = available > 0

            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        materialName,
                        style = InkTypography.bodyMedium,
                        color = when {
                            // Colour priority runs from chosen herbs in jade, to unchosen herbs in
                            // stock in ink, to absent herbs in faint ink.
                            sel > 0 -> InkColors.jade
                            hasItem -> InkColors.ink
                            else -> InkColors.inkFaint
                        }
                    )
                    Text(
                        if (hasItem) "背包 ×$available" else "背包无存货",
                        style = InkTypography.bodySmall,
                        color = if (hasItem) InkColors.inkLight else InkColors.cinnabar
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The minus button is disabled at zero, so the card offers no removal for a
                    // herb with nothing chosen.
                    InkButton(
                        text = "−",
                        onClick = { onRemove(materialName) },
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
                    InkButton(
                        text = "+",
                        onClick = { onAdd(materialName) },
                        modifier = Modifier.width(40.dp),
                        variant = InkButtonVariant.GHOST,
                        enabled = hasItem && sel < available
                    )
                }
            }
        }

        Spacer(Modifier.height(6.dp))
        // Branches are checked in order, so missing herbs are reported before a shortage of
        // stones. The refining text appears only once both of those are satisfied.
        val btnText = when {
            !allSelected -> "请先选入所有所需灵草"
            spiritStones < cost -> "灵石不足（需${cost}）"
            isRefining -> "炼制中..."
            else -> "开炉炼丹"
        }
        // The style ignores the refining flag, so during a craft a ready card keeps the primary
        // look while canCraft disables it.
        InkButton(
            text = btnText,
            onClick = onCraft,
            modifier = Modifier.fillMaxWidth(),
            variant = if (allSelected && spiritStones >= cost) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST,
            enabled = canCraft
        )
    }
}

@Composable
private fun CraftAlchemyContent(
    navController: NavController,
    recipes: List<SinglePlayerContentCatalog.PillSpec>,
    quality: Quality?,
    onQualityChange: (Quality?) -> Unit,
    viewModel: CraftAlchemyViewModel,
    materials: List<Item>,
    recipeSelected: Map<String, Map<String, Int>>,
    isRefining: Boolean,
    spiritStones: Long,
    onRequestCraft: (SinglePlayerContentCatalog.PillSpec) -> Unit
) {
    Text(
        text = "灵草库",
        style = InkTypography.bodyMedium,
        color = InkColors.ink
    )
    Spacer(Modifier.height(6.dp))

    if (materials.isEmpty()) {
        Text(
            "背包为空，可先去修炼掉落灵草",
            style = InkTypography.bodySmall,
            color = InkColors.inkFaint
        )
    } else {
        // 分组展示
        val grouped = materials.groupBy { it.quality }
        // Groups follow the Quality enum's declaration order. Qualities with no items are skipped
        // by the early return, so no empty header appears. Each header totals quantities, so
        // stacks of 2 and 3 show (5).
        Quality.entries.forEach { q ->
            val group = grouped[q] ?: return@forEach
            Text(
                "${q.label}灵草 (${group.sumOf { it.quantity }})",
                style = InkTypography.bodySmall,
                color = InkColors.inkLight
            )
            Spacer(Modifier.height(4.dp))
            group.forEach { item ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "  · ${item.name} ×${item.quantity}",
                        style = InkTypography.bodyMedium,
                        color = InkColors.inkLight,
                        modifier = Modifier.weight(1f)
                    )

                    // Every herb row's button navigates to the same craft_alchemy route, whichever
                    // item it sits beside.
                    InkButton(
                        text = "炼·选材",
                        onClick = { navController.navigate("craft_alchemy") },
                        modifier = Modifier.width(72.dp),
                        variant = InkButtonVariant.GHOST
                    )
                }
            }
        }
    }

    Spacer(Modifier.height(12.dp))
    HorizontalDivider(color = InkColors.inkFaint)
    Spacer(Modifier.height(12.dp))

    // With no known recipes, the filter chips and recipe cards are left out entirely.
    if (recipes.isEmpty()) {
        Text(
            "尚无已解锁丹方，使用上方右栏手动调配灵草",
            style = InkTypography.bodySmall,
            color = InkColors.inkFaint
        )
    } else {
        Text(
            "已掌握丹方",
            style = InkTypography.bodyMedium,
            color = InkColors.ink
        )
        Spacer(Modifier.height(6.dp))
        // 按品阶筛选丹方
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The 全部 chip uses the primary style when the filter is null. Each other chip uses it
            // when its quality equals the current filter.
            InkButton(
                text = "全部",
                onClick = { onQualityChange(null) },
                variant = if (quality == null) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST
            )
            // Each quality appears once, in the order it first occurs among the recipes rather
            // than in enum order.
            recipes.map { it.quality }.distinct().forEach { q ->
                InkButton(
                    text = q.label,
                    onClick = { onQualityChange(q) },
                    variant = if (quality == q) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // Each card gets only its own recipe's selection and a cost from the view model for that
        // recipe's quality. Add and remove pass the recipe id, which keeps selections separate per
        // recipe.
        recipes.filter { quality == null || it.quality == quality }.forEach { recipe ->
            RecipeAlchemyCard(
                recipe = recipe,
                materials = materials,
                selected = recipeSelected[recipe.id] ?: emptyMap(),
                isRefining = isRefining,
                spiritStones = spiritStones,
                cost = viewModel.recipeCost(recipe.quality),
                onAdd = { name ->
                    viewModel.addRecipeMaterial(recipe.id, name, materials)
                },
                onRemove = { name ->
                    viewModel.removeRecipeMaterial(recipe.id, name)
                },
                onCraft = {
                    onRequestCraft(recipe)
                }
            )
            Spacer(Modifier.height(8.dp))
        }
    }
}
