/*
 * Builds the formation screen: a top bar, a two-label tab row and the content for the view model's
 * active tab, all stacked in a paper-coloured column. State flows one way, from the view model's
 * state into the composables, while user actions go back as view model calls. Three local UI
 * values control the layers drawn before the column: the doctrine manager dialog, the formation
 * detail overlay and the equip slot picker. Picking a formation in the first tab sets selectedId,
 * which opens the overlay. Its equip action sets equipTarget, and choosing a slot equips the
 * formation and clears that value.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkTopBar
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

@Composable
fun FormationScreen(
    onBack: () -> Unit,
    vm: FormationViewModel = viewModel()
) {
    // collectAsState recomposes this screen each time the view model emits a new state, so every
    // section below reads the latest snapshot.
    val state by vm.state.collectAsState()
    val dispatcher = vm.dispatcher

    // These are held with remember, not rememberSaveable, so the open overlay or dialog is
    // forgotten once this composable leaves composition.
    var selectedId by remember { mutableStateOf<String?>(null) }
    var equipTarget by remember { mutableStateOf<Formation?>(null) }
    var showDoctrineManager by remember { mutableStateOf(false) }

    // ── Doctrine Manager Dialog ──────────────────────────────────────────
    if (showDoctrineManager) {
        // Adding or training a doctrine goes through the view model, and the dialog only closes
        // through onDismiss.
        DoctrineManagerDialog(
            dispatcher = dispatcher,
            currentDoctrineLevels = state.doctrineLevels,
            onAddDoctrine = { vm.addDoctrineBook(it) },
            onTrain = { vm.trainDoctrine(it) },
            onDismiss = { showDoctrineManager = false }
        )
    }

    // ── Detail Overlay ────────────────────────────────────────────────────
    selectedId?.let { id ->
        // Resolve formation: check unlocked map first, then all formations (fallback)
        val target = state.unlockedFormations[id]
            ?: state.allFormations.find { it.id == id }
        // The id is looked up among unlocked formations first, then among all formations, so a
        // formation that is not yet learned can still show its details.
        if (target != null) {
            // Equipping does not happen here. It stores the formation so the slot picker opens,
            // and the overlay stays until onDismiss clears selectedId.
            FormationDetailOverlay(
                formation = target,
                unlocked = state.hasLearned(id),
                level = state.levelOf(id),
                hasOpportunity = state.hasOpportunity,
                onLearn = { vm.learnFormation(target) },
                onTrain = { vm.trainFormation(id, target) },
                onEquip = { equipTarget = target },
                onDismiss = { selectedId = null }
            )
        } else {
            // If the id matches no formation, clearing it removes the overlay on the next
            // recomposition instead of leaving an empty layer.
            selectedId = null
        }
    }

    // ── Equip Pick Dialog ──────────────────────────────────────────────────
    equipTarget?.let { f ->
        EquipPickDialog(
            formation = f,
            onPick = { slot -> vm.equipFormation(slot, f); equipTarget = null },
            onDismiss = { equipTarget = null }
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(InkColors.paper)
            .statusBarsPadding()
    ) {
        // ── Header ───────────────────────────────────────────────────────
        InkTopBar("镇寨要塞", onBack = onBack)

        // ── Tab Row ──────────────────────────────────────────────────────
        val tabs = listOf("奇门阵列", "兵法修行")
        // Only indices 0 and 1 have tab labels, while the when block below also renders content
        // for index 2.
        androidx.compose.material3.TabRow(
            selectedTabIndex = state.activeTab,
            containerColor = InkColors.paperDark,
            contentColor = InkColors.cinnabar,
            modifier = Modifier.fillMaxWidth()
        ) {
            // Each tab's index is both its selected test and the value passed to changeTab, so
            // label order must match the branches below.
            tabs.forEachIndexed { idx, label ->
                Tab(
                    selected = state.activeTab == idx,
                    onClick = { vm.changeTab(idx) },
                    text = {
                        Text(
                            text = label,
                            style = InkTypography.labelSmall,
                            fontWeight = FontWeight.Medium
                        )
                    }
                )
            }
        }

        // ── Tab Content ──────────────────────────────────────────────────
        when (state.activeTab) {
            // Tapping a formation only opens its overlay, but training from the list calls the
            // view model directly.
            0 -> FormationTab(
                state = state,
                onSelectFormation = { selectedId = it },
                onTrainFormation = { id, f -> vm.trainFormation(id, f) }
            )
            // This tab can only ask for the manager dialog to open, by setting the flag that the
            // top of this function reads.
            1 -> DoctrineTab(
                state = state,
                dispatcher = dispatcher,
                onManageDoctrines = { showDoctrineManager = true }
            )
            // Leaving this view calls changeTab(0) rather than onBack, so the user returns to the
            // formation tab instead of leaving the screen.
            2 -> Tab2SwordBoots(
                viewModel = vm,
                onBack = { vm.changeTab(0) }
            )
        }
    }
}
