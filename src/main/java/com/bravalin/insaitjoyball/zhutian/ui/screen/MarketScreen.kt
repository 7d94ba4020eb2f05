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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.resource.ResourceEngine
import com.bravalin.insaitjoyball.zhutian.preset.MaterialPool
import com.bravalin.insaitjoyball.zhutian.ui.component.BackBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.CommissionItem
import com.bravalin.insaitjoyball.zhutian.viewmodel.MarketItem
import com.bravalin.insaitjoyball.zhutian.viewmodel.MarketTier
import com.bravalin.insaitjoyball.zhutian.viewmodel.MarketViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 坊市交易界面
 */
@Composable
fun MarketScreen(
    navController: NavController,
    viewModel: MarketViewModel = viewModel()
) {
    val marketItems by viewModel.marketItems.observeAsState(emptyList())
    val currentTier by viewModel.currentTier.observeAsState(MarketTier.COMMON)
    val spiritStones by viewModel.spiritStones.observeAsState(0L)
    val message by viewModel.message.observeAsState()
    val inventoryItems by viewModel.inventoryItems.observeAsState(emptyList())
    val currentRealm by viewModel.currentRealm.observeAsState(RealmType.LIAN_QI)
    val commissionItems by viewModel.commissionItems.observeAsState(emptyList())
    // Tab 0 is highlighted at start while COMMON is loaded at 81. The two agree only if COMMON is
    // the first MarketTier entry.
    var selectedTab by remember { mutableIntStateOf(0) }
    val tiers = MarketTier.entries
    // 错误/警告 Dialog 状态：重要提示用 Dialog 确保用户注意到
    var errorMsg by remember { mutableStateOf<String?>(null) }

    val adHelperState = rememberAdHelperState()
    val inkToastState = rememberInkToastState()
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    LaunchedEffect(Unit) {
        // The first load always uses COMMON, whatever the player's realm is.
        viewModel.loadMarket(MarketTier.COMMON)
    }
    // 监听 message 变化：消息 2.5 秒后自动清除；错误/警告类消息额外弹 Dialog
    LaunchedEffect(message) {
        message?.let { msg ->
            // 判断消息级别：含"不足"、"已用完"、"未找到"等负面词 → 用 Dialog
            val isError = msg.contains("不足") || msg.contains("已用完") || msg.contains("未找到")
            if (isError) {
                // Only errorMsg is set here, never cleared. The dialog therefore stays open after
                // the message is cleared at 92, until the user dismisses it.
                errorMsg = msg
            }
            delay(2500)
            viewModel.clearMessage()
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        BackBar("坊市交易") { navController.popBackStack() }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("坊市", style = InkTypography.titleLarge, color = InkColors.ink)
            Text(
                "灵石：$spiritStones",
                style = InkTypography.titleMedium,
                color = InkColors.gold
            )
        }

        // 灵石不足 100 时显示"观仙缘"广告按钮
        if (spiritStones < 100 && viewModel.marketStoneAdRemaining > 0) {
            InkButton(
                text = "观仙缘·补充购物灵石",
                onClick = {
                    showAdWithUi(
                        context, inkToastState, coroutineScope,
                        locationName = "坊市灵石补充",
                        onReward = {
                            val success = viewModel.supplementStoneByAd()
                            if (!success) {
                                // The failure toast is launched on the screen's coroutine scope. A
                                // reward that the view model rejects still gives visible feedback
                                // this way.
                                coroutineScope.launch { inkToastState.show("灵石补充失败", coroutineScope) }
                            }
                        },
                        adState = adHelperState
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                variant = InkButtonVariant.GHOST
            )
        }

        // 各档坊市页签，境界不足时标注所需境界
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            tiers.forEachIndexed { index, tier ->
                val realmOk = currentRealm.order >= tier.realmReq.order
                val label = if (realmOk) tier.label else "${tier.label}(${tier.realmReq.label})"
                InkButton(
                    text = label,
                    onClick = {
                        selectedTab = index
                        if (realmOk) {
                            viewModel.loadMarket(tier)
                        } else {
                            // Writing message directly triggers the same auto-clear and dialog
                            // logic as messages coming from the view model.
                            viewModel.message.value =
                                "境界不足，需要${tier.realmReq.label}才能进入${tier.label}"
                        }
                    },
                    modifier = Modifier.weight(1f),
                    variant = if (selectedTab == index) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            InkButton(
                text = "刷新",
                onClick = { viewModel.refreshMarket() },
                modifier = Modifier.weight(1f),
                variant = InkButtonVariant.SECONDARY
            )
            InkButton(
                text = "回收",
                onClick = {
                    selectedTab = tiers.size
                    viewModel.loadInventory()
                },
                modifier = Modifier.weight(1f),
                variant = if (selectedTab == tiers.size) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST
            )
        }

        // 消息提示（成功消息用墨绿色，错误/警告会同时弹 Dialog）
        message?.let { msg ->
            InkCard {
                Text(
                    msg,
                    style = InkTypography.bodyMedium,
                    color = if (msg.contains("成功")) InkColors.jade else InkColors.cinnabar
                )
            }
        }

        if (selectedTab < tiers.size) {
            // 坊市商品列表
            Text(
                "${currentTier.label} · 商品列表",
                style = InkTypography.titleSmall,
                color = InkColors.inkLight
            )
            // The empty-state card is shown in addition to the forEach, which renders nothing for
            // an empty list.
            if (marketItems.isEmpty()) {
                InkCard { Text("暂无货物…", style = InkTypography.bodyMedium, color = InkColors.inkLight) }
            }
            marketItems.forEach { item ->
                MarketItemCard(item, spiritStones) { viewModel.buyItem(item) }
            }
        } else {
            // 回收物品列表
            Text("回收 · 背包物品", style = InkTypography.titleSmall, color = InkColors.inkLight)
            if (inventoryItems.isEmpty()) {
                InkCard { Text("背包空空，无可回收之物…", style = InkTypography.bodyMedium, color = InkColors.inkLight) }
            }
            inventoryItems.forEach { item ->
                RecycleItemCard(item) { viewModel.recycleItem(item) }
            }
        }
        // 委托悬赏
        InkDivider()
        Text("每日委托", style = InkTypography.titleSmall, color = InkColors.inkLight)
        if (commissionItems.isEmpty()) {
            InkCard { Text("暂无委托…", style = InkTypography.bodyMedium, color = InkColors.inkLight) }
        }
        commissionItems.forEach { item ->
            CommissionCard(item) { viewModel.completeCommission(item) }
        }
    }

    // 错误 / 警告 Dialog —— 重要提示用 Dialog 确保用户注意到
    errorMsg?.let { msg ->
        InkDialog(title = "提示", onDismiss = { errorMsg = null }) {
            Column {
                Text(msg, style = InkTypography.bodyMedium, color = InkColors.ink)
                Spacer(Modifier.height(12.dp))
                InkButton("知道了", { errorMsg = null }, Modifier.fillMaxWidth(), InkButtonVariant.PRIMARY)
            }
        }
    }
    // Toast 渲染区：观仙缘反馈
    InkToastHost(state = inkToastState)
}

@Composable
private fun MarketItemCard(item: MarketItem, spiritStones: Long, onBuy: () -> Unit) {
    InkCard {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(item.name, style = InkTypography.bodyLarge, color = InkColors.ink)
            Spacer(Modifier.width(8.dp))
            InkBadge(item.quality.label, item.quality)
            Spacer(Modifier.width(6.dp))
            // Type strings not listed here produce an empty badge label rather than an error.
            val typeLabel = when (item.type) { "pill" -> "丹药"; "artifact" -> "法宝"; "gongfa" -> "功法"; "skill" -> "技能"; "material", "catalog_material" -> "材料"; else -> "" }
            InkBadge(typeLabel, null)
        }
        Spacer(Modifier.height(4.dp))
        Text(item.description, style = InkTypography.bodySmall, color = InkColors.inkLight)
        Spacer(Modifier.height(6.dp))
        InkDivider()
        Spacer(Modifier.height(6.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("价格：${item.price}灵石", style = InkTypography.bodyMedium, color = InkColors.gold)
                Spacer(Modifier.width(12.dp))
                Text("库存：${item.stock}", style = InkTypography.bodyMedium, color = InkColors.inkLight)
            }
            InkButton(
                text = "购买",
                onClick = onBuy,
                modifier = Modifier.width(80.dp),
                variant = InkButtonVariant.PRIMARY,
                enabled = spiritStones >= item.price && item.stock > 0
            )
        }
    }
}

@Composable
private fun RecycleItemCard(item: Item, onRecycle: () -> Unit) {
    // 根据物品类型用对应模板计算回收价
    val engine = remember { ResourceEngine() }
    // 材料物品：通过名称反查模板以计算精确回收价，查不到则用品质估算价
    val recyclePrice = remember(item) {
        when (item.type) {
            ItemType.MATERIAL -> {
                // Matching is by name only, and the first template with that name wins.
                val template = MaterialPool.allMaterials
                    .find { it.name == item.name }
                if (template != null) engine.calculateRecyclePrice(template)
                else (item.quality.order + 1) * 15
            }
            else -> engine.calculateRecyclePrice(item)
        }
    }
    InkCard {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(item.name, style = InkTypography.bodyLarge, color = InkColors.ink)
            Spacer(Modifier.width(8.dp))
            InkBadge(item.quality.label, item.quality)
        }
        Spacer(Modifier.height(4.dp))
        // Item.description may be null here, unlike MarketItem.description, so an empty string is
        // shown instead.
        Text(item.description ?: "", style = InkTypography.bodySmall, color = InkColors.inkLight)
        Spacer(Modifier.height(6.dp))
        InkDivider()
        Spacer(Modifier.height(6.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("回收价：${recyclePrice}灵石", style = InkTypography.bodyMedium, color = InkColors.gold)
            InkButton(
                text = "回收",
                onClick = onRecycle,
                modifier = Modifier.width(80.dp),
                variant = InkButtonVariant.DANGER
            )
        }
    }
}

@Composable
private fun CommissionCard(item: CommissionItem, onComplete: () -> Unit) {
    InkCard {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(item.name, style = InkTypography.bodyLarge, color = InkColors.ink)
            Spacer(Modifier.width(8.dp))
            InkBadge(item.requireQuality.label, item.requireQuality)
        }
        Spacer(Modifier.height(4.dp))
        Text(item.description, style = InkTypography.bodySmall, color = InkColors.inkLight)
        Spacer(Modifier.height(6.dp))
        InkDivider()
        Spacer(Modifier.height(6.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The requirement text is built as count, then quality label, then type label,
                // with no separators. For example: 3, then the quality label, then the type label.
                Text(
                    "需求：${item.requireCount}${item.requireQuality.label}${item.requireType.label}",
                    style = InkTypography.bodySmall, color = InkColors.inkLight
                )
                Spacer(Modifier.width(12.dp))
                Text("奖励：${item.rewardStones}灵石", style = InkTypography.bodyMedium, color = InkColors.gold)
            }
            InkButton(
                text = "提交",
                onClick = onComplete,
                modifier = Modifier.width(80.dp),
                variant = InkButtonVariant.PRIMARY
            )
        }
    }
}
