package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Text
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation
import com.bravalin.insaitjoyball.zhutian.engine.formation.FormationEngine
import com.bravalin.insaitjoyball.zhutian.engine.formation.FormationPool
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import kotlinx.coroutines.delay

@Composable
fun FormationScreen(controller: NavController, model: FormationViewModel = viewModel()) {
    var selectedTab by remember { mutableIntStateOf(0) }
    // Kept as a MutableState object rather than a delegated var so the list and grid items can set
    // it directly. Any non-null value opens the detail dialog below.
    val selectedFormation = remember { mutableStateOf<Formation?>(null) }
    var showDetailDialog by remember { mutableStateOf(false) }
    var showUpgradeDialog by remember { mutableStateOf(false) }
    var showLayoutDialog by remember { mutableStateOf(false) }
    var showCounterDialog by remember { mutableStateOf(false) }
    var showBattleDialog by remember { mutableStateOf(false) }

    // Until each LiveData emits, these defaults are used. Availability is first computed for
    // LIAN_QI with no learned ids.
    val learnedIds by model.learnedIds.observeAsState(emptyList())
    val activeFormationId by model.activeFormationId.observeAsState()
    val activeFormationTurns by model.activeFormationTurns.observeAsState(0)
    val spiritStones by model.spiritStones.observeAsState(0L)
    val playerRealm by model.playerRealm.observeAsState(RealmType.LIAN_QI)
    val message by model.message.observeAsState()
    val fragments by model.fragments.observeAsState(emptyList())
    val formationLevels by model.formationLevels.observeAsState(emptyMap())
    val formationSlots by model.formationSlots.observeAsState(emptyList())



    // The Unit key runs load once when the screen enters composition, not on every recomposition.
    LaunchedEffect(Unit) { model.load() }
    // Clears a shown message after 2.5 seconds
    LaunchedEffect(message) {
        // Keyed on the message, so a newer message cancels the pending delay and restarts it,
        // giving each message the full 2.5 seconds. Setting it to null relaunches the effect,
        // which then does nothing.
        if (message != null) { delay(2500); model.message.value = null }
    }

    val tabs = listOf("已学阵法", "阵法图鉴", "残卷收集")
    // Recomputed on every recomposition from the current realm and learned ids.
    val availableFormations = FormationEngine.getAvailableFormations(playerRealm, learnedIds)
    // Null when nothing is active or the id matches no formation in the pool, and then the active
    // card is not shown.
    val activeFormation = activeFormationId?.let { id -> FormationPool.allFormations.find { it.id == id } }

    Column(
        modifier = Modifier.fillMaxSize().background(InkColors.paperDark).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Header
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("→", color = InkColors.ink, style = InkTypography.titleLarge, modifier = Modifier.clickable { controller.popBackStack() }.padding(end = 8.dp))
            Text("阵法", color = InkColors.ink, style = InkTypography.titleLarge)
            Spacer(Modifier.weight(1f))
            Text("灵石: $spiritStones", color = InkColors.earth, style = InkTypography.bodyMedium)
        }



        activeFormation?.let { af ->
            InkCard(modifier = Modifier.fillMaxWidth()) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("当前阵法：", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                    InkBadge(af.name, quality = af.quality)
                    Spacer(Modifier.width(8.dp))
                    Text("剩余${activeFormationTurns}回合", color = InkColors.jade, style = InkTypography.bodySmall)
                }
            }
        }

        // Message
        message?.let { msg ->
            InkCard {
                Text(msg, color = InkColors.jade, style = InkTypography.bodyMedium)
            }
        }

        // Tabs
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            tabs.forEachIndexed { index, tab ->
                InkButton(
                    text = tab,
                    onClick = { selectedTab = index },
                    modifier = Modifier.weight(1f),
                    variant = if (selectedTab == index) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST
                )
            }
        }

        // The indices follow the order of the tabs list.
        when (selectedTab) {
            0 -> {
                // When nothing is available, a single hint card is shown instead of an empty list.
                if (availableFormations.isEmpty()) {
                    InkCard(modifier = Modifier.fillMaxWidth()) {
                        Text("尚未学得阵法，上山寻访", color = InkColors.inkFaint, style = InkTypography.bodySmall)
                    }
                } else {
                    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(availableFormations) { f ->
                            formationAvailableItem(
                                formation = f,
                                levels = formationLevels,
                                realm = playerRealm,
                                activeId = activeFormationId,
                                stones = spiritStones,
                                selectedFormation = selectedFormation
                            )
                        }
                    }
                }
            }
            1 -> {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The catalogue lists every formation in the pool. learnedIds is passed so
                    // each cell can tell learned from unlearned.
                    items(FormationPool.allFormations) { f ->
                        formationGridItem(
                            formation = f,
                            learnedIds = learnedIds,
                            selectedFormation = selectedFormation
                        )
                    }
                }
            }
            2 -> {
                LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The two fragment cards always come before the per-formation rows.
                    item { FragmentInfoCard() }
                    item { FragmentSourceCard() }
                    items(FormationPool.allFormations) { f ->
                        formationListItem(
                            formation = f,
                            model = model,
                            fragments = fragments,
                            learnedIds = learnedIds
                        )
                    }
                }
            }
        }
    }

    // Detail dialog
    selectedFormation.value?.let { formation ->
        val isLearned = learnedIds.contains(formation.id)
        val isActive = formation.id == activeFormationId
        val setupCost = getActualSetupCost(playerRealm, formation)
        // Setup needs the formation learned, enough stones and not already active. For example, a
        // cost of 120 with 100 stones leaves it disabled.
        val canSetup = isLearned && spiritStones >= setupCost && !isActive
        val levelData = formationLevels[formation.id]
        // A formation with no level record is treated as level 1. The battle dialog uses the same
        // default.
        val level = levelData?.level ?: 1

        FormationDetailDialog(
            formation = formation,
            isLearned = isLearned,
            isActive = isActive,
            canSetup = canSetup,
            setupCost = setupCost,
            level = level,
            levelData = levelData,
            onDismiss = { selectedFormation.value = null },
            onSetup = { model.setupFormation(formation); selectedFormation.value = null },
            onUpgrade = { showUpgradeDialog = true },
            onLayout = { model.loadFormationSlots(formation.id); showLayoutDialog = true },
            onBattle = { showBattleDialog = true },
            onCounter = { showCounterDialog = true }
        )
    }

    // Upgrade dialog
    if (showUpgradeDialog) {
        // Each follow-up dialog needs both its flag and a selected formation. Clearing the
        // selection hides it even while the flag is still true.
        selectedFormation.value?.let { formation ->
            val levelData = formationLevels[formation.id]
            UpgradeDialog(
                formation = formation,
                levelData = levelData,
                spiritStones = spiritStones,
                onDismiss = { showUpgradeDialog = false },
                onConfirm = { confirmUpgrade(model, formation) },
                onCancel = { cancelUpgrade(model, formation) }
            )
        }
    }

    // Layout dialog
    if (showLayoutDialog) {
        selectedFormation.value?.let { formation ->
            LayoutDialog(
                formation = formation,
                slots = formationSlots,
                onDismiss = { showLayoutDialog = false },
                onSlotChanged = { slotIdx, from, to -> model.changeSlot(formation, slotIdx, from, to) },
                onSlotSelected = { slotIdx -> model.selectSlot(formation, slotIdx) },
                slotBonus = model.slotBonus
            )
        }
    }

    // Battle dialog
    if (showBattleDialog) {
        selectedFormation.value?.let { formation ->
            val levelData = formationLevels[formation.id]
            val level = levelData?.level ?: 1
            val setupCost = getActualSetupCost(playerRealm, formation)
            BattleDialog(
                formation = formation,
                level = level,
                setupCost = setupCost,
                onDismiss = { showBattleDialog = false }
            )
        }
    }

    // Counter dialog
    if (showCounterDialog) {
        selectedFormation.value?.let { formation ->
            val counters = model.getFormationCounters(formation.id)
            CounterDialog(
                formation = formation,
                counters = counters,
                onDismiss = { showCounterDialog = false }
            )
        }
    }
}
