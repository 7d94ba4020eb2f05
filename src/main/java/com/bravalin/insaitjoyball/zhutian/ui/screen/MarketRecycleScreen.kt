package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkEmpty
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToast
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.MarketRecycleViewModel
import com.bravalin.insaitjoyball.zhutian.viewmodel.RecycleItem
import com.bravalin.insaitjoyball.zhutian.viewmodel.RecycleTab

@Composable
fun MarketRecycleScreen(
    navController: NavController,
    model: MarketRecycleViewModel = viewModel(),
) {
    // Each observeAsState default is what the first frame shows before the LiveData has emitted:
    // an empty list, a balance of 0, and no message.
    val recycleItems by model.recycleItems.observeAsState(emptyList())
    val spiritStones by model.spiritStones.observeAsState(0L)
    val isLoading by model.isLoading.observeAsState(false)
    val message by model.message.observeAsState(null)
    val selectedIds by model.selectedIds.observeAsState(emptySet())

    // Tab 0 is highlighted at start while the first load asks for RecycleTab.ALL. The two agree
    // only while ALL is the first entry of RecycleTab.
    var tabIndex by remember { mutableIntStateOf(0) }
    val recycleTabs = RecycleTab.entries

    // -1 means no dialog is open and 1 means the appraisal dialog. The dialog shows only when this
    // is 1 and appraisingItem is set, so both must be changed together.
    var actionIndex by remember { mutableIntStateOf(-1) }
    var appraisingItem by remember { mutableStateOf<Item?>(null) }

    // Keyed on Unit, so this runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        model.loadRecycleItems(RecycleTab.ALL)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        "鬼市回收",
                        style = InkTypography.titleMedium,
                        color = InkColors.paper,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Text(
                            "‹",
                            color = InkColors.paper,
                            style = InkTypography.headlineSmall,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = InkColors.ink,
                ),
            )
        },
        content = { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(InkColors.paper)
                    .padding(paddingValues),
            ) {
                // Tab switcher
                TabRow(
                    selectedTabIndex = tabIndex,
                    containerColor = InkColors.paperDark,
                    contentColor = InkColors.ink,
                ) {
                    // A tab's position in RecycleTab.entries is its index here. Clicking updates
                    // the highlight and reloads the list for that tab in the same step.
                    recycleTabs.forEachIndexed { index, tab ->
                        Tab(
                            selected = tabIndex == index,
                            onClick = {
                                tabIndex = index
                                model.loadRecycleItems(tab)
                            },
                            text = {
                                Text(
                                    tab.label,
                                    style = InkTypography.labelLarge,
                                    fontWeight =
                                        if (tabIndex == index) FontWeight.Bold
                                        else FontWeight.Normal,
                                )
                            },
                        )
                    }
                }

                // Spirit stones display
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .background(
                            brush = androidx.compose.ui.graphics.Brush.verticalGradient(
                                colors = listOf(InkColors.paperDark, InkColors.paper),
                            ),
                            shape = androidx.compose.ui.graphics.RectangleShape,
                        )
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Text("💎", fontSize = 24.sp)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "灵石余额：$spiritStones",
                        color = InkColors.ink,
                        style = InkTypography.titleMedium,
                        fontWeight = FontWeight.Bold,
                    )
                }

                // Message
                message?.let {
                    // Every message is shown with the success style whatever it says. Dismissing
                    // clears it in the model, which removes this toast.
                    InkToast(
                        message = it,
                        type = com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType.SUCCESS,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                        onDismiss = { model.clearMessage() },
                    )
                }

                // Recyclable items list
                if (recycleItems.isEmpty()) {
                    // An empty list shows this placeholder instead of the list, including before
                    // the first load has returned.
                    InkEmpty(
                        title = "暂无可回收物品",
                        subtitle = "去妖兽矿或夺宝获取高品质灵草",
                        modifier = Modifier.fillMaxSize(),
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 16.dp),
                        contentPadding = PaddingValues(vertical = 8.dp),
                    ) {
                        // Item ids are the keys, so each id must appear only once in recycleItems;
                        // LazyColumn rejects duplicate keys. The key also keeps each row tied to
                        // its item when the list changes.
                        items(recycleItems, key = { it.item.id }) { recyclableItem ->
                            RecycleItemCard(
                                recycleItem = recyclableItem,
                                onToggleSelect = {
                                    model.toggleSelection(recyclableItem.item.id)
                                },
                                onRecycle = {
                                    model.recycleItem(recyclableItem.item)
                                },
                                onAppraise = {
                                    appraisingItem = recyclableItem.item
                                    actionIndex = 1
                                },
                            )
                            Spacer(Modifier.height(6.dp))
                        }
                        // Adds 80dp of blank space after the last card.
                        item { Spacer(Modifier.height(80.dp)) }
                    }
                }
            }
        },
    )

    // High-tier appraisal confirmation dialog
    if (actionIndex == 1 && appraisingItem != null) {
        // Drawn after the Scaffold, so it sits above the whole screen instead of taking space in
        // the column.
        InkDialog(
            title = "高阶鉴评",
            onDismiss = {
                actionIndex = -1
                appraisingItem = null
            },
            confirmText = "鉴评",
            onConfirm = {
                appraisingItem?.let { item ->
                    model.appraiseItem(item)
                    // Clearing both fields closes the dialog once the appraisal has been
                    // requested.
                    actionIndex = -1
                    appraisingItem = null
                }
            },
        ) {
            Column {
                Text(
                    "消耗资源对该装备进行高阶鉴评",
                    color = InkColors.inkLight,
                    style = InkTypography.bodyMedium,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "鉴评后装备品质可能发生变化（升级或降级）",
                    color = InkColors.gold,
                    style = InkTypography.bodySmall,
                )
            }
        }
    }
}

/**
 * Holds no state of its own. Selection, recycling and appraisal are all passed to the caller
 * through the three callbacks.
 */
@Composable
private fun RecycleItemCard(
    recycleItem: RecycleItem,
    onToggleSelect: () -> Unit,
    onRecycle: () -> Unit,
    onAppraise: () -> Unit,
) {
    InkCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Select checkbox icon
            IconButton(
                onClick = onToggleSelect,
            ) {
                // The checkbox shows recycleItem.isSelected, so it changes only after the model
                // updates the item.
                Text(
                    if (recycleItem.isSelected) "✅" else "⬜",
                    fontSize = 20.sp,
                )
            }

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The count is added only when the quantity is above 1. For example, a
                    // quantity of 3 shows "name x3", while 1 shows the name alone.
                    Text(
                        if (recycleItem.item.quantity > 1) {
                            "${recycleItem.item.name} x${recycleItem.item.quantity}"
                        } else {
                            recycleItem.item.name
                        },
                        color = InkColors.ink,
                        style = InkTypography.bodyMedium,
                        fontWeight = FontWeight.Medium,
                    )
                    Spacer(Modifier.width(8.dp))
                    InkBadge(
                        text = recycleItem.item.quality.label,
                        quality = recycleItem.item.quality,
                    )
                }

                Spacer(Modifier.height(2.dp))

                // A null description becomes an empty line of text.
                Text(
                    recycleItem.item.description ?: "",
                    color = InkColors.inkLight,
                    style = InkTypography.bodySmall,
                )
            }
        }

        Spacer(Modifier.height(6.dp))
        InkDivider()
        Spacer(Modifier.height(6.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // The recycle price is shown as it comes in, with no formatting.
            Text(
                "回收价：${recycleItem.recyclePrice}灵石",
                color = InkColors.gold,
                style = InkTypography.bodyMedium,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Only asks the caller to open the confirmation dialog; nothing is appraised until
                // the dialog is confirmed.
                InkButton(
                    text = "鉴评",
                    onClick = onAppraise,
                    variant = InkButtonVariant.GHOST,
                    modifier = Modifier.width(72.dp),
                )
                // Unlike appraisal, recycling is not confirmed first: onRecycle goes straight to
                // model.recycleItem.
                InkButton(
                    text = "回收",
                    onClick = onRecycle,
                    variant = InkButtonVariant.DANGER,
                    modifier = Modifier.width(72.dp),
                )
            }
        }
    }
}
