/*
 * Shows the player's xianyuan point balance and lets them exchange points for the items listed in
 * AdConfig.XIANYUAN_SHOP. The view model exposes the balance and a one-shot message as LiveData,
 * and the balance is loaded once when the screen first composes. Tapping an item's price only
 * stages it in local state. Confirming in the dialog calls vm.exchange, and the result comes back
 * as a message that is shown as a toast and then cleared. Per-item daily purchase counts are read
 * directly from XianyuanManager each time the item list composes.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.config.AdConfig
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastType
import com.bravalin.insaitjoyball.zhutian.ui.component.XianyuanManager
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

@Composable
fun XianyuanShopScreen(navController: NavController) {
    // viewModel() returns the instance tied to the nearest ViewModelStoreOwner, so it survives
    // recomposition and is shared by repeated calls in that scope.
    val vm: XianyuanShopViewModel = viewModel()
    val context = LocalContext.current
    val toastState = rememberInkToastState()
    val scope = rememberCoroutineScope()

    // Starts at 0L until the LiveData emits, so any item with a positive cost shows as disabled
    // until loadPoints has delivered a balance.
    val points by vm.points.observeAsState(0L)
    val message by vm.message.observeAsState()
    val refreshTrigger by vm.refreshTrigger.observeAsState(0)

    // Holds the item waiting for confirmation; null means no dialog is shown, and any non-null
    // value opens the dialog below.
    var showExchangeDialog by remember { mutableStateOf<AdConfig.XianyuanShopItem?>(null) }

    // The Unit key runs this once when the screen enters composition, not on every recomposition.
    LaunchedEffect(Unit) {
        vm.loadPoints(context)
    }

    // Show each new view-model message once as a toast, then clear it
    LaunchedEffect(message) {
        // Clearing the message changes the effect key to null, which restarts the effect as a
        // no-op. It also lets an identical message posted later register as a new value and show
        // again.
        message?.let { msg ->
            val type = if (msg.startsWith("兑换成功")) InkToastType.SUCCESS else InkToastType.WARNING
            toastState.show(msg, type, scope)
            vm.message.value = null
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("仙缘商店", color = InkColors.ink, style = InkTypography.titleLarge) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回",
                            tint = InkColors.ink,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = InkColors.paper),
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            InkCard {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column {
                        Text(
                            "当前可用仙缘",
                            color = InkColors.inkLight,
                            style = InkTypography.bodySmall,
                        )
                        Text(
                            "$points",
                            color = InkColors.gold,
                            style = InkTypography.headlineMedium,
                        )
                    }
                    // The radius 16f is in pixels while the box is 36.dp, so the coin's size
                    // relative to the box varies with screen density.
                    Canvas(modifier = Modifier.size(36.dp)) {
                        drawCoinCanvas(center, 16f)
                    }
                }
            }

            Text(
                "可兑换物品",
                color = InkColors.ink,
                style = InkTypography.titleSmall,
            )

            // Rows follow the order of the config list, and every entry is shown whether or not it
            // can be afforded.
            for (item in AdConfig.XIANYUAN_SHOP) {
                // This is a plain read rather than observed state, so the count only changes on
                // screen when something else causes this block to recompose.
                val dailyBought = XianyuanManager.getShopDailyBought(context, item.id)
                // A dailyLimit of 0 means unlimited. For example, with 500 points, a cost of 300,
                // a limit of 3 and 3 already bought, the result is false; with a limit of 0 it
                // would be true.
                val canExchange = points >= item.cost && (item.dailyLimit == 0 || dailyBought < item.dailyLimit)
                InkCard(modifier = Modifier.fillMaxWidth()) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Text(
                            text = itemIcon(item.id),
                            fontSize = 28.sp,
                        )
                        // The weight takes all remaining width, which keeps the price button
                        // pushed to the right edge.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                item.name,
                                color = InkColors.ink,
                                style = InkTypography.labelMedium,
                            )
                            Spacer(Modifier.height(2.dp))
                            Text(
                                item.description,
                                color = InkColors.inkLight,
                                style = InkTypography.labelSmall,
                            )
                            // Only limited items show a counter. It is gold while purchases remain
                            // and turns inkLight once the limit is reached.
                            if (item.dailyLimit > 0) {
                                Text(
                                    "今日已兑换 $dailyBought/${item.dailyLimit}",
                                    color = if (dailyBought >= item.dailyLimit) InkColors.inkLight else InkColors.gold,
                                    style = InkTypography.labelSmall,
                                )
                            }
                        }
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // The button only opens the confirmation dialog; no points are spent
                            // until the dialog is confirmed.
                            InkButton(
                                text = "${item.cost}仙缘",
                                onClick = { showExchangeDialog = item },
                                enabled = canExchange,
                            )
                        }
                    }
                }
            }
        }
    }

    // The exchange is requested first and the dialog is closed right after. Success or failure is
    // reported later through vm.message rather than here.
    showExchangeDialog?.let { item ->
        InkDialog(
            title = "兑换确认",
            onDismiss = { showExchangeDialog = null },
            confirmText = "确认兑换",
            onConfirm = {
                vm.exchange(context, item)
                showExchangeDialog = null
            },
        ) {
            Text(
                "消耗${item.cost}仙缘积分兑换${item.name}？",
                color = InkColors.ink,
                style = InkTypography.bodyMedium,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                item.description,
                color = InkColors.inkLight,
                style = InkTypography.bodySmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(4.dp))
            // This shows the balance before the exchange, since points only changes once the view
            // model updates its LiveData.
            Text(
                "当前积分：$points",
                color = InkColors.gold,
                style = InkTypography.bodySmall,
            )
        }
    }

    // The toast host is composed last so its content is placed after the scaffold in the
    // composition.
    InkToastHost(toastState)
}

/**
 * Maps known item ids to a single glyph shown as the item's icon. Any id not listed, including new
 * shop entries, falls back to the default glyph.
 */
private fun itemIcon(id: String): String = when (id) {
    "xiulian_jiasu" -> "修"
    "zhenpin_cailiao" -> "材"
    "tupodan" -> "丹"
    "lingshi_1000" -> "石"
    "mingge_suipian" -> "命"
    "yaowang_jinghua" -> "妖"
    "tianpin_fabao" -> "器"
    else -> "物"
}

/**
 * A gold coin with a square hole, drawn around the given centre.
 */
private fun DrawScope.drawCoinCanvas(center: Offset, radius: Float) {
    drawCircle(InkColors.gold, radius, center)
    // The hole's side is 0.6 × radius. With a radius of 16, half is 4.8, so the 9.6-pixel square
    // starts 4.8 pixels left of and above the centre.
    val half = radius * 0.3f
    // The square is filled with the paper colour rather than cleared, so the hole only looks empty
    // against a paper-coloured background.
    drawRect(InkColors.paper, Offset(center.x - half, center.y - half), Size(half * 2, half * 2))
}
