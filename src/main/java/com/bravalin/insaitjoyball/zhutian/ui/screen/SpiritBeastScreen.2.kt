package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastEngine
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastSpecies
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun readTabIndex(state: MutableState<Int>): Int = state.value
private fun writeTabIndex(state: MutableState<Int>, value: Int) { state.value = value }
private fun readSelectedBeast(state: MutableState<SpiritBeast?>): SpiritBeast? = state.value

// ═══════════════════════════════════════════════════════════════
// 灵兽界面对话框状态辅助函数
// ═══════════════════════════════════════════════════════════════

private fun readReleaseFlag(state: MutableState<Boolean>): Boolean = state.value
private fun writeReleaseFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readBreakthroughFlag(state: MutableState<Boolean>): Boolean = state.value
private fun writeBreakthroughFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readEvolveFlag(state: MutableState<Boolean>): Boolean = state.value
private fun writeEvolveFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readLearnFlag(state: MutableState<Boolean>): Boolean = state.value
private fun writeLearnFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readForgetFlag(state: MutableState<Boolean>): Boolean = state.value
private fun writeForgetFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readEquipFlag(state: MutableState<Boolean>): Boolean = state.value
private fun writeEquipFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readSpecies(state: MutableState<SpiritBeastSpecies>): SpiritBeastSpecies = state.value

private fun confirmBreakthrough(vm: SpiritBeastViewModel, beast: SpiritBeast, flagState: MutableState<Boolean>, beastState: MutableState<SpiritBeast?>) {
    // After the call, the dialog flag and the selection are both reset, so the dialog closes and
    // no stale beast stays selected.
    vm.attemptBreakthrough(beast.id); writeBreakthroughFlag(flagState, false); writeSelectedBeast(beastState, null)
}

private fun confirmEvolve(vm: SpiritBeastViewModel, beast: SpiritBeast, flagState: MutableState<Boolean>, beastState: MutableState<SpiritBeast?>) {
    vm.evolveBeast(beast.id); writeEvolveFlag(flagState, false); writeSelectedBeast(beastState, null)
}

private fun learnSkillAction(vm: SpiritBeastViewModel, beast: SpiritBeast, skillName: String) {
    vm.learnSkill(beast.id, skillName)
}

private fun forgetSkillAction(vm: SpiritBeastViewModel, beast: SpiritBeast, skillName: String) {
    vm.forgetSkill(beast.id, skillName)
}

private fun equipItemAction(
    vm: SpiritBeastViewModel, beast: SpiritBeast, scope: CoroutineScope, toastState: InkToastState, eq: BeastEquipment
) {
    vm.equipItem(beast.id, eq)
    // The equip call is issued first. The feedback then runs in a coroutine of the given scope,
    // not inline.
    scope.launch { equipFeedback(toastState, eq) }
}

private fun unequipItemAction(vm: SpiritBeastViewModel, beast: SpiritBeast, slot: BeastEquipmentSlot) {
    vm.unequipItem(beast.id, slot)
}

private fun releaseBeastAction(
    vm: SpiritBeastViewModel, beast: SpiritBeast, selectedBeast: MutableState<SpiritBeast?>, showRelease: MutableState<Boolean>
) {
    // The return value of releaseBeast is used as the spirit-stone gain in the message. beast.name
    // comes from the parameter, so it stays readable after the selection is cleared.
    val gain = vm.releaseBeast(beast.id)
    vm.message.value = "放生${beast.name}，获得灵石$gain"
    // Clearing the selection and the flag together closes the release dialog and the detail view
    // in one step.
    writeSelectedBeast(selectedBeast, null); writeReleaseFlag(showRelease, false)
}

// ═══════════════════════════════════════════════════════════════
// 我的灵兽Tab
// ═══════════════════════════════════════════════════════════════

@Composable
private fun MyBeastsTab(
    beasts: List<SpiritBeast>,
    beastDataMap: Map<String, BeastExtendedData>,
    realm: RealmType,
    onSelectBeast: (SpiritBeast) -> Unit,
    onAdventure: (SpiritBeast) -> Unit,
    onTrain: (SpiritBeast) -> Unit,
    onTrial: (SpiritBeast) -> Unit,
    onRest: (SpiritBeast) -> Unit
) {
    // The cap depends on the realm. The label only shows it and does not limit beasts.size.
    val max = SpiritBeastEngine.maxCapturedBeasts(realm)
    Text(
        "已捕获 ${beasts.size}/$max",
        style = InkTextStyles.labelSmall,
        color = InkColors.inkLight
    )
    // The counter above is still drawn when the list is empty. Only the list is replaced by an
    // empty card.
    if (beasts.isEmpty()) {
        InkCard { }
        return
    }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Keys are the beast ids, so each row's state follows its beast when the list changes
        // order. Compose requires keys to be unique, so two beasts with the same id in one list
        // would fail.
        items(beasts.size, key = { beasts[it].id }) { index ->
            MyBeastsItem(beasts, beastDataMap, onSelectBeast, onAdventure, onTrain, onTrial, onRest, index)
        }
    }
}

// ═══════════════════════════════════════════════════════════════
// 灵兽互动Tab
// ═══════════════════════════════════════════════════════════════

@Composable
private fun InteractionTab(
    beasts: List<SpiritBeast>,
    beastDataMap: Map<String, BeastExtendedData>,
    onInteraction: (String, String) -> Unit
) {
    if (beasts.isEmpty()) {
        InkCard { }
        return
    }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        items(beasts.size, key = { beasts[it].id }) { index ->
            InteractionItem(beasts, beastDataMap, onInteraction, index)
        }
    }
}

// ═══════════════════════════════════════════════════════════════
// 互动按钮
// ═══════════════════════════════════════════════════════════════

@Composable
private fun InteractionButton(
    label: String, uses: Int, max: Int, onClick: () -> Unit, modifier: Modifier = Modifier
) = InkButton(
    text = "$label(${max - uses})", onClick = onClick, modifier = modifier,
    variant = InkButtonVariant.GHOST, enabled = uses < max
)
