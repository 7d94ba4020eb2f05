/*
 * Renders the inventory screen from an InventoryViewModel whose LiveData (items, loading flag,
 * message, use result, error) is observed as Compose state. The items are filtered by the selected
 * tab, an optional material subtype and a sort order, then listed as cards. Tapping a card opens
 * ItemDetailDialog, whose equip, use and discard buttons call back into the view model; discard
 * first goes through a confirmation AlertDialog. The recipe tab ignores items and instead matches
 * the recipe IDs found by RecipeDiscoveryRepository against SinglePlayerContentCatalog. Private
 * helpers at the end turn qualities, effect types, stat keys and element names into display colors
 * and text.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.bravalin.insaitjoyball.zhutian.R
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.repository.RecipeDiscoveryRepository
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.InventoryViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.LifecycleOwner
import com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality

/**
 * Screen entry point. It keeps all UI selection state locally with remember, and the view model
 * owns the inventory data and the outcome of each action. The model parameter defaults to
 * viewModel(), so the instance is scoped to the current ViewModelStoreOwner and survives
 * recomposition.
 */
@Composable
fun InventoryScreen(
    navController: NavController,
    model: InventoryViewModel = viewModel()
) {
    val adHelper = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Keyed on nothing, so one repository instance is built per composition entry and reused on
    // later recompositions.
    val recipeRepo = remember { RecipeDiscoveryRepository(context) }
    // The observeAsState defaults (empty list, false) are what the UI sees before the LiveData
    // first emits.
    val items by model.items.observeAsState(emptyList())
    val isLoading by model.isLoading.observeAsState(false)
    val message by model.message.observeAsState()
    val useResult by model.useResult.observeAsState()
    val error by model.error.observeAsState()
    // Index into the parallel lists tabs, tabTypes and tabCounts. Index 5 is the material tab and
    // index 6 is the recipe tab, and later branches test for those numbers directly.
    var selectedTab by remember { mutableIntStateOf(0) }
    var selectedItem by remember { mutableStateOf<Item?>(null) }
    var sortByQuality by remember { mutableStateOf(true) }
    // Material subtype filter. It only has an effect while selectedTab is 5, and null means no
    // subtype filter.
    var userMaterialType by remember { mutableStateOf<MaterialType?>(null) }
    // Local copies of the use outcome that the detail dialog shows. They outlive the view model
    // values, which get reset to null after 2.5 s.
    var useResultLocal by remember { mutableStateOf<String?>(null) }
    var useErrorLocal by remember { mutableStateOf<String?>(null) }
    // The item whose use is in flight. The detail dialog receives highlighted=true while this
    // equals the selected item.
    var pendingUseItem by remember { mutableStateOf<Item?>(null) }

    // Keyed on Unit, so this runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        model.loadActiveInventory()
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner, so if the owner changes the old observer is removed in onDispose
    // and a new one is registered on the new lifecycle.
    DisposableEffect(lifecycleOwner) {
        // Reloads on every ON_RESUME, so items consumed or changed on another screen show up again
        // after navigating back.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                model.loadActiveInventory()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Copy the result into the dialog state, then clear it after 2.5 s
    LaunchedEffect(useResult) {
        // Writing null back to the LiveData restarts this effect with a null key, which does
        // nothing. The inline card disappears, but useResultLocal keeps the text in the dialog
        // until it is dismissed. If a new result arrives within 2.5 s, the running delay is
        // cancelled and the effect restarts for the new value.
        if (useResult != null) {
            useResultLocal = useResult
            useErrorLocal = null
            // Clearing pendingUseItem drops the in-flight highlight once the outcome is known.
            pendingUseItem = null
            delay(2500)
            model.useResult.value = null
        }
    }

    // Mirrors the use-result effect for errors. An error also wipes any shown success text, so the
    // dialog shows only one of the two banners.
    LaunchedEffect(error) {
        if (error != null) {
            useErrorLocal = error
            useResultLocal = null
            pendingUseItem = null
            delay(2500)
            model.error.value = null
        }
    }

    // These labels must stay index-aligned with tabTypes and tabCounts, all seven entries long.
    val tabs = listOf("全部", "法器", "神通", "功法", "消耗品", "材料", "配方")
    // A null entry means no type filter. Index 0 shows every item, and index 6 is null because the
    // recipe tab is rendered from the repository, not from items.
    val tabTypes = listOf(
        null,
        ItemType.ARTIFACT,
        ItemType.SKILL,
        ItemType.TECHNIQUE,
        ItemType.CONSUMABLE,
        ItemType.MATERIAL,
        null
    )
    // Parallel to materialAllLabels (eight entries each). The null first entry is the no-subtype
    // choice.
    val materialAllTypes = listOf(null, MaterialType.HERB, MaterialType.ORE, MaterialType.MONSTER, MaterialType.TCDB, MaterialType.AUX, MaterialType.GONGFA_MANUAL, MaterialType.SKILL_MANUAL)
    val materialAllLabels = listOf("全部", "灵草", "矿石", "妖物", "天材地宝", "辅材", "功法残卷", "技能秘籍")
    // Recomputed on every recomposition. The last entry asks the recipe repository for its
    // discovery count instead of counting items.
    val tabCounts = listOf(
        items.size,
        items.count { it.type == ItemType.ARTIFACT },
        items.count { it.type == ItemType.SKILL },
        items.count { it.type == ItemType.TECHNIQUE },
        items.count { it.type == ItemType.CONSUMABLE },
        items.count { it.type == ItemType.MATERIAL },
        recipeRepo.getDiscoveryCount()
    )
    // Recomputed only when one of the four keys changes. For example, with tab 5 and HERB
    // selected, items are narrowed to MATERIAL and then to HERB before sorting.
    val filteredItems = remember(items, selectedTab, userMaterialType, sortByQuality) {
        var result = items
        tabTypes[selectedTab]?.let { type ->
            result = result.filter { it.type == type }
        }
        if (selectedTab == 5 && userMaterialType != null) {
            result = result.filter { it.materialType == userMaterialType }
        }
        // Both orders are descending: quality mode puts the highest quality.order first, and name
        // mode sorts names in reverse lexicographic order.
        result = if (sortByQuality) {
            result.sortedByDescending { it.quality.order }
        } else {
            result.sortedByDescending { it.name }
        }
        result
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(InkColors.paperDark)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tapping pops the navigation back stack, leaving the screen.
            Text(
                text = "→",
                modifier = Modifier
                    .clickable { navController.popBackStack() }
                    .padding(end = 8.dp),
                color = InkColors.ink,
                style = InkTypography.titleLarge
            )
            Text(
                text = "储物袋",
                color = InkColors.ink,
                style = InkTypography.titleLarge
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            tabs.forEachIndexed { index, label ->
                val count = tabCounts[index]
                // A zero count hides the number, so an empty category shows only its label, while
                // a count of 3 is shown appended in parentheses.
                val display = if (count > 0) "$label($count)" else label
                // Changing tabs always resets the material subtype, so a subtype chosen on tab 5
                // is not still applied when that tab is reopened.
                InkButton(
                    text = display,
                    onClick = {
                        selectedTab = index
                        userMaterialType = null
                    },
                    modifier = Modifier.weight(1f),
                    variant = if (selectedTab == index) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST,
                    compact = true
                )
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            InkButton(
                text = if (sortByQuality) "按品级↓" else "按名称↓",
                onClick = { sortByQuality = !sortByQuality },
                variant = InkButtonVariant.GHOST
            )
            // The subtype chips appear only on the material tab, matching the selectedTab == 5
            // check in filteredItems.
            if (selectedTab == 5) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Looks up materialAllTypes by the same index, so the two lists must stay
                    // aligned; the active chip is the one equal to userMaterialType, including
                    // null for the first.
                    materialAllLabels.forEachIndexed { index, materialLabel ->
                        InkButton(
                            text = materialLabel,
                            onClick = {
                                userMaterialType = materialAllTypes[index]
                            },
                            variant = if (userMaterialType == materialAllTypes[index]) InkButtonVariant.SECONDARY else InkButtonVariant.GHOST,
                            compact = true
                        )
                    }
                }
            }
        }

        // These inline cards read the view model values directly, so they vanish once the 2.5 s
        // effects reset them, unlike the banners in the dialog.
        useResult?.let { text ->
            InkCard {
                Text(text = text, color = InkColors.jade, style = InkTypography.bodyMedium)
            }
        }

        error?.let { text ->
            InkCard {
                Text(text = text, color = InkColors.cinnabar, style = InkTypography.bodyMedium)
            }
        }

        message?.let { text ->
            InkCard {
                Text(text = text, color = InkColors.inkLight, style = InkTypography.bodyMedium)
            }
        }

        // Shown only while remaining uses are above zero.
        if (model.getElixirAdRemaining() > 0) {
            // Tapping starts the rewarded-ad flow in refillElixirWithAd.
            InkButton(
                text = "观仙缘·补回丹药服用次数",
                onClick = { refillElixirWithAd(context, toastState, scope, adHelper, model) },
                modifier = Modifier.fillMaxWidth(),
                variant = InkButtonVariant.GHOST
            )
        }

        // Branch order matters: loading wins over everything, and the empty card is skipped on tab
        // 6 because filteredItems is never used there.
        if (isLoading) {
            InkCard(modifier = Modifier.fillMaxWidth()) {
                inventoryLoadingContent()
            }
        } else if (filteredItems.isEmpty() && selectedTab != 6) {
            InkCard(modifier = Modifier.fillMaxWidth()) {
                inventoryEmptyContent()
            }
        } else if (selectedTab == 6) {
            // Only catalog entries whose id appears in the discovered sets are shown, in catalog
            // order. A discovered id with no catalog entry is silently dropped.
            val discoveredPills = recipeRepo.getDiscoveredPillRecipeIds()
            val discoveredArtifacts = recipeRepo.getDiscoveredArtifactRecipeIds()
            val allPills = SinglePlayerContentCatalog.pills
            val allArtifacts = SinglePlayerContentCatalog.artifacts
            val discoveredPillRecipes = allPills.filter { discoveredPills.contains(it.id) }
            val discoveredArtifactRecipes = allArtifacts.filter { discoveredArtifacts.contains(it.id) }

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each section, header included, is emitted only when it has at least one entry.
                if (discoveredPillRecipes.isNotEmpty()) {
                    item {
                        pillSectionHeader()
                    }
                    items(discoveredPillRecipes.size) { idx ->
                        PillRecipeItem(recipe = discoveredPillRecipes[idx])
                    }
                }
                if (discoveredArtifactRecipes.isNotEmpty()) {
                    item {
                        artifactSectionHeader()
                    }
                    items(discoveredArtifactRecipes.size) { idx ->
                        ArtifactRecipeItem(recipe = discoveredArtifactRecipes[idx])
                    }
                }
                // Falls back to a single card when neither section has entries.
                if (discoveredPillRecipes.isEmpty() && discoveredArtifactRecipes.isEmpty()) {
                    item {
                        InkCard(modifier = Modifier.fillMaxWidth(), content = noRecipesContent)
                    }
                }
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The click lambda captures the item by its index in this particular filteredItems
                // list.
                items(filteredItems.size) { index ->
                    ItemRow(
                        item = filteredItems[index],
                        onClick = { selectedItem = filteredItems[index] }
                    )
                }
            }
        }
    }

    // Declared after the main Column; because it is remembered, its position in the function does
    // not matter across recompositions.
    var showDiscardConfirm by remember { mutableStateOf(false) }

    // The detail dialog stays composed as long as selectedItem is non-null. Dismissing it also
    // clears the local use outcome and highlight, so reopening an item starts with a clean dialog.
    selectedItem?.let { item ->
        ItemDetailDialog(
            item = item,
            onDismiss = {
                selectedItem = null
                useResultLocal = null
                useErrorLocal = null
                pendingUseItem = null
            },
            onEquip = {
                model.equipItem(item)
                selectedItem = null
            },
            onUse = {
                useResultLocal = null
                useErrorLocal = null
                pendingUseItem = item
                model.useItem(item)
            },
            onDiscard = { showDiscardConfirm = true },
            useResult = useResultLocal,
            useError = useErrorLocal,
            highlighted = pendingUseItem == item
        )
    }

    // Needs both the flag and a selected item. Clearing selectedItem anywhere also hides this
    // dialog even if the flag is still true.
    if (showDiscardConfirm && selectedItem != null) {
        // Confirming discards the item through the view model, then closes both the confirmation
        // and the detail dialog. Cancelling closes only the confirmation.
        AlertDialog(
            onDismissRequest = { showDiscardConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    selectedItem?.let { model.discardItem(it) }
                    showDiscardConfirm = false
                    selectedItem = null
                }) { discardConfirmLabel() }
            },
            dismissButton = {
                TextButton(onClick = { showDiscardConfirm = false }) { discardCancelLabel() }
            },
            title = { discardTitle() },
            text = { Text("确定要丢弃「${selectedItem?.name}」x${selectedItem?.quantity}吗？此操作不可撤销。") }
        )
    }

    // Placed last so the toast host draws above the column and dialogs content in this composable.
    InkToastHost(state = toastState)
}

/**
 * Wraps one discovered pill recipe in a full-width card, and PillRecipeContent renders its body.
 */
@Composable
private fun PillRecipeItem(recipe: SinglePlayerContentCatalog.PillSpec) {
    InkCard(modifier = Modifier.fillMaxWidth()) { PillRecipeContent(recipe) }
}

@Composable
private fun ArtifactRecipeItem(recipe: SinglePlayerContentCatalog.ArtifactSpec) {
    InkCard(modifier = Modifier.fillMaxWidth()) { ArtifactRecipeContent(recipe) }
}

@Composable
private fun discardConfirmLabel() {
    // The label comes from string resources, unlike the other hard-coded dialog texts.
    Text(text = stringResource(id = R.string.discard), color = InkColors.cinnabar)
}

@Composable
private fun discardCancelLabel() {
    Text("取消")
}

@Composable
private fun discardTitle() {
    Text("确认丢弃")
}

// Reloads the active inventory every time the screen resumes.
private fun DisposableEffectScope.observeResume(
    owner: LifecycleOwner,
    viewModel: InventoryViewModel,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            viewModel.loadActiveInventory()
        }
    }
    owner.lifecycle.addObserver(observer)
    return onDispose { owner.lifecycle.removeObserver(observer) }
}

// Switching tabs also clears the material type filter.
private fun selectTab(
    index: Int,
    selectedTabState: MutableIntState,
    selectedMaterialTypeState: MutableState<MaterialType?>,
) {
    selectedTabState.intValue = index
    selectedMaterialTypeState.value = null
}

/**
 * Hands showAdWithUi a callback that calls refillElixirByAd. A false return launches a failure
 * toast in the given scope; a true return shows nothing here.
 */
private fun refillElixirWithAd(
    context: Context,
    toastState: InkToastState,
    scope: CoroutineScope,
    adHelperState: AdHelperState,
    viewModel: InventoryViewModel,
) {
    showAdWithUi(context, toastState, scope, "丹药补回", {
        if (!viewModel.refillElixirByAd()) {
            scope.launch {
                toastState.show("补回失败", scope = scope)
            }
        }
    }, adHelperState)
}

/**
 * Same order as the onUse callback in the screen: clear the previous outcome, mark the item as
 * pending, then start the use. The pending mark is therefore set before any result can arrive.
 */
private fun useItemAndReset(
    item: Item,
    viewModel: InventoryViewModel,
    useMessageState: MutableState<String?>,
    useErrorState: MutableState<String?>,
    usedItemState: MutableState<Item?>,
) {
    useMessageState.value = null
    useErrorState.value = null
    usedItemState.value = item
    viewModel.useItem(item)
}

/**
 * A list card showing a quality-colored initial, the name with a quality badge, and the quantity.
 * The whole card is clickable through onClick.
 */
@Composable
private fun ItemRow(item: Item, onClick: () -> Unit) {
    InkCard(modifier = Modifier.fillMaxWidth(), onClick = onClick) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(qualityColor(item.quality).copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                // Shows the first character of the name, or a question mark when the name is
                // empty.
                Text(
                    item.name.firstOrNull()?.toString() ?: "?",
                    style = InkTypography.titleSmall, fontWeight = FontWeight.Bold,
                    color = qualityColor(item.quality)
                )
            }
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(item.name, style = InkTypography.bodyMedium, fontWeight = FontWeight.Medium, color = InkColors.ink)
                Spacer(Modifier.height(2.dp))
                InkBadge(text = item.quality.label, quality = item.quality)
            }
            Text("x${item.quantity}", style = InkTypography.bodyMedium, color = InkColors.inkLight)
        }
    }
}

/**
 * Item detail dialog. The upper area scrolls with a 300 dp height cap, and the action row sits
 * below it so the buttons stay reachable however long the details grow. It never changes state
 * itself; every action is reported through the callbacks.
 */
@Composable
private fun ItemDetailDialog(
    item: Item,
    onDismiss: () -> Unit,
    onEquip: () -> Unit,
    onUse: () -> Unit,
    onDiscard: () -> Unit,
    useResult: String? = null,
    useError: String? = null,
    highlighted: Boolean = false,
) {
    InkDialog(
        title = item.name,
        onDismiss = onDismiss,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Scrollable info area
            Column(
                modifier = Modifier
                    .heightIn(max = 300.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Use result banner
                if (useResult != null) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(4.dp))
                            .background(InkColors.jade.copy(alpha = 0.1f))
                            .border(1.dp, InkColors.jade.copy(alpha = 0.4f), RoundedCornerShape(4.dp))
                            .padding(12.dp),
                    ) {
                        Column {
                            Text(
                                text = "使用成功",
                                style = InkTypography.labelMedium,
                                color = InkColors.jade,
                            )
                            Spacer(Modifier.height(4.dp))
                            Text(
                                text = useResult,
                                style = InkTypography.bodyMedium,
                                color = InkColors.jade,
                            )
                        }
                    }
                }

                // Use error banner
                if (useError != null) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(4.dp))
                            .background(InkColors.cinnabar.copy(alpha = 0.1f))
                            .border(1.dp, InkColors.cinnabar.copy(alpha = 0.4f), RoundedCornerShape(4.dp))
                            .padding(12.dp),
                    ) {
                        Column {
                            Text(
                                text = "使用失败",
                                style = InkTypography.labelMedium,
                                color = InkColors.cinnabar,
                            )
                            Spacer(Modifier.height(4.dp))
                            Text(
                                text = useError,
                                style = InkTypography.bodyMedium,
                                color = InkColors.cinnabar,
                            )
                        }
                    }
                }

                // Quality
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("品质", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                    Spacer(Modifier.width(8.dp))
                    InkBadge(text = item.quality.label, quality = item.quality)
                }

                // Quantity
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("数量", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        item.quantity.toString(),
                        color = InkColors.ink,
                        style = InkTypography.bodyMedium,
                    )
                }

                // Slot & Element (for artifacts)
                if (item.type == ItemType.ARTIFACT) {
                    item.slot?.let {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("槽位", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                            Spacer(Modifier.width(8.dp))
                            Text(
                                it.label,
                                color = InkColors.ink,
                                style = InkTypography.bodyMedium,
                            )
                        }
                    }
                    item.element?.let {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("元素", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                            Spacer(Modifier.width(8.dp))
                            Text(
                                it.label,
                                color = InkColors.ink,
                                style = InkTypography.bodyMedium,
                            )
                        }
                    }
                }

                // Effects (artifacts, consumables, skills and techniques)
                if ((item.type == ItemType.ARTIFACT || item.type == ItemType.CONSUMABLE
                        || item.type == ItemType.SKILL || item.type == ItemType.TECHNIQUE)
                    && item.effects.isNotEmpty()
                ) {
                    InkDivider()
                    Text(
                        "效果",
                        style = InkTypography.labelLarge,
                        color = InkColors.ink,
                    )
                    // Each effect becomes one bullet line through describeEffect, which turns the
                    // type and its params map into text.
                    item.effects.forEach { config ->
                        val desc = describeEffect(config.type, config.params)
                        Text(
                            text = "· $desc",
                            color = InkColors.inkLight,
                            style = InkTypography.bodySmall,
                        )
                    }
                }

                // Description
                if (!item.description.isNullOrBlank()) {
                    InkDivider()
                    Text(
                        text = item.description!!,
                        style = InkTypography.bodySmall,
                        color = InkColors.inkLight,
                    )
                }

                // Recipe info (for materials)
                if (item.type == ItemType.MATERIAL) {
                    // Matches the catalog by display name, taking the first match; a material
                    // whose name is not in the catalog gets no usage section.
                    val matSpec = SinglePlayerContentCatalog.materials.find { it.name == item.name }
                    if (matSpec != null) {
                        InkDivider()
                        Text("使用", style = InkTypography.labelLarge, color = InkColors.ink)
                        Text(
                            text = matSpec.uses.joinToString("、"),
                            style = InkTypography.bodySmall,
                            color = InkColors.inkLight,
                        )
                        Text(
                            text = "来源：${matSpec.sources.joinToString("、")}",
                            style = InkTypography.bodySmall,
                            color = InkColors.inkFaint,
                        )

                        // Find pills/artifacts that use this material
                        val usedPills = SinglePlayerContentCatalog.pills.filter { it.materials.contains(item.name) }
                        val usedArtifacts = SinglePlayerContentCatalog.artifacts.filter { it.materials.contains(item.name) }
                        if (usedPills.isNotEmpty() || usedArtifacts.isNotEmpty()) {
                            Spacer(Modifier.height(4.dp))
                            Text("相关配方", style = InkTypography.labelLarge, color = InkColors.ink)
                            usedPills.forEach { pill ->
                                Text(
                                    "· ${pill.name}（${pill.quality.label}丹方）",
                                    style = InkTypography.bodySmall,
                                    color = InkColors.azure,
                                )
                            }
                            usedArtifacts.forEach { artifact ->
                                Text(
                                    "· ${artifact.name}（${artifact.quality.label}器方）",
                                    style = InkTypography.bodySmall,
                                    color = InkColors.azure,
                                )
                            }
                        }
                    }
                }
            }

            InkDivider()

            // Action buttons (always visible, outside scroll)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Equip appears only for artifacts. Consumables, skills and techniques get one
                // action button whose label depends on the type, and discard is offered for every
                // type.
                if (item.type == ItemType.ARTIFACT) {
                    InkButton("装备", onEquip, modifier = Modifier.weight(1f), variant = InkButtonVariant.PRIMARY)
                }
                if (item.type == ItemType.CONSUMABLE || item.type == ItemType.SKILL || item.type == ItemType.TECHNIQUE) {
                    // The else branch can only be CONSUMABLE here because of the enclosing type
                    // check.
                    val actionLabel = when (item.type) {
                        ItemType.SKILL -> "学习"
                        ItemType.TECHNIQUE -> "修炼"
                        else -> "使用"
                    }
                    InkButton(actionLabel, onUse, modifier = Modifier.weight(1f), variant = InkButtonVariant.PRIMARY)
                }
                InkButton("丢弃", onDiscard, modifier = Modifier.weight(1f), variant = InkButtonVariant.DANGER)
            }
        }
    }
}

// ═══════════════════════════════════════════════
// 三、 工具函数
// ═══════════════════════════════════════════════

private fun qualityColor(q: Quality): Color = when (q) {
    Quality.COMMON   -> InkColors.inkFaint
    Quality.SPIRIT    -> InkColors.azure
    Quality.MYSTIC  -> InkColors.purple
    Quality.TRUE    -> InkColors.fire
    Quality.EARTH   -> InkColors.gold
    Quality.HEAVEN -> InkColors.cinnabar
    Quality.IMMORTAL  -> InkColors.cinnabarLight
    Quality.DIVINE   -> InkColors.gold
}

/**
 * Converts a fraction to a whole percent by shifting the decimal point two places and truncating,
 * so 0.15 gives 15 and 0.125 gives 12. A null or non-numeric param gives 0.
 */
private fun Number?.toPercent(): Int = this?.let { it.toDouble().toBigDecimal().movePointRight(2).toInt() } ?: 0

/**
 * Builds one short description per effect type. Numeric params are read with safe casts, so a
 * missing or wrongly typed key falls back to a default (0, 1.0 or 3) instead of throwing.
 */
private fun describeEffect(type: EffectType, params: Map<String, Any?>?): String = when (type) {
    EffectType.STAT_MODIFIER -> {
        val stat = params?.get("stat") as? String ?: ""
        // Values are formatted as Double, so flat bonuses print with a decimal: value 50 with
        // modType flat gives the stat name followed by +50.0.
        val value = (params?.get("value") as? Number)?.toDouble() ?: 0.0
        val mod = params?.get("modType") as? String ?: "flat"
        val statName = translateStatName(stat)
        // In percent mode, value 0.1 becomes +10%; any modType other than "percent" is treated as
        // flat.
        val valStr = if (mod == "percent") "+${value.toBigDecimal().movePointRight(2).toInt()}%" else "+$value"
        "$statName$valStr"
    }
    EffectType.CRITICAL -> "暴击+${(params?.get("critBonus") as? Number).toPercent()}%"
    EffectType.DAMAGE_REDUCTION -> "减伤+${(params?.get("reductionRate") as? Number).toPercent()}%"
    EffectType.LIFE_STEAL -> "吸血${(params?.get("stealRate") as? Number).toPercent()}%"
    // The multiplier prints as a raw double, for example 1.5, with 1.0 when absent.
    EffectType.DAMAGE -> "伤害x${(params?.get("multiplier") as? Number)?.toDouble() ?: 1.0}"
    EffectType.DOT_DAMAGE -> "持续伤害"
    EffectType.SHIELD -> "护盾"
    EffectType.HEAL -> "治疗"
    EffectType.REFLECT_DAMAGE -> "反伤"
    EffectType.MANA_DRAIN -> "吸蓝"
    EffectType.MANA_REGEN -> "回蓝"
    EffectType.BONUS_DAMAGE -> "增伤+${(params?.get("bonusRate") as? Number).toPercent()}%"
    EffectType.TRUE_DAMAGE -> "真实伤害"
    EffectType.EXECUTE_DAMAGE -> "斩杀"
    EffectType.COUNTER_ATTACK -> "反击"
    EffectType.MODIFY_HIT_RATE -> "命中/闪避"
    EffectType.ELEMENT_DAMAGE_BONUS -> {
        // The element param may be any object; elementLabel matches its lowercased string form.
        val el = elementLabel(params?.get("element"))
        "${el}系伤害+${(params?.get("bonus") as? Number).toPercent()}%"
    }
    EffectType.HEAL_AMPLIFY -> "治疗增幅+${(params?.get("amplifyRate") as? Number).toPercent()}%"
    EffectType.ADD_BUFF -> "附加状态"
    EffectType.REMOVE_BUFF -> "移除状态"
    EffectType.DISPEL -> "净化"
    EffectType.NO_OP -> "无操作"
    // Same formatting as STAT_MODIFIER, with a fixed prefix marking it as a consumable bonus.
    EffectType.CONSUME_STAT_MODIFIER -> {
        val stat = params?.get("stat") as? String ?: ""
        val value = (params?.get("value") as? Number)?.toDouble() ?: 0.0
        val mod = params?.get("modType") as? String ?: "flat"
        val statName = translateStatName(stat)
        val valStr = if (mod == "percent") "+${value.toBigDecimal().movePointRight(2).toInt()}%" else "+$value"
        "属性加成·${statName}$valStr"
    }
    EffectType.CONSUME_ADD_BUFF -> "临时增益"
    EffectType.CONSUME_GAIN_CULTIVATION_EXP -> {
        // For example, flatExp 0 with expRate 0.05 gives the rate form with 5%, while flatExp 200
        // shows 200 and ignores expRate.
        val flat = (params?.get("flatExp") as? Number)?.toInt() ?: 0
        // 固定修为优先，否则按比例显示
        if (flat > 0) "修为+$flat" else "修为+${(params?.get("expRate") as? Number).toPercent()}%"
    }
    EffectType.CONSUME_GAIN_COMPREHENSION -> "悟性+${(params?.get("insight") as? Number)?.toInt() ?: 0}"
    EffectType.CONSUME_GAIN_LIFESPAN -> "寿元+${(params?.get("years") as? Number)?.toInt() ?: 0}"
    EffectType.RETREAT_CULTIVATION_BONUS -> "修为效率+${(params?.get("bonusRate") as? Number).toPercent()}%"
    EffectType.RETREAT_COMPREHENSION_BONUS -> "悟性效率+${(params?.get("bonusRate") as? Number).toPercent()}%"
    EffectType.BREAKTHROUGH_CHANCE_BONUS -> "突破概率+${(params?.get("bonusRate") as? Number).toPercent()}%"
    // When the count param is absent or not a number, the text assumes 3 materials.
    EffectType.OPEN_MATERIAL_PACK -> "内含${(params?.get("count") as? Number)?.toInt() ?: 3}个随机材料"
}

/**
 * Case-insensitive, so "Fire" and "FIRE" both map. An unknown element is shown as its own string,
 * and null becomes an empty string.
 */
private fun elementLabel(element: Any?): String = when (element?.toString()?.lowercase()) {
    "wind" -> "风"
    "earth" -> "土"
    "metal" -> "金"
    "wood" -> "木"
    "water" -> "水"
    "fire" -> "火"
    "thunder" -> "雷"
    "ice" -> "冰"
    "demon" -> "魔"
    "yin" -> "阴"
    "all" -> "全"
    else -> element?.toString() ?: ""
}

/**
 * Case-insensitive lookup that accepts several aliases per stat, with and without underscores.
 * Unknown keys are shown unchanged, and an empty key gets a generic fallback label.
 */
private fun translateStatName(stat: String): String = when (stat.lowercase()) {
    "attack", "atk", "spirit" -> "灵力"
    "hp", "vitality" -> "体魄"
    "mp", "mana" -> "法力"
    "spd", "speed" -> "速度"
    "crit_rate", "critrate" -> "暴击率"
    "crit_damage", "critdamage" -> "暴击伤害"
    "max_hp", "maxhp" -> "生命上限"
    "hit_rate", "hitrate" -> "命中"
    "damage_reduction", "damagereduction" -> "减伤"
    "dodge_rate", "dodgerate" -> "闪避"
    "willpower" -> "意志"
    "wisdom" -> "悟性"
    "power" -> "战力"
    else -> stat.ifEmpty { "属性" }
}

// ─── State 读取辅助 ───
private fun readItems(state: State<List<Item>>): List<Item> = state.value

private fun readFlag(state: State<Boolean>): Boolean = state.value

private fun readText(state: State<String>): String = state.value

private fun readLabel(state: State<String>): String = state.value

private fun readHint(state: State<String>): String = state.value

// ─── Int 状态写入辅助 ───
private fun setIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

// ─── State 写入辅助 ───
internal fun setSelectedItem(state: MutableState<Item?>, value: Item?) {
    state.value = value
}

/**
 * Setting null here removes the material subtype filter.
 */
private fun setMaterialFilter(state: MutableState<MaterialType?>, value: MaterialType?) {
    state.value = value
}

private fun setText(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setLabel(state: MutableState<String?>, value: String?) {
    state.value = value
}

/**
 * Writing a non-null item into the screen's selection state is what opens the detail dialog, and
 * null closes it.
 */
private fun setDetailItem(state: MutableState<Item?>, value: Item?) {
    state.value = value
}
