package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation
import com.bravalin.insaitjoyball.zhutian.engine.formation.FormationType
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors

@Composable
private fun CounterDialog(formation: Formation, counters: List<FormationCounter>, onDismiss: () -> Unit) {
    InkDialog(title = "${formation.name}\u76f8\u514b\u5173\u7cfb", onDismiss = onDismiss) {
        // The 600dp cap keeps the dialog bounded, and longer counter lists scroll inside the
        // LazyColumn.
        LazyColumn(
            modifier = Modifier.heightIn(max = 600.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item { counterHint() }
            // An empty list shows one hint item in place of rows. The header, note and dismiss
            // button appear either way.
            if (counters.isEmpty()) item { counterEmptyHint() }
            else items(counters) { counter -> CounterRow(counter) }
            item { counterSpacer() }
            item { counterNote() }
            item { CounterDismissButton(onDismiss) }
        }
    }
}

/**
 * This when has no else branch, so adding a FormationType will not compile until it gets a label
 * here and a colour below.
 */
private fun formationTypeLabel(type: FormationType) = when (type) {
    FormationType.ATTACK -> "\u653b\u51fb"; FormationType.DEFENSE -> "\u9632\u5fa1"; FormationType.SUPPORT -> "\u8f85\u52a9"; FormationType.TRAP -> "\u9677\u9631"
}

private fun formationTypeColor(type: FormationType) = when (type) {
    FormationType.ATTACK -> InkColors.cinnabar; FormationType.DEFENSE -> InkColors.azure
    FormationType.SUPPORT -> InkColors.jade; FormationType.TRAP -> InkColors.purple
}

/**
 * Values are fractions shown as percentages; toInt() drops the fraction toward zero, so 0.155
 * becomes "15%". Only demon_damage shows the raw multiplier, so 1.5 reads "x1.5". Unknown keys
 * fall back to "key: value".
 */
private fun describeFormationEffect(key: String, value: Double): String = when (key) {
    "attack_bonus" -> "\u653b\u51fb\u52a0\u6210+${(value * 100).toInt()}%"
    "crit_guaranteed" -> "\u5fc5\u5b9a\u66b4\u51fb"
    "enemy_stun_chance" -> "\u654c\u65b9\u7729\u6655\u6982\u7387${(value * 100).toInt()}%"
    "all_stat_bonus" -> "\u5168\u5c5e\u6027+${(value * 100).toInt()}%"
    "hp_regen" -> "\u6bcf\u56de\u5408\u56de\u590d${(value * 100).toInt()}%\u751f\u547d"
    "demon_damage" -> "\u5bf9\u5996\u9b54\u4f24\u5bb3x$value"
    "speed_bonus" -> if (value < 0) "\u654c\u65b9\u901f\u5ea6${(value * 100).toInt()}%" else "\u901f\u5ea6\u52a0\u6210+${(value * 100).toInt()}%"
    "defense_bonus" -> "\u9632\u5fa1\u52a0\u6210+${(value * 100).toInt()}%"
    "immune_control" -> "\u514d\u75ab\u63a7\u5236"
    "cultivation_bonus" -> "\u4fee\u70bc\u6548\u7387+${(value * 100).toInt()}%"
    else -> "$key: $value"
}

// Writers for the screen's compose state.
private fun setIntState(state: MutableIntState, value: Int) { state.intValue = value }
private fun setFormationState(state: MutableState<Formation?>, formation: Formation?) { state.value = formation }

// Readers for the screen's compose state.
private fun readStringList(state: State<List<String>>): List<String> = state.value
private fun readString(state: State<String?>): String? = state.value
private fun readInteger(state: State<Int?>): Int? = state.value
private fun readLong(state: State<Long?>): Long? = state.value
private fun readRealmType(state: State<RealmType>): RealmType = state.value
private fun readLabel(state: State<String?>): String? = state.value
private fun readFragments(state: State<List<FormationFragment>>): List<FormationFragment> = state.value
private fun readLevelData(state: State<Map<String, FormationLevelData>>): Map<String, FormationLevelData> = state.value
private fun readSlots(state: State<List<FormationSlot>>): List<FormationSlot> = state.value
