/*
 * Renders the talisman screen with two tabs: one lists the talismans the player's realm can draw,
 * and the other shows two equipped slots. All data comes from a TalismanViewModel as LiveData
 * observed as Compose state, and loading starts once when the screen enters composition. The
 * selected tab index picks which private tab composable renders below the shared header, resource
 * row, message card and last-drawn card. Drawing affordability compares the observed spirit stone
 * count against TalismanEngine.calculateDrawCost. The ad button's callback refills stones through
 * the view model and falls back to a toast when that returns false.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.talisman.DrawnTalisman
import com.bravalin.insaitjoyball.zhutian.engine.talisman.Talisman
import com.bravalin.insaitjoyball.zhutian.engine.talisman.TalismanEngine
import com.bravalin.insaitjoyball.zhutian.engine.talisman.TalismanType
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import kotlinx.coroutines.launch

/**
 * 符箓界面：绘制与装备两个标签页。
 */
@Composable
fun TalismanScreen(navController: NavController) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so returning to
    // this screen within the same owner reuses the loaded state instead of building a fresh one.
    val vm: TalismanViewModel = viewModel()
    val context = androidx.compose.ui.platform.LocalContext.current
    // Each observeAsState default is what the UI shows until the LiveData first emits: realm
    // LIAN_QI, 0 stones and no equipped talismans; message and last-drawn stay null and their
    // cards are hidden.
    val realm by vm.playerRealm.observeAsState(RealmType.LIAN_QI)
    val stones by vm.spiritStones.observeAsState(0L)
    val equipped by vm.equippedTalismans.observeAsState(emptyList())
    val msg by vm.message.observeAsState()
    val lastDrawn by vm.lastDrawnTalisman.observeAsState()

    val adState = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val scope = rememberCoroutineScope()
    val tabs = listOf("绘制符箓", "已装备")
    // The tab index lives in remember, so it survives recomposition but resets to the draw tab
    // whenever the screen leaves composition.
    var selectedTab by remember { mutableStateOf(0) }

    // Keying on Unit runs load once per entry into composition; later recompositions caused by
    // stone or realm updates do not reload.
    LaunchedEffect(Unit) { vm.load() }

    Scaffold(
        containerColor = InkColors.paper
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(InkColors.paper)
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // 顶部
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                InkButton(text = "返回", onClick = { navController.popBackStack() }, variant = InkButtonVariant.GHOST)
                Spacer(Modifier.weight(1f))
                Text("符箓", color = InkColors.ink, style = InkTextStyles.titleMedium)
                Spacer(Modifier.weight(1f))
                // Two equal weighted spacers plus this fixed 60dp trailing spacer offset the back
                // button's width, so the title sits roughly centred rather than shifted right.
                Spacer(Modifier.width(60.dp))
            }

            // 资源
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text("灵石：$stones", color = InkColors.gold, style = InkTextStyles.bodyMedium)
                Text("境界：${realm.label}", color = InkColors.inkLight, style = InkTextStyles.bodyMedium)
            }

            // 消息
            msg?.let {
                InkCard {
                    Text(it)
                }
            }

            // 绘制结果
            AnimatedVisibility(visible = lastDrawn != null, enter = fadeIn()) {
                // lastDrawn is a delegated property, so it cannot be smart-cast; the inner let
                // re-reads it and renders nothing if it is null while the visibility animation is
                // still settling.
                lastDrawn?.let { drawn ->
                    InkCard {
                        Text(
                            drawn.name,
                            color = qualityColor(drawn.quality),
                            style = InkTextStyles.bodyMedium
                        )
                    }
                }
            }

            // Tab栏
            TabRow(
                selectedTabIndex = selectedTab,
                containerColor = InkColors.ink,
                contentColor = InkColors.gold,
                indicator = { tabPositions ->
                    TabRowDefaults.Indicator(
                        Modifier.tabIndicatorOffset(tabPositions[selectedTab]),
                        color = InkColors.gold
                    )
                }
            ) {
                tabs.forEachIndexed { idx, label ->
                    Text(
                        label,
                        modifier = Modifier.clickable { selectedTab = idx }
                    )
                }
            }

            // There is no else branch; any index other than 0 or 1 renders no tab content.
            when (selectedTab) {
                0 -> DrawTab(vm, realm, stones, onAd = {
                    com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi(
                        context, toastState, scope, "符箓灵石补充",
                        {
                            // The callback asks the view model to grant stones for the ad; when
                            // talismanStoneByAd returns false, the toast is shown on the screen's
                            // coroutine scope, since show is launched as a coroutine.
                            if (!vm.talismanStoneByAd()) scope.launch { toastState.show("今日仙缘广告次数已尽") }
                        },
                        adState
                    )
                })
                1 -> EquippedTab(vm, equipped)
            }
        }
    }
    // The toast host reads the same toastState that the ad callback triggers, so the ad flow's
    // toasts appear here.
    com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost(toastState)
}

@Composable
private fun DrawTab(vm: TalismanViewModel, realm: RealmType, stones: Long, onAd: () -> Unit) {
    // remember(realm) recomputes the list only when the realm changes; stone updates recompose the
    // tab without querying the engine again.
    val available = remember(realm) { TalismanEngine.getAvailableTalismans(realm) }
    if (available.isEmpty()) {
        InkCard {
            Text(
                "修为不足，无法绘制符箓。\n提升境界以解锁更多符箓种类。",
                color = InkColors.inkLight,
                style = InkTextStyles.bodyMedium
            )
        }
        // Returning early skips the list entirely, so the low-stone banner never appears when
        // nothing is unlocked.
        return
    }

    // 灵石不足提示 + 广告按钮
    val anyUnaffordable = available.any { t -> stones < TalismanEngine.calculateDrawCost(t) }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (anyUnaffordable) {
            item {
                InkCard {
                    Text(
                        "灵石不足。",
                        color = InkColors.cinnabar,
                        style = InkTextStyles.bodyMedium
                    )
                    Spacer(Modifier.height(8.dp))
                    InkButton(text = "观看广告", onClick = onAd)
                }
            }
        }
        // Items are keyed by talisman id, so ids must be unique within the available list;
        // LazyColumn rejects duplicate keys at runtime.
        items(available, key = { it.id }) { t ->
            val canAfford = stones >= TalismanEngine.calculateDrawCost(t)
            TalismanCard(
                talisman = t,
                actualDrawCost = TalismanEngine.calculateDrawCost(t),
                canAfford = canAfford,
                onDraw = { vm.drawTalisman(t) }
            )
        }
    }
}

@Composable
private fun TalismanCard(talisman: Talisman, actualDrawCost: Int, canAfford: Boolean, onDraw: () -> Unit) {
    InkCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        talisman.name,
                        color = qualityColor(talisman.quality),
                        style = InkTextStyles.bodyMedium
                    )
                    Spacer(Modifier.width(6.dp))
                    InkBadge(text = talisman.quality.label, quality = talisman.quality)
                    Spacer(Modifier.width(4.dp))
                    InkBadge(text = typeLabel(talisman.type))
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    talisman.description,
                    color = InkColors.inkLight,
                    style = InkTextStyles.bodySmall
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    "效果：${effectLabel(talisman.effect, talisman.effectValue)} | 持续${talisman.duration}回合",
                    color = InkColors.azure,
                    style = InkTextStyles.bodySmall
                )
                Spacer(Modifier.height(2.dp))
                // This line switches to cinnabar when canAfford is false, matching the disabled
                // button below, so the reason the button is inactive is visible.
                Text(
                    "需求：${talisman.requiredRealm.label} | 消耗：${actualDrawCost}灵石",
                    color = if (canAfford) InkColors.jade else InkColors.cinnabar,
                    style = InkTextStyles.bodySmall
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // When the player cannot afford the talisman, the button is both disabled and shown in the
        // GHOST variant, so it looks inactive and ignores taps.
        InkButton(
            text = "绘制",
            onClick = onDraw,
            variant = if (canAfford) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST,
            enabled = canAfford
        )
    }
}

@Composable
private fun EquippedTab(vm: TalismanViewModel, list: List<DrawnTalisman>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("装备栏（${list.size}/2）", color = InkColors.ink, style = InkTextStyles.labelLarge)
        repeat(2) { index ->
            val slot = list.getOrNull(index)
            if (slot != null) {
                InkCard {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    "槽位${index + 1}：",
                                    color = InkColors.inkLight,
                                    style = InkTextStyles.labelMedium
                                )
                                Text(
                                    slot.name,
                                    color = qualityColor(slot.quality),
                                    style = InkTextStyles.bodyMedium
                                )
                                Spacer(Modifier.width(4.dp))
                                InkBadge(
                                    text = slot.quality.label,
                                    quality = slot.quality
                                )
                            }
                            Spacer(Modifier.height(4.dp))
                            Text(
                                effectLabel(slot.effect, slot.effectValue),
                                color = InkColors.azure,
                                style = InkTextStyles.bodySmall
                            )
                            Spacer(Modifier.height(2.dp))
                            Text(
                                "剩余使用次数：${slot.remainingUses} | 持续${slot.duration}回合",
                                color = InkColors.inkLight,
                                style = InkTextStyles.bodySmall
                            )
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    InkButton(
                        text = "卸下",
                        onClick = { vm.unequipTalisman(index) },
                        variant = InkButtonVariant.DANGER,
                    )
                }
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(80.dp)
                        .border(1.dp, InkColors.inkFaint, RoundedCornerShape(4.dp))
                        .background(
                            InkColors.paperDark.copy(alpha = 0.3f),
                            RoundedCornerShape(4.dp)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text("槽位${index+1}：空", color = InkColors.inkFaint, style = InkTextStyles.bodyMedium)
                }
            }
        }
        // With an empty list, both empty placeholders still render, and this hint card is added
        // beneath them.
        if (list.isEmpty()) {
            InkCard {
                Text(
                    "当前未装备符箓。\n前往绘制界面绘制符箓。",
                    color = InkColors.inkLight,
                    style = InkTextStyles.bodyMedium
                )
            }
        }
    }
}

/**
 * The when is exhaustive over Quality with no else, so adding a quality value fails compilation
 * here until it gets a colour. EARTH and DIVINE share gold.
 */
private fun qualityColor(quality: Quality): Color = when (quality) {
    Quality.COMMON -> InkColors.inkFaint
    Quality.SPIRIT -> InkColors.azure
    Quality.MYSTIC -> InkColors.purple
    Quality.TRUE -> InkColors.fire
    Quality.EARTH -> InkColors.gold
    Quality.HEAVEN -> InkColors.cinnabar
    Quality.IMMORTAL -> InkColors.cinnabarLight
    Quality.DIVINE -> InkColors.gold
}

/**
 * The mapping is exhaustive over TalismanType, so a new type must be given a label here before the
 * code compiles.
 */
private fun typeLabel(type: TalismanType): String = when (type) {
    TalismanType.ATTACK -> "攻击"
    TalismanType.DEFENSE -> "防御"
    TalismanType.SUPPORT -> "辅助"
    TalismanType.SPECIAL -> "特殊"
}

/**
 * Fractional effects are multiplied by 100 and truncated by toInt, so 0.25 shows as 25%. "damage"
 * truncates the raw value, so 120.7 shows as 120. "demon_damage" prints the Double as is, for
 * example +0.5. Flag-style effects ignore the value, and an unrecognised key is shown as the key
 * string itself.
 */
private fun effectLabel(effect: String, value: Double): String = when (effect) {
    "damage" -> "造成${value.toInt()}点伤害"
    "damage_reduction" -> "减伤${(value*100).toInt()}%"
    "heal" -> "恢复${(value*100).toInt()}%生命"
    "all_stat_boost" -> "全属性+${(value*100).toInt()}%"
    "crit_boost" -> "暴击率+${(value*100).toInt()}%"
    "speed_boost" -> "速度提升${(value*100).toInt()}%"
    "dispel_formation" -> "破除阵法禁制"
    "demon_damage" -> "对妖伤害+$value"
    "immune_fatal" -> "免疫致命一击"
    "dungeon_bonus" -> "秘境收益+${(value*100).toInt()}%"
    "breakthrough_bonus" -> "突破概率+${(value*100).toInt()}%"
    "tribulation_reduction" -> "雷劫伤害-${(value*100).toInt()}%"
    "cultivation_bonus" -> "修炼效率+${(value*100).toInt()}%"
    "immune_control" -> "免疫控制"
    "reveal_weakness" -> "洞察敌方弱点"
    "flee_guaranteed" -> "保证逃离战斗"
    "no_exp_loss" -> "死亡不损失修为"
    else -> effect
}
