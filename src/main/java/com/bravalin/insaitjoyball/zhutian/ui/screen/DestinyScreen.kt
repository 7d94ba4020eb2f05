/*
 * Builds the destiny screen. It turns DestinyViewModel LiveData into Compose state and keeps local
 * flags for five dialogs and a tab index. It hands all of this to DestinyScreenBody, and the
 * result of that call draws the Scaffold content. Each dialog is composed after the Scaffold,
 * shows while its flag is non-null or true, and closes by resetting that flag. Confirm actions go
 * back to the view model through chooseDestiny, upgradeDestiny and resetDestinies. The card
 * composables at the end each draw one destiny or combo, using color to mark ownership, conflict
 * or whether a combo is active.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.engine.destiny.Destiny
import com.bravalin.insaitjoyball.zhutian.engine.destiny.DestinyPool
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * 命格界面：从 DestinyViewModel 构建 DestinyScreenBody 的状态，并显示其标志打开的对话框。
 */
@Composable
fun DestinyScreen(
    navController: NavController,
    viewModel: DestinyViewModel = viewModel()
) {
    // Each LiveData gets a default, so before the first emission the screen sees no owned ids, an
    // empty level map, 0 stones, no message, no pending choice and no choices. The State objects
    // themselves, not their values, are handed to the body.
    val ownedIds = viewModel.ownedDestinyIds.observeAsState(emptyList())
    val levels = viewModel.destinyLevels.observeAsState(emptyMap())
    val spiritStones = viewModel.spiritStones.observeAsState(0L)
    val message = viewModel.message.observeAsState(null)
    val pending = viewModel.pendingChoice.observeAsState(false)
    val choices = viewModel.availableChoices.observeAsState(emptyList())
    // These flags survive recomposition but not leaving the screen. A non-null Destiny opens its
    // matching dialog (choice confirm, owned detail or codex detail), the booleans open the combo
    // and reset dialogs, and selectedTab indexes the three tab labels passed to the body.
    val showComboDialog = remember { mutableStateOf(false) }
    val selectedDestiny = remember { mutableStateOf<Destiny?>(null) }
    val selectedTab = remember { mutableStateOf(0) }
    val showDetailDialog = remember { mutableStateOf<Destiny?>(null) }
    val showResetConfirm = remember { mutableStateOf(false) }
    val showCodexDetail = remember { mutableStateOf<Destiny?>(null) }
    // Keyed on the owned id list, so getActiveCombos runs again only when that list changes, not
    // on every recomposition. The same list feeds both the body and the combo dialog.
    val activeCombos = remember(ownedIds.value) { viewModel.getActiveCombos() }

    // Keyed on Unit, so load runs once each time the screen enters composition.
    LaunchedEffect(Unit) { viewModel.load() }

    // The body receives the observed states and the mutable dialog flags; what it returns is
    // invoked with the Scaffold's inner padding.
    val body = DestinyScreenBody(
        navController, activeCombos, ownedIds, levels, spiritStones, message, showComboDialog,
        pending, choices, selectedDestiny, listOf("已有命格", "命格图鉴", "命格组合"), selectedTab,
        showDetailDialog, showResetConfirm, showCodexDetail
    )
    Scaffold(containerColor = InkColors.paper) { padding -> body(padding) }

    // Confirming passes the held destiny's id to chooseDestiny and then clears the selection to
    // close the dialog. Dismissing only clears it, so nothing is chosen.
    selectedDestiny.value?.let { d ->
        InkDialog(
            title = "选择命格",
            onDismiss = { selectedDestiny.value = null },
            confirmText = "确定",
            onConfirm = {
                viewModel.chooseDestiny(d.id)
                selectedDestiny.value = null
            }
        ) {
            Text("确定选择「${d.name}」？命格将永久影响修仙之路。", style = InkTextStyles.bodyMedium, color = InkColors.ink)
        }
    }

    // data is the level entry for this destiny's id and may be absent.
    showDetailDialog.value?.let { d ->
        val data = levels.value[d.id]
        InkDialog(title = d.name, onDismiss = { showDetailDialog.value = null }, dismissText = "关闭") {
            LazyColumn {
                item { Text(d.description, style = InkTextStyles.bodySmall, color = InkColors.inkLight) }
                item { with(DestinyDetailDescriptionDivider) { Content() } }
                item { with(DestinyDetailEffectsTitle) { Content() } }
                item { DestinyEffectLines(d) }
                item { with(DestinyDetailEffectsDivider) { Content() } }
                // Without a level entry, the level line and upgrade button are left out. For
                // example, level 3 with 5 of 10 fragments reads Lv.3 碎片 5/10. This file does no
                // fragment check before calling upgradeDestiny.
                if (data != null) {
                    item {
                        Text("Lv.${data.level}  碎片 ${data.fragments}/${data.fragmentsToNext}",
                            style = InkTextStyles.bodySmall, color = InkColors.earth)
                        InkButton(text = "升级", onClick = { viewModel.upgradeDestiny(d.id) }, modifier = Modifier.fillMaxWidth())
                    }
                }
            }
        }
    }

    showCodexDetail.value?.let { d ->
        InkDialog(title = d.name, onDismiss = { showCodexDetail.value = null }, dismissText = "关闭") {
            LazyColumn {
                item { with(DestinyCodexLegendTitle) { Content() } }
                item { Text(d.description, style = InkTextStyles.bodySmall, color = InkColors.inkLight) }
                item { with(DestinyCodexDescriptionDivider) { Content() } }
                item { with(DestinyCodexEffectsTitle) { Content() } }
                item { DestinyEffectLines(d) }
                item { with(DestinyCodexEffectsDivider) { Content() } }
                item { with(DestinyCodexPairingTitle) { Content() } }
                item {
                    // Exclusion ids are resolved to names through DestinyPool.allDestinies, and
                    // ids with no match are dropped. An empty result, whether from no exclusions
                    // or from none found, shows the any-pairing text. Ids named X and Y give
                    // 与X、Y互斥.
                    val names = d.exclusiveWith.mapNotNull { id -> DestinyPool.allDestinies.find { it.id == id }?.name }
                    Text(if (names.isEmpty()) "可与任意命格搭配" else "与${names.joinToString("、")}互斥",
                        style = InkTextStyles.bodySmall, color = InkColors.inkLight)
                }
                item { with(DestinyCodexPairingDivider) { Content() } }
            }
        }
    }

    // Lists only activeCombos, each drawn with active = true. With none active, the dialog holds
    // just the hint and two dividers.
    if (showComboDialog.value) {
        InkDialog(title = "命格组合", onDismiss = { showComboDialog.value = false }, dismissText = "关闭") {
            LazyColumn {
                item { with(DestinyComboHint) { Content() } }
                item { with(DestinyComboHintDivider) { Content() } }
                activeCombos.forEach { combo ->
                    item { DestinyComboCard(combo = combo, active = true) }
                }
                item { with(DestinyComboEndDivider) { Content() } }
            }
        }
    }

    // Confirm calls resetDestinies and closes the dialog. The 500-stone figure in the text is
    // fixed here and is not compared with spiritStones in this file.
    if (showResetConfirm.value) {
        InkDialog(
            title = "重置命格",
            onDismiss = { showResetConfirm.value = false },
            confirmText = "重置",
            onConfirm = {
                viewModel.resetDestinies()
                showResetConfirm.value = false
            }
        ) {
            Text("重置将清除所有命格，消耗500灵石。", style = InkTextStyles.bodyMedium, color = InkColors.ink)
        }
    }
}

/**
 * Shared by both detail dialogs: draws one jade line per effects entry as key: value, and an empty
 * effects collection emits nothing.
 */
@Composable
private fun DestinyEffectLines(destiny: Destiny) {
    destiny.effects.forEach { (key, value) ->
        Text("$key: $value", style = InkTextStyles.bodySmall, color = InkColors.jade)
    }
}

/** 待选命格卡：与已拥有命格互斥时标出。 */
@Composable
internal fun DestinyChoiceCard(destiny: Destiny, ownedIds: List<String>, healthVal: Int, onClick: () -> Unit) {
    // A conflict exists when any id in exclusiveWith is already owned; an empty exclusiveWith
    // never conflicts.
    val conflict = destiny.exclusiveWith.any { it in ownedIds }
    InkCard(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), onClick = onClick) {
        Row {
            Text(destiny.name, style = InkTextStyles.titleSmall, color = InkColors.ink, modifier = Modifier.weight(1f))
            // The level tag shows healthVal exactly as the caller passes it.
            Text("Lv.$healthVal", style = InkTextStyles.labelSmall, color = InkColors.earth)
        }
        Text(destiny.description, style = InkTextStyles.bodySmall, color = InkColors.inkLight)
        if (conflict) Text("与已拥有命格冲突", style = InkTextStyles.labelSmall, color = InkColors.cinnabar)
    }
}

/** 已拥有命格卡 */
@Composable
internal fun DefaultDestinyCard(destiny: Destiny, healthVal: Int, onClick: () -> Unit) {
    InkCard(modifier = Modifier.fillMaxWidth(), onClick = onClick) {
        Row {
            Text(destiny.name, style = InkTextStyles.titleSmall, color = InkColors.ink, modifier = Modifier.weight(1f))
            Text("Lv.$healthVal", style = InkTextStyles.labelSmall, color = InkColors.earth)
        }
        Text(destiny.description, style = InkTextStyles.bodySmall, color = InkColors.inkLight)
    }
}

/** 图鉴卡：未获得的命格以淡墨显示。 */
@Composable
internal fun DestinyCodexCard(destiny: Destiny, owned: Boolean, onClick: () -> Unit) {
    // Unowned destinies fade the name and status tag to inkFaint, while the description keeps
    // inkLight either way.
    InkCard(modifier = Modifier.fillMaxWidth(), onClick = onClick) {
        Row {
            Text(destiny.name, style = InkTextStyles.titleSmall,
                color = if (owned) InkColors.ink else InkColors.inkFaint, modifier = Modifier.weight(1f))
            Text(if (owned) "已拥有" else "未获得", style = InkTextStyles.labelSmall,
                color = if (owned) InkColors.jade else InkColors.inkFaint)
        }
        Text(destiny.description, style = InkTextStyles.bodySmall, color = InkColors.inkLight)
    }
}

/** 命格组合卡 */
@Composable
internal fun DestinyComboCard(combo: DestinyCombo, active: Boolean) {
    // No onClick is given, so this card is display only. active turns the name gold and the bonus
    // text jade; otherwise both use inkFaint.
    InkCard(modifier = Modifier.fillMaxWidth()) {
        Row {
            Text(combo.name, style = InkTextStyles.titleSmall,
                color = if (active) InkColors.gold else InkColors.inkFaint, modifier = Modifier.weight(1f))
            Text(combo.type, style = InkTextStyles.labelSmall, color = InkColors.earth)
        }
        Text(combo.description, style = InkTextStyles.bodySmall, color = InkColors.inkLight)
        Spacer(Modifier.height(2.dp))
        Text(combo.bonusDesc, style = InkTextStyles.bodySmall, color = if (active) InkColors.jade else InkColors.inkFaint)
    }
}
