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

@Composable
fun InventoryScreen(
    navController: NavController,
    model: InventoryViewModel = viewModel()
) {
    val adHelper = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val recipeRepo = remember { RecipeDiscoveryRepository(context) }
    val items by model.items.observeAsState(emptyList())
    val isLoading by model.isLoading.observeAsState(false)
    val message by model.message.observeAsState()
    val useResult by model.useResult.observeAsState()
    val error by model.error.observeAsState()
    var selectedTab by remember { mutableIntStateOf(0) }
    var selectedItem by remember { mutableStateOf<Item?>(null) }
    var sortByQuality by remember { mutableStateOf(true) }
    var userMaterialType by remember { mutableStateOf<MaterialType?>(null) }
    var useResultLocal by remember { mutableStateOf<String?>(null) }
    var useErrorLocal by remember { mutableStateOf<String?>(null) }
    var pendingUseItem by remember { mutableStateOf<Item?>(null) }

    LaunchedEffect(Unit) {
        model.loadActiveInventory()
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Reloads on every ON_RESUME so changes made on other screens appear when returning. Keyed on
    // the owner, so a new owner gets a fresh observer.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                model.loadActiveInventory()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops reloads after the screen leaves composition.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Copy the result into the dialog state, then clear it after 2.5 s
    LaunchedEffect(useResult) {
        // A new result cancels any pending 2.5 s wait and starts over. Clearing the LiveData
        // re-runs this effect with null, which does nothing, so useResultLocal keeps the text in
        // the detail dialog until it is dismissed.
        if (useResult != null) {
            useResultLocal = useResult
            useErrorLocal = null
            pendingUseItem = null
            delay(2500)
            model.useResult.value = null
        }
    }

    // Mirrors the result effect. An error replaces any shown result and ends the busy state of the
    // item being used. The local copy outlives the 2.5 s LiveData clear.
    LaunchedEffect(error) {
        if (error != null) {
            useErrorLocal = error
            useResultLocal = null
            pendingUseItem = null
            delay(2500)
            model.error.value = null
        }
    }

    // tabs, tabTypes and tabCounts are matched by index. Index 5 is materials and index 6 is
    // recipes. A null type means no type filter: at 0 it shows everything, and at 6 the list is
    // replaced by recipes.
    val tabs = listOf("全部", "法器", "神通", "功法", "消耗品", "材料", "配方")
    val tabTypes = listOf(
        null,
        ItemType.ARTIFACT,
        ItemType.SKILL,
        ItemType.TECHNIQUE,
        ItemType.CONSUMABLE,
        ItemType.MATERIAL,
        null
    )
    // Must stay index-aligned with materialAllLabels. Null means every material type.
    val materialAllTypes = listOf(null, MaterialType.HERB, MaterialType.ORE, MaterialType.MONSTER, MaterialType.TCDB, MaterialType.AUX, MaterialType.GONGFA_MANUAL, MaterialType.SKILL_MANUAL)
    val materialAllLabels = listOf("全部", "灵草", "矿石", "妖物", "天材地宝", "辅材", "功法残卷", "技能秘籍")
    // The last count comes from the discovery repository, not from items, and is read again on
    // every recomposition.
    val tabCounts = listOf(
        items.size,
        items.count { it.type == ItemType.ARTIFACT },
        items.count { it.type == ItemType.SKILL },
        items.count { it.type == ItemType.TECHNIQUE },
        items.count { it.type == ItemType.CONSUMABLE },
        items.count { it.type == ItemType.MATERIAL },
        recipeRepo.getDiscoveryCount()
    )
    // Recomputed only when one of these keys changes. Both sorts are descending, so names run in
    // reverse order and higher quality.order comes first.
    val filteredItems = remember(items, selectedTab, userMaterialType, sortByQuality) {
        var result = items
        tabTypes[selectedTab]?.let { type ->
            result = result.filter { it.type == type }
        }
        // The material sub-filter applies only on tab 5. Any tab click resets it to null, so it
        // never carries over.
        if (selectedTab == 5 && userMaterialType != null) {
            result = result.filter { it.materialType == userMaterialType }
        }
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
                // A zero count shows the bare label.
                val display = if (count > 0) "$label($count)" else label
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
            if (selectedTab == 5) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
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

        // These banners show only while the LiveData holds a value, about 2.5 s for results and
        // errors.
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

        // Shown only while remaining uses are above zero. The ad callback's argument is ignored. A
        // null toast means nothing was granted, so no toast is shown and no reload happens.
        if (model.getElixirAdRemaining() > 0) {
            InkButton(
                text = "观仙缘·补回丹药服用次数",
                onClick = {
                    adHelper.showGated(context, "inv06_amulet", scope) { _ ->
                        scope.launch {
                            val toast = model.rewardAdUseOneElixirRevive()
                            if (toast != null) { toastState.show(toast); model.loadActiveInventory() }
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                variant = InkButtonVariant.GHOST
            )
        }

        // Loading takes priority over every tab, including recipes. The empty card is skipped on
        // tab 6 because its filteredItems is the unfiltered item list, not the recipes.
        if (isLoading) {
            InkCard(modifier = Modifier.fillMaxWidth()) {
                inventoryLoadingContent()
            }
        } else if (filteredItems.isEmpty() && selectedTab != 6) {
            InkCard(modifier = Modifier.fillMaxWidth()) {
                inventoryEmptyContent()
            }
        } else if (selectedTab == 6) {
            // Discovered ids are re-read on each recomposition. Recipes appear in catalog order,
            // not in discovery order.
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
                // The placeholder appears only when neither section has an entry.
                if (discoveredPillRecipes.isEmpty() && discoveredArtifactRecipes.isEmpty()) {
                    item {
                        noRecipesContent()
                    }
                }
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(filteredItems.size) { index ->
                    InventoryItemRow(
                        item = filteredItems[index],
                        onItemClick = { selectedItem = it }
                    )
                }
            }
        }
    }

    // Declared after the main column. remember still keys it by call position, so it survives
    // recomposition.
    var showDiscardConfirm by remember { mutableStateOf(false) }

    // Equipping closes the dialog at once, but using keeps it open. pendingUseItem == item marks
    // it busy until a result or error arrives, or the dialog is dismissed.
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
            onUseItem = {
                useResultLocal = null
                useErrorLocal = null
                pendingUseItem = item
                model.useItem(item)
            },
            onDiscard = { showDiscardConfirm = true },
            useResult = useResultLocal,
            useError = useErrorLocal,
            isUsing = pendingUseItem == item
        )
    }

    // Both this dialog and the detail dialog are built while open. Confirming discards by id and
    // closes both. The text reads selectedItem each time, so it reflects the item currently
    // selected.
    if (showDiscardConfirm && selectedItem != null) {
        AlertDialog(
            onDismissRequest = { showDiscardConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    selectedItem?.let { model.discardItem(it.id) }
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

    InkToastHost(state = toastState)
}
