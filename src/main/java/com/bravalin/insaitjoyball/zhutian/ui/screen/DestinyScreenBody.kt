/*
 * Draws the destiny screen entirely from state passed in by the caller, with no state of its own.
 * It reads `State` holders during composition, so changes to them redraw the affected parts. User
 * actions only write to the `MutableState` holders: tab index, selected choice, detail and codex
 * targets, and the combo and reset flags. Any dialogs or follow-up logic must react to those same
 * holders. The page runs top to bottom: header with spirit stone count, optional message, combo
 * entry, pending destiny choices, then a tab row whose index picks the owned list, the codex, or
 * the combo list.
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
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.bravalin.insaitjoyball.zhutian.engine.destiny.Destiny
import com.bravalin.insaitjoyball.zhutian.engine.destiny.DestinyPool
import com.bravalin.insaitjoyball.zhutian.ui.component.BackBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * The `MutableState` parameters are the only way out of this body. In the shown code it sets
 * `showDetailDialog`, `showCodexDetail` and `selectedDestiny` only to a destiny, and
 * `showComboDialog` and `showResetConfirm` only to true. Clearing them has to happen where they
 * are observed.
 */
class DestinyScreenBody(
    private val navController: NavController,
    private val activeCombos: List<DestinyCombo>,
    private val ownedIds: State<List<String>>,
    private val levels: State<Map<String, DestinyLevelData>>,
    private val spiritStones: State<Long>,
    private val message: State<String?>,
    private val showComboDialog: MutableState<Boolean>,
    private val pending: State<Boolean>,
    private val choices: State<List<Destiny>>,
    private val selectedDestiny: MutableState<Destiny?>,
    private val tabs: List<String>,
    private val selectedTab: MutableState<Int>,
    private val showDetailDialog: MutableState<Destiny?>,
    private val showResetConfirm: MutableState<Boolean>,
    private val showCodexDetail: MutableState<Destiny?>
) {
    /**
     * `operator invoke` lets a built instance be called like a composable, as `body(padding)`. The
     * caller's `padding` is applied first and then a further 16 dp inset.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
                // Back only pops the navigation back stack and does not touch any of the passed-in
                // state.
                BackBar(title = "命格", onBack = { navController.popBackStack() })

                // 标题行
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Text(
                        text = "命格",
                        style = InkTextStyles.titleLarge,
                        color = InkColors.ink,
                    )
                    // The weighted spacer takes all free width, pushing the spirit stone count to
                    // the right edge of the title row.
                    Spacer(Modifier.weight(1f))
                    Text(
                        text = "灵石: ${spiritStones.value}",
                        style = InkTextStyles.bodySmall,
                        color = InkColors.earth,
                    )
                }

                Spacer(Modifier.height(4.dp))
                Text(
                    "大境界突破时可选择命格，命格将永久影响修仙之路。",
                    style = InkTextStyles.bodySmall,
                    color = InkColors.inkLight,
                )

                // The spacer sits inside `let`, so when `message` is null neither the gap nor the
                // card is emitted.
                message.value?.let {
                    Spacer(Modifier.height(8.dp))
                    InkCard { Text(it) }
                }

                // The combo card appears only when `activeCombos` has entries. Tapping it just
                // raises `showComboDialog`.
                if (activeCombos.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    InkCard(onClick = { showComboDialog.value = true }) {
                        Text("命格")
                    }
                }

                Spacer(Modifier.height(8.dp))

                // 待选命格
                if (pending.value && choices.value.isNotEmpty()) {
                    Text(
                        "天命降临，请选择一项命格",
                        style = InkTextStyles.titleSmall,
                        color = InkColors.cinnabar,
                    )
                    Spacer(Modifier.height(8.dp))
                    // A choice with no entry in `levels` is passed level 1, as its `healthVal`
                    // argument. Tapping records the choice in `selectedDestiny`, and nothing is
                    // granted in this body.
                    choices.value.forEach { destiny ->
                        val healthVal = levels.value[destiny.id]?.level ?: 1
                        DestinyChoiceCard(
                            destiny,
                            ownedIds.value,
                            healthVal,
                            { selectedDestiny.value = destiny }
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    InkDivider()
                } else if (pending.value) {
                    InkCard {
                        Text(
                            "待大境界突破时选择命格",
                            style = InkTextStyles.bodySmall,
                            color = InkColors.inkFaint,
                        )
                    }
                }

                Spacer(Modifier.height(8.dp))

                // Tab
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Each label's list index is what gets stored in `selectedTab`. Only the tab
                    // whose index equals it is drawn `PRIMARY`.
                    tabs.forEachIndexed { i, label ->
                        InkButton(
                            text = label,
                            onClick = { selectedTab.value = i },
                            modifier = Modifier.weight(1f),
                            variant = if (selectedTab.value == i) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))

                // Only indices 0, 1 and 2 have content. Any other value of `selectedTab`, for
                // example a fourth entry in `tabs`, leaves the area below the tab row empty
                // because there is no else branch.
                when (selectedTab.value) {
                    0 -> {
                        // With no owned ids the hint card replaces the list, so the reset button
                        // is also hidden.
                        if (ownedIds.value.isEmpty()) {
                            InkCard {
                                Text("暂无命格，大境界可选命格",
                                    style = InkTextStyles.bodySmall,
                                    color = InkColors.inkFaint
                                )
                            }
                        } else {
                            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                // `owned` is read once while the lazy content is built, and
                                // `items` is sized from it. Each row index therefore maps into
                                // that same list.
                                val owned = ownedIds.value
                                items(owned.size) { idx ->
                                    val id = owned[idx]
                                    // Each row does a linear search of the pool. An owned id
                                    // missing from `DestinyPool.allDestinies` still takes a slot
                                    // but draws no card.
                                    val destiny = DestinyPool.allDestinies.find { it.id == id }
                                    val healthVal = levels.value[id]?.level ?: 1
                                    if (destiny != null) {
                                        DefaultDestinyCard(
                                            destiny = destiny,
                                            healthVal = healthVal,
                                            onClick = { showDetailDialog.value = destiny }
                                        )
                                    }
                                }
                                // The reset button is always the last row of the owned list. It
                                // only raises `showResetConfirm`, leaving the actual reset to
                                // whoever observes that flag.
                                item {
                                    InkButton(
                                        text = "重置命格",
                                        onClick = { showResetConfirm.value = true },
                                        modifier = Modifier.fillMaxWidth(),
                                        variant = InkButtonVariant.GHOST
                                    )
                                }
                            }
                        }
                    }

                    1 -> {
                        // The codex lists every destiny in the pool, in pool order. Each one is
                        // marked owned when its id appears in `ownedIds`.
                        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            val allDestinies = DestinyPool.allDestinies
                            items(allDestinies.size) { idx ->
                                val d = allDestinies[idx]
                                val own = ownedIds.value.contains(d.id)
                                DestinyCodexCard(
                                    destiny = d,
                                    owned = own,
                                    onClick = { showCodexDetail.value = d }
                                )
                            }
                        }
                    }

                    2 -> {
                        // 命格组合
                        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The two explanatory cards and their spacers share one lazy item, so
                            // they always scroll together above the combo rows.
                            item {
                                InkCard { Text("同时拥有对应命格 +5% 经验，加成叠加", style = InkTextStyles.labelSmall, color = InkColors.earth) }
                                Spacer(Modifier.height(4.dp))
                                InkCard { Text("命格之间有隐藏联系…", style = InkTextStyles.labelSmall, color = InkColors.inkFaint) }
                                Spacer(Modifier.height(4.dp))
                            }
                            val combos = activeCombos
                            // All rows come from `activeCombos`, each checked again against
                            // current ownership. A combo counts as active only if every one of its
                            // `destinyIds` is owned. For example, with ids A and B and only A
                            // owned, it is shown inactive. A combo with an empty id list is shown
                            // active, since `all` on an empty list is true.
                            items(combos.size) { idx ->
                                val combo = combos[idx]
                                val active = combo.destinyIds.all { ownedIds.value.contains(it) }
                                DestinyComboCard(combo = combo, active = active)
                            }
                        }
                    }
                }

        }

    }
}
