/*
 * Renders the formation screen: a header with the spirit stone count, an optional card for the
 * active formation, a short-lived message card, and three tabs. The tabs list the player's
 * available formations, a grid of every formation in the pool, and fragment progress. Data comes
 * in from the view model's LiveData through observeAsState, and actions go back out through calls
 * such as setupFormation, upgradeFormation, placeSlotItem and clearSlot. Tapping any formation
 * card writes it into one shared selectedFormation state, and that state opens the detail dialog.
 * The upgrade, layout, battle and counter dialogs are switched by boolean flags and read the same
 * selection, so each shows only while a formation is selected. Helper composables draw the rows,
 * cards, slots and effect lines, and describeFormationEffect turns effect keys into display text.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation
import com.bravalin.insaitjoyball.zhutian.engine.formation.FormationEngine
import com.bravalin.insaitjoyball.zhutian.engine.formation.FormationPool
import com.bravalin.insaitjoyball.zhutian.engine.formation.FormationType
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkOutlinedButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import kotlinx.coroutines.delay

/**
 * Root composable for the screen. The default viewModel() call returns the view model scoped to
 * the current ViewModelStoreOwner, so recompositions reuse one instance instead of creating a new
 * one.
 */
@Composable
fun FormationScreen(controller: NavController, model: FormationViewModel = viewModel()) {
    // Index into tabs below; 0, 1 and 2 match the branches of the when further down, and any other
    // value shows no tab content.
    var selectedTab by remember { mutableIntStateOf(0) }
    // Kept as a MutableState object rather than a delegated var so it can be handed to list items
    // that write the tapped formation into it; null means no formation is selected and no dialog
    // is shown.
    val selectedFormation = remember { mutableStateOf<Formation?>(null) }
    var showDetailDialog by remember { mutableStateOf(false) }
    // The flags from here on each gate one sub-dialog, and that dialog renders only while its flag
    // is true and selectedFormation is non-null.
    var showUpgradeDialog by remember { mutableStateOf(false) }
    var showLayoutDialog by remember { mutableStateOf(false) }
    var showCounterDialog by remember { mutableStateOf(false) }
    var showBattleDialog by remember { mutableStateOf(false) }

    // Initial values give the first composition non-null data before the LiveData emits;
    // activeFormationId and message have no initial value, so they start as null.
    val learnedIds by model.learnedIds.observeAsState(emptyList())
    val activeFormationId by model.activeFormationId.observeAsState()
    val activeFormationTurns by model.activeFormationTurns.observeAsState(0)
    val spiritStones by model.spiritStones.observeAsState(0L)
    val playerRealm by model.playerRealm.observeAsState(RealmType.LIAN_QI)
    // A null message hides the message card; a non-null one shows it and starts the clearing
    // effect below.
    val message by model.message.observeAsState()
    val fragments by model.fragments.observeAsState(emptyList())
    val formationLevels by model.formationLevels.observeAsState(emptyMap())
    // Slots for the formation whose layout was last initialised; the layout dialog reads this list
    // as is.
    val formationSlots by model.formationSlots.observeAsState(emptyList())



    // Keyed on Unit, so load runs once when the screen enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) { model.load() }
    // Clears a shown message after 2.5 seconds
    LaunchedEffect(message) {
        // Keying on message restarts the effect for every new message and cancels the pending
        // delay, so each message gets the full 2500 ms. The LaunchedEffect coroutine runs on the
        // composition's main dispatcher, and that is where the LiveData value can be set directly.
        if (message != null) { delay(2500); model.message.value = null }
    }

    // Tab labels; their order must match the when branches, since the tab index picks the branch.
    val tabs = listOf("已学阵法", "阵法图鉴", "残卷收集")
    // Recomputed on every recomposition from the current realm and learned ids; this list alone
    // feeds tab 0.
    val availableFormations = FormationEngine.getAvailableFormations(playerRealm, learnedIds)
    // Resolves the active id against the full pool; a null id, or an id not found in the pool,
    // gives null and hides the active formation card.
    val activeFormation = activeFormationId?.let { id -> FormationPool.allFormations.find { it.id == id } }

    Column(
        modifier = Modifier.fillMaxSize().background(InkColors.paperDark).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Header
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The arrow text acts as the back button by popping the navigation back stack.
            Text("→", color = InkColors.ink, style = InkTypography.titleLarge, modifier = Modifier.clickable { controller.popBackStack() }.padding(end = 8.dp))
            Text("阵法", color = InkColors.ink, style = InkTypography.titleLarge)
            Spacer(Modifier.weight(1f))
            // Shows the raw Long stone count from the view model, 0 until it emits.
            Text("灵石: $spiritStones", color = InkColors.earth, style = InkTypography.bodyMedium)
        }



        // Shown only when the active id resolves to a pool formation.
        activeFormation?.let { af ->
            InkCard(modifier = Modifier.fillMaxWidth()) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("当前阵法：", color = InkColors.inkLight, style = InkTypography.bodyMedium)
                    InkBadge(af.name, quality = af.quality)
                    Spacer(Modifier.width(8.dp))
                    // Remaining turns of the active formation; starts at 0 until
                    // activeFormationTurns emits.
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
            // Each tab button writes its own index into selectedTab, and only the button whose
            // index matches gets the PRIMARY style.
            tabs.forEachIndexed { index, tab ->
                InkButton(
                    text = tab,
                    onClick = { selectedTab = index },
                    modifier = Modifier.weight(1f),
                    variant = if (selectedTab == index) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST
                )
            }
        }

        // Picks the tab body from selectedTab; every branch fills the rest of the column.
        when (selectedTab) {
            0 -> {
                // An empty available list shows a single hint card instead of the list.
                if (availableFormations.isEmpty()) {
                    InkCard(modifier = Modifier.fillMaxWidth()) {
                        Text("尚未学得阵法，上山寻访", color = InkColors.inkFaint, style = InkTypography.bodySmall)
                    }
                } else {
                    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each row writes its formation into selectedFormation when tapped, which
                        // opens the detail dialog.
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
                // Two fixed columns over the whole pool, learned or not; formationGridItem decides
                // per cell whether the content is masked.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Iterates FormationPool.allFormations, not the learned list, so every
                    // formation gets a cell.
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
                    // The first two list entries are fixed content lambdas shown above the
                    // per-formation fragment cards.
                    item(content = FormationScrollLabel)
                    item(content = FormationDropHintCardItem)
                    // One fragment card per pool formation; each card looks up its own fragment
                    // record and learn state.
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
        // Compares against the observed active id, so the dialog updates as soon as setupFormation
        // changes it.
        val isActive = formation.id == activeFormationId
        // The cost depends on the player's realm as well as the formation, so it is recomputed
        // here rather than read from the formation.
        val setupCost = getActualSetupCost(playerRealm, formation)
        // Setup needs all three conditions: learned, enough stones, and not already active. For
        // example, a cost of 120 with 100 stones gives false.
        val canSetup = isLearned && spiritStones >= setupCost && !isActive
        val levelData = formationLevels[formation.id]
        // A formation with no level record counts as level 1.
        val level = levelData?.level ?: 1

        // onSetup clears the selection after calling setupFormation, which closes this dialog.
        // onLayout calls initFormationSlots before raising the flag so the layout dialog reads
        // slots prepared for this formation.
        FormationDetailDialog(
            formation = formation,
            isLearned = isLearned,
            isActive = isActive,
            canSetup = canSetup,
            actualSetupCost = setupCost,
            level = level,
            levelData = levelData,
            onDismiss = { selectedFormation.value = null },
            onSetup = { model.setupFormation(formation); selectedFormation.value = null },
            onUpgrade = { showUpgradeDialog = true },
            onLayout = { model.initFormationSlots(formation.id); showLayoutDialog = true },
            onBattle = { showBattleDialog = true },
            onCounter = { showCounterDialog = true }
        )
    }

    // Upgrade dialog
    if (showUpgradeDialog) {
        // Reads the same selection as the detail dialog; clearing the selection hides this dialog
        // even while its flag is still true.
        selectedFormation.value?.let { formation ->
            val levelData = formationLevels[formation.id]
            // Neither callback closes the dialog; the new level and experience appear through
            // formationLevels after the view model updates them.
            UpgradeDialog(
                formation = formation,
                data = levelData,
                spiritStones = spiritStones,
                onDismiss = { showUpgradeDialog = false },
                onUpgrade = { upgrade(formation, model) },
                onAddExp = { addExp(formation, model) }
            )
        }
    }

    // Layout dialog
    if (showLayoutDialog) {
        // getSlotBonus is called on each recomposition while the dialog is open, so the bonus list
        // follows slot changes as they recompose.
        selectedFormation.value?.let { formation ->
            LayoutDialog(
                formation = formation,
                slots = formationSlots,
                onDismiss = { showLayoutDialog = false },
                onPlaceItem = { slotIdx, name, type -> placeItem(formation, model, slotIdx, name, type) },
                onClearSlot = { slotIdx -> clearSlot(formation, model, slotIdx) },
                slotBonus = model.getSlotBonus()
            )
        }
    }

    // Battle dialog
    if (showBattleDialog) {
        // Level and setup cost are worked out again here the same way as for the detail dialog, so
        // both dialogs show the same numbers.
        selectedFormation.value?.let { formation ->
            val levelData = formationLevels[formation.id]
            val level = levelData?.level ?: 1
            val setupCost = getActualSetupCost(playerRealm, formation)
            // Display only; its one callback just lowers the flag.
            BattleDialog(
                formation = formation,
                level = level,
                actualSetupCost = setupCost,
                onDismiss = { showBattleDialog = false }
            )
        }
    }

    // Counter dialog
    if (showCounterDialog) {
        // The counter list is fetched from the view model on each recomposition of this block.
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

/**
 * Returns the Int held by a MutableIntState.
 */
private fun readIntState(state: MutableIntState): Int = state.intValue

/**
 * Returns the formation held by a non-null formation state.
 */
private fun readFormationState(state: MutableState<Formation>): Formation = state.value

/**
 * Returns the Boolean held by a state.
 */
private fun readBoolState(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writes a Boolean into the given state, which triggers recomposition of its readers.
 */
private fun setBoolState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Setup cost of the formation for the currently selected realm.
private fun getActualSetupCost(realm: RealmType, formation: Formation): Int {
    // This wrapper takes the realm first, while the engine takes the formation first; callers in
    // this document pass the realm first.
    return FormationEngine.calculateSetupCost(formation, realm)
}

/**
 * Writes the index into the given int state through setIntState.
 */
private fun selectIndex(formationIndex: Int, state: MutableIntState) {
    setIntState(state, formationIndex)
}

/**
 * Prepares the slots first and then raises the flag, the same order the detail dialog's onLayout
 * uses, so the layout dialog never opens on slots from another formation.
 */
private fun initSlotsAndOpen(
    formation: Formation,
    viewModel: FormationViewModel,
    state: MutableState<Boolean>
) {
    viewModel.initFormationSlots(formation.id)
    setBoolState(state, true)
}

private fun upgrade(formation: Formation, viewModel: FormationViewModel) {
    // Forwards only the id; the checks for experience and stones are left to upgradeFormation.
    viewModel.upgradeFormation(formation.id)
}

private fun addExp(formation: Formation, viewModel: FormationViewModel) {
    // Adds a fixed 50 experience per call; any stone charge for this action is left to
    // addFormationExp.
    viewModel.addFormationExp(formation.id, 50)
}

private fun placeItem(
    formation: Formation,
    viewModel: FormationViewModel,
    index: Int,
    name: String,
    type: String
) {
    // Forwards the slot index with the item name and type taken from the placement pair chosen in
    // SlotRow.
    viewModel.placeSlotItem(formation.id, index, name, type)
}

private fun clearSlot(formation: Formation, viewModel: FormationViewModel, slotIndex: Int) {
    // Clears by formation id and slot index; the slot list refreshes through formationSlots.
    viewModel.clearSlot(formation.id, slotIndex)
}

// Draws a single formation grid cell: a card holding the formation name, its
// type and quality badges, and its required realm, shown in full when learned
// and masked otherwise.
@Composable
private fun FormationGridItem(
    formation: Formation,
    isLearned: Boolean,
    onClick: () -> Unit,
) {
    // Passing onClick to InkCard makes the whole cell tappable, masked or not.
    InkCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Learned cells show name, badges and realm; unlearned cells hide the name and show
            // only the realm needed to unlock.
            if (isLearned) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = formation.name,
                        style = InkTypography.bodyMedium,
                        color = InkColors.ink,
                        fontWeight = FontWeight.Medium,
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Only the quality badge receives a quality; the type badge passes null.
                    InkBadge(text = formationTypeLabel(formation.type), quality = null)
                    // The same label text and quality are used for the quality badge in
                    // FormationRow and the detail dialog.
                    InkBadge(text = formation.quality.label, quality = formation.quality)
                }
                Text(
                    text = "${formation.requiredRealm.label}可学",
                    style = InkTypography.bodySmall,
                    color = InkColors.inkFaint,
                )
            } else {
                // Placeholder in place of the name so unlearned formations stay hidden in the
                // catalogue.
                Text(
                    text = "???",
                    style = InkTypography.bodyMedium,
                    color = InkColors.inkFaint,
                    fontWeight = FontWeight.Medium,
                )
                // The realm label plus a fixed suffix; unlike the learned branch, no badges are
                // drawn.
                Text(
                    text = "${formation.requiredRealm.label}境界解锁",
                    style = InkTypography.bodySmall,
                    color = InkColors.inkFaint,
                )
            }
        }
    }
}

// Detail dialog for a formation: header, level, effects, description and
// actions laid out in a lazy column. Unlearned formations show only a hint.
@Composable
private fun FormationDetailDialog(
    formation: Formation,
    isLearned: Boolean,
    isActive: Boolean,
    canSetup: Boolean,
    actualSetupCost: Int,
    level: Int,
    levelData: FormationLevelData?,
    onDismiss: () -> Unit,
    onSetup: () -> Unit,
    onUpgrade: () -> Unit,
    onLayout: () -> Unit,
    onBattle: () -> Unit,
    onCounter: () -> Unit
) {
    // The title is masked with the same placeholder the grid uses when the formation is not
    // learned.
    InkDialog(title = if (isLearned) formation.name else "???", onDismiss = onDismiss) {
        // Capped at 600 dp so long effect lists scroll inside the dialog instead of growing past
        // the screen.
        LazyColumn(
            modifier = Modifier.heightIn(max = 600.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Unlearned formations get one centred item with quality and required realm, and no
            // actions.
            if (!isLearned) {
                item {
                    Box(modifier = Modifier.fillMaxSize().padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("此阵法尚未领悟")
                            Spacer(Modifier.height(8.dp))
                            // Uses MaterialTheme typography rather than InkTypography, unlike most
                            // text on the screen.
                            Text("${formation.quality.label}阵法", style = MaterialTheme.typography.labelMedium, color = InkColors.inkFaint)
                            Text("领悟条件：${formation.requiredRealm.label}", style = MaterialTheme.typography.bodySmall, color = InkColors.inkLight)
                        }
                    }
                }
            } else {
                // Header row with the section title on the left and the quality badge pushed right
                // by SpaceBetween.
                item { Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) { Text("阵法详情", fontWeight = FontWeight.Bold); InkBadge(formation.quality.label, quality = formation.quality) } }
                item {
                    Column {
                        Text("阵法等级", style = MaterialTheme.typography.labelMedium); Spacer(Modifier.height(4.dp))
                        // Shows the level passed in, which is 1 when there is no level record.
                        Text("Lv.$level", style = MaterialTheme.typography.labelSmall, color = InkColors.inkLight)
                    }
                }
                // One dot per level, so level 3 draws three dots; repeat with zero or a negative
                // count draws none.
                item { Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.CenterVertically) { repeat(level) { Text(text = "●", style = MaterialTheme.typography.bodyMedium, color = InkColors.cinnabar) } } }
                // Shows the realm-adjusted cost passed in from the screen, not a raw value on the
                // formation.
                item { Column { Text("定阵消耗", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Medium); Text("${actualSetupCost} 灵石", style = MaterialTheme.typography.bodySmall, color = InkColors.earth) } }
                // Type label and required realm joined by a vertical bar.
                item { Column { Text("性质", style = MaterialTheme.typography.labelMedium); Text("${formationTypeLabel(formation.type)} | ${formation.requiredRealm.label}", style = MaterialTheme.typography.bodySmall) } }
                item { HorizontalDivider() }; item { Text("阵法效果", fontWeight = FontWeight.Medium) }
                // The effects map becomes a list so the lazy items API can take it, and each entry
                // is drawn by FormationDetailItem with the current level.
                formation.effects.entries.toList().let { effectsList ->
                    items(effectsList) { entry -> FormationDetailItem(entry, level) }
                }
                // Drawn only from level 2 up; each segment has weight 1f, so the segments share
                // the width evenly, e.g. level 4 gives four quarter-width bars.
                if (level > 1) { item { Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) { repeat(level) { Box(Modifier.weight(1f).height(6.dp).clip(RoundedCornerShape(3.dp)).background(InkColors.cinnabar)) } } } }
                val description = formation.description
                // A blank description skips both the divider and the description item.
                if (description.isNotBlank()) { item { HorizontalDivider(); Text("描述", fontWeight = FontWeight.Medium) }; item { Text(description, style = MaterialTheme.typography.bodySmall, color = InkColors.inkLight) } }
                // Divider between the description and the action buttons.
                item { HorizontalDivider() }
                item {
                    Column {
                        // Only learned formations reach this branch, so when the formation is not
                        // active and canSetup is false, the stones are below the cost; an active
                        // formation shows only its status label.
                        if (!isActive) { if (canSetup) { InkButton(text = "定阵（消耗 ${actualSetupCost} 灵石）", onClick = onSetup, modifier = Modifier.fillMaxWidth()) } else { Text("灵石不足（需要 ${actualSetupCost}）", style = MaterialTheme.typography.labelSmall, color = InkColors.cinnabar) } } else { Text("已定阵", style = MaterialTheme.typography.labelMedium, color = InkColors.jade) }
                        Spacer(Modifier.height(4.dp))
                        // Always shown; it only raises the upgrade flag, and the upgrade dialog
                        // decides whether upgrading is possible.
                        InkOutlinedButton(onClick = onUpgrade, modifier = Modifier.fillMaxWidth()) { Text("升级", maxLines = 1) }
                    }
                }
                // Three equal-weight buttons for layout, battle and counter; each only raises a
                // flag, except layout, which also initialises slots in the screen callback.
                item { Spacer(Modifier.height(4.dp)); Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) { InkOutlinedButton(onClick = onLayout, modifier = Modifier.weight(1f)) { Text("布阵", maxLines = 1, textAlign = androidx.compose.ui.text.style.TextAlign.Center) }; InkOutlinedButton(onClick = onBattle, modifier = Modifier.weight(1f)) { Text("排兵", maxLines = 1, textAlign = androidx.compose.ui.text.style.TextAlign.Center) }; InkOutlinedButton(onClick = onCounter, modifier = Modifier.weight(1f)) { Text("破局", maxLines = 1, textAlign = androidx.compose.ui.text.style.TextAlign.Center) } } }
            }
        }
    }
}

// Upgrade dialog for a formation: shows the current level, the experience needed to
// upgrade, and the actions to cultivate, upgrade or close.

@Composable
private fun UpgradeDialog(
    formation: Formation, data: FormationLevelData?, spiritStones: Long,
    onDismiss: () -> Unit, onUpgrade: () -> Unit, onAddExp: () -> Unit,
) {
    // Defaults when no level record exists: level 1, 0 experience, 100 needed for the next level.
    val level = data?.level ?: 1
    val exp = data?.exp ?: 0
    val expToNext = data?.expToNext ?: 100
    // Stone cost grows linearly with level: level 1 costs 50, level 3 costs 150.
    val stoneCost = level * 50

    InkDialog(
        title = "${formation.name}升级",
        onDismiss = onDismiss,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(text = "当前等级：Lv.$level", color = InkColors.ink, style = InkTypography.bodyMedium)
            // Bar filled by exp out of expToNext, e.g. 40 of 100.
            InkStatusBar(label = "阵法经验", value = exp, max = expToNext, barColor = InkColors.azure)
            // Shows expToNext, the same value that gates the upgrade button below.
            Text(
                text = "升级需要：${expToNext}阵法经验 + ${stoneCost}灵石",
                color = InkColors.inkLight,
                style = InkTypography.bodySmall,
            )
            // Fixed text; the 10% per level step appears in BattleDialog's multiplier.
            Text(text = "升级后效果提升10%", color = InkColors.jade, style = InkTypography.bodySmall)
            InkDivider()
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Calls onAddExp, which adds 50 experience through the view model; this button is
                // never disabled here.
                InkButton(text = "参悟(100灵石)", variant = InkButtonVariant.GHOST, onClick = onAddExp, modifier = Modifier.weight(1f))
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Enabled only when experience has reached the threshold and stones cover the
                // cost; e.g. level 2 with 80/100 exp, or with 99 stones against a cost of 100,
                // stays disabled.
                InkButton(
                    text = "升级",
                    variant = InkButtonVariant.PRIMARY,
                    enabled = exp >= expToNext && spiritStones >= stoneCost,
                    onClick = onUpgrade,
                    modifier = Modifier.weight(1f),
                )
                // Closes only this dialog; the detail dialog underneath stays open because the
                // selection is kept.
                InkButton(text = "关闭", variant = InkButtonVariant.GHOST, onClick = onDismiss, modifier = Modifier.weight(1f))
            }
        }
    }
}

/**
 * Lists counter relations for one formation: an intro line, one CounterRow per entry or a fallback
 * line when there are none, then a divider, a rules card and a close button.
 */
@Composable
private fun CounterDialog(formation: Formation, counters: List<FormationCounter>, onDismiss: () -> Unit) {
    InkDialog(title = "${formation.name}\u76f8\u514b\u5173\u7cfb", onDismiss = onDismiss) {
        LazyColumn(
            modifier = Modifier.heightIn(max = 600.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Fixed intro line shown above the counter rows.
            item { Text("\u4e0e\u4e0b\u5217\u9635\u6cd5\u5bf9\u9635\u65f6\uff0c\u6548\u679c\u4e58\u4ee5\u76f8\u514b\u7cfb\u6570", color = InkColors.inkLight, style = InkTypography.bodySmall) }
            // An empty list shows a single fallback text item in place of the rows.
            if (counters.isEmpty()) item { Text("\u6b64\u9635\u6cd5\u6682\u65e0\u76f8\u514b\u5173\u7cfb", color = InkColors.inkFaint, style = InkTypography.bodySmall) }
            else items(counters) { counter -> CounterRow(counter) }
            // Divider and rules card are fixed content lambdas, placed after the counter rows.
            item(content = FormationDividerItem)
            item(content = FormationRulesCardItem)
            // The close button only lowers the counter flag through onDismiss.
            item { InkButton("\u5173\u95ed", onClick = onDismiss, modifier = Modifier.fillMaxWidth(), variant = InkButtonVariant.GHOST) }
        }
    }
}

/**
 * Exhaustive when over FormationType with no else branch, so a new enum value will not compile
 * until a label is added here.
 */
private fun formationTypeLabel(type: FormationType) = when (type) {
    FormationType.ATTACK -> "\u653b\u51fb"; FormationType.DEFENSE -> "\u9632\u5fa1"; FormationType.SUPPORT -> "\u8f85\u52a9"; FormationType.TRAP -> "\u9677\u9631"
}

/**
 * Same exhaustive mapping as the label helper; the colour tints the icon box in FragmentCard and
 * FormationRow.
 */
private fun formationTypeColor(type: FormationType) = when (type) {
    FormationType.ATTACK -> InkColors.cinnabar; FormationType.DEFENSE -> InkColors.azure
    FormationType.SUPPORT -> InkColors.jade; FormationType.TRAP -> InkColors.purple
}

/**
 * Percentage keys multiply by 100 and cut off the fraction with toInt, so attack_bonus 0.25
 * becomes 25%. A negative speed_bonus takes the enemy-speed text with the signed number, so -0.2
 * shows -20, and demon_damage prints the raw multiplier. Flag-like keys ignore the value, and
 * unknown keys fall back to the key and raw value.
 */
internal fun describeFormationEffect(key: String, value: Double): String = when (key) {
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
/**
 * Writes a formation or null into the selection state; null closes the detail dialog and the
 * sub-dialogs that depend on it.
 */
private fun setFormationState(state: MutableState<Formation?>, formation: Formation?) { state.value = formation }

// Readers for the screen's compose state.
private fun readStringList(state: State<List<String>>): List<String> = state.value
/**
 * Returns the nullable string held by a state.
 */
private fun readString(state: State<String?>): String? = state.value
/**
 * Returns the nullable Int held by a state.
 */
private fun readInteger(state: State<Int?>): Int? = state.value
/**
 * Returns the nullable Long held by a state.
 */
private fun readLong(state: State<Long?>): Long? = state.value
/**
 * Returns the realm held by a state.
 */
private fun readRealmType(state: State<RealmType>): RealmType = state.value
/**
 * Returns the nullable string held by a state, like readString.
 */
private fun readLabel(state: State<String?>): String? = state.value
/**
 * Returns the fragment list held by a state.
 */
private fun readFragments(state: State<List<FormationFragment>>): List<FormationFragment> = state.value
/**
 * Returns the map from formation id to level data held by a state.
 */
private fun readLevelData(state: State<Map<String, FormationLevelData>>): Map<String, FormationLevelData> = state.value
/**
 * Returns the slot list held by a state.
 */
private fun readSlots(state: State<List<FormationSlot>>): List<FormationSlot> = state.value

// 阵法相克关系，每次读取都会生成新的列表
internal val counterRelations: List<FormationCounter>
    get() = listOf(
        FormationCounter("ju_ling_zhen", "suo_ling_zhen", "锁灵阵", "聚灵阵聚气，锁灵阵锁气，互相克制", 0.8),
        FormationCounter("suo_ling_zhen", "ju_ling_zhen", "聚灵阵", "锁灵阵锁气，聚灵阵散气，互相克制", 0.8),

        FormationCounter("hu_shan_zhen", "wu_xing_zhen", "五行阵", "护山阵坚固，五行阵克破", 1.3),
        FormationCounter("wu_xing_zhen", "hu_shan_zhen", "护山阵", "五行阵克破，护山阵坚固", 0.7),

        FormationCounter("liang_yi_zhen", "jiu_gong_zhen", "九宫阵", "两仪阵阴阳调和，九宫阵变化莫测", 0.85),
        FormationCounter("jiu_gong_zhen", "liang_yi_zhen", "两仪阵", "九宫阵变化莫测，两仪阵阴阳调和", 1.2),

        FormationCounter("zhu_xian_zhen", "tian_gang_zhen", "天罡阵", "诛仙阵攻击凌厉，天罡阵防御坚固", 0.9),
        FormationCounter("tian_gang_zhen", "zhu_xian_zhen", "诛仙阵", "天罡阵防御坚固，诛仙阵攻击凌厉", 1.15),

        FormationCounter("bei_dou_zhen", "fu_mo_zhen", "伏魔阵", "北斗阵回复，伏魔阵克制妖魔", 0.75),
        FormationCounter("fu_mo_zhen", "bei_dou_zhen", "北斗阵", "伏魔阵克制妖魔，北斗阵回复", 1.25),

        FormationCounter("hun_yuan_zhen", "zao_hua_zhen", "造化阵", "混元阵归一，造化阵造化", 0.9),
        FormationCounter("zao_hua_zhen", "hun_yuan_zhen", "混元阵", "造化阵造化，混元阵归一", 1.1),
    )

// Card showing a formation's fragment progress and its learned / learn state.
@Composable
private fun FragmentCard(formation: Formation, fragment: FormationFragment?, isLearned: Boolean, canLearn: Boolean, onClick: () -> Unit, onLearn: () -> Unit) {
    // Layout: a tinted initial box, then the name with a fragment bar, then a status on the right.
    InkCard {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Tinted with the type colour at 15% alpha, holding the first character of the name,
            // or "?" when the name is empty.
            Box(modifier = Modifier.size(32.dp).clip(RoundedCornerShape(4.dp)).background(formationTypeColor(formation.type).copy(alpha = 0.15f)), contentAlignment = Alignment.Center) {
                Text(
                    formation.name.firstOrNull()?.toString() ?: "?",
                    color = formationTypeColor(formation.type),
                    style = InkTypography.labelLarge,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(modifier = Modifier.width(8.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text("${formation.name}残卷", color = InkColors.ink, style = InkTypography.bodyMedium, fontWeight = FontWeight.Medium)
                // With no fragment record the card shows 0 out of a default of 3.
                val frags = fragment?.count ?: 0
                val req = fragment?.required ?: 3
                // The bar turns jade once the count reaches the required number, e.g. 3 of 3, and
                // stays azure below it.
                InkStatusBar("残卷", frags, req, if (frags >= req) InkColors.jade else InkColors.azure)
            }
            // Learned takes priority over canLearn, so a learned formation never shows the learn
            // button.
            if (isLearned) {
                Text("已学", color = InkColors.jade, style = InkTypography.labelSmall)
            } else if (canLearn) {
                InkButton("学习", onClick = onLearn, variant = InkButtonVariant.PRIMARY)
            } else {
                // The same count/required pair as the bar, with the same defaults of 0 and 3.
                Text("${fragment?.count ?: 0}/${fragment?.required ?: 3}", color = InkColors.inkFaint, style = InkTypography.labelSmall)
            }
        }
    }
}

// The layout dialog lists the slots and placeable items, and the battle dialog
// shows the formation's effects scaled by the level.

// ===== 布局弹窗 =====

@Composable
private fun LayoutDialog(
    formation: Formation,
    slots: List<FormationSlot>,
    onDismiss: () -> Unit,
    onPlaceItem: (Int, String, String) -> Unit,
    onClearSlot: (Int) -> Unit,
    slotBonus: Map<String, Double>
) {
    // 计算槽位数上限
    val slotCount = when (formation.quality) {
        // Slot limit by quality: COMMON and SPIRIT give 3, MYSTIC and TRUE give 4, any other
        // quality 5. Only the hint text uses this number; the rows come from slots.size.
        Quality.COMMON, Quality.SPIRIT -> 3
        Quality.MYSTIC, Quality.TRUE -> 4
        else -> 5
    }

    // 可放置物品（名称, 类型）
    val placeOptions = listOf(
        "灵石矿" to "material",
        "灵兽内丹" to "spirit",
        "法器碎片" to "artifact"
    )

    // The dialog title is the formation name with a fixed suffix.
    InkDialog(
        title = "${formation.name}布阵",
        onDismiss = onDismiss
    ) {
        // Height capped at 600 dp so the slot rows and bonus lines scroll together.
        LazyColumn(
            modifier = Modifier.heightIn(max = 600.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // 操作提示
            item {
                // The hint uses the quality-based slotCount worked out above.
                Text(
                    text = "点击空槽位放置物品，点击已填槽位移除（最多${slotCount}槽）",
                    fontSize = 14.sp,
                    color = InkColors.inkLight,
                    modifier = Modifier.padding(bottom = 4.dp)
                )
            }

            // 槽位区域
            items(slots.size) { index ->
                val slot = slots[index]
                // The callbacks capture this row's index, so SlotRow only supplies the item name
                // and type.
                SlotRow(
                    slot = slot,
                    index = index,
                    formation = formation,
                    availableForplace = placeOptions,
                    onClearSlot = { onClearSlot(index) },
                    onPlaceItem = { itemId, itemType ->
                        onPlaceItem(index, itemId, itemType)
                    }
                )
            }

            // 槽位加成区域
            if (slotBonus.isNotEmpty()) {
                // Separator drawn only when there is at least one bonus to list.
                item {
                    Spacer(modifier = Modifier.height(8.dp))
                    Divider(color = InkColors.inkFaint)
                    Spacer(modifier = Modifier.height(8.dp))
                }

                // 加成标题
                item {
                    // Title line for the bonus lines that follow.
                    Text(
                        text = "槽位加成：",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = InkColors.ink
                    )
                }

                // 当前槽位加成
                val bonusEntries = slotBonus.entries.toList()
                // Each bonus entry is drawn with the same formatter as the battle effects, so keys
                // must match describeFormationEffect to get readable text.
                items(bonusEntries.size) { idx ->
                    val (effect, value) = bonusEntries[idx]
                    // Effect key and value from getSlotBonus, formatted by
                    // describeFormationEffect.
                    FormationEffectLine(effect, value)
                }
            }

            // 关闭按钮
            item {
                Spacer(modifier = Modifier.height(8.dp))
                // Plain material Button filled with the ink colour, unlike the InkButton used
                // elsewhere.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = InkColors.ink)
                ) { Text("关闭") }
            }
        }
    }
}

// ===== 战斗效果弹窗 =====

@Composable
private fun BattleDialog(
    formation: Formation,
    level: Int,
    actualSetupCost: Int,
    onDismiss: () -> Unit
) {
    // A linear 10% step per level above 1: level 1 gives 1.0 and level 3 gives 1.2.
    val multiplier = 1.0 + (level - 1) * 0.1
    // Scales each effect and rounds it to four decimals; e.g. 0.333 at level 2 gives 0.3663, which
    // is 3663 after Math.round and then divided by 10000.0.
    val scaledEffects = formation.effects.mapValues { Math.round(it.value * multiplier * 10000) / 10000.0 }

    // The dialog title is the formation name with a fixed suffix.
    InkDialog(
        title = "${formation.name}实战效果",
        onDismiss = onDismiss
    ) {
        // Capped at 600 dp like the other dialogs so the effect list scrolls.
        LazyColumn(
            modifier = Modifier.heightIn(max = 600.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Section title for the scaled effect lines.
            item { Text("阵法加成：", fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = InkColors.ink) }
            item { Divider(color = InkColors.inkFaint) }
            item { Spacer(modifier = Modifier.height(4.dp)) }

            // Entries come from the scaled map, so the lines show level-adjusted values, not the
            // base effects.
            val bonusEntries = scaledEffects.entries.toList()
            items(bonusEntries.size) { index ->
                val (key, value) = bonusEntries[index]
                // The same formatter as the slot bonuses, so percentages are cut off after
                // scaling, e.g. 0.18 shows 18%.
                FormationEffectLine(key, value)
            }

            item { Spacer(modifier = Modifier.height(8.dp)) }
            // Rules section: duration, then activation cost.
            item { Text("使用规则：", fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = InkColors.ink) }
            item {
                // Duration is read straight from the formation and is not scaled by level.
                Text("• 持续时间：${formation.duration} 回合", fontSize = 13.sp, color = InkColors.inkLight)
            }
            item { Divider(color = InkColors.inkFaint) }
            item { Spacer(modifier = Modifier.height(8.dp)) }
            item {
                // The cost passed in from the screen, already adjusted for the player's realm.
                Text("• 激活消耗：$actualSetupCost 灵石", fontSize = 13.sp, color = InkColors.inkLight)
            }

            item {
                Spacer(modifier = Modifier.height(12.dp))
                // Closes only this dialog through onDismiss.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = InkColors.cinnabar)
                ) { Text("关闭") }
            }
        }
    }
}

/**
 * One available formation as a tappable card: an initial box tinted by type, the name with type
 * and quality badges and level, the description, and an active badge on the right when active.
 */
@Composable
private fun FormationRow(
    formation: Formation,
    level: Int,
    isActive: Boolean,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The whole card is tappable; the callback comes from formationAvailableItem and sets the
    // selection.
    InkCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick
    ) {
        // Icon box on the left, details column in the middle, active badge on the right.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Left: icon box + info
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(formationTypeColor(formation.type).copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                // The first character of the name, or "?" when the name is empty.
                Text(
                    text = formation.name.firstOrNull()?.toString() ?: "?",
                    color = formationTypeColor(formation.type),
                    style = InkTypography.titleSmall,
                    fontWeight = FontWeight.Bold
                )
            }
            // Gap between the icon box and the details column.
            Spacer(Modifier.width(10.dp))

            // Weight 1f lets the details column take the space left between the icon and the
            // badge.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = formation.name,
                        color = InkColors.ink,
                        style = InkTypography.bodyMedium,
                        fontWeight = FontWeight.Medium
                    )
                    Spacer(Modifier.width(6.dp))
                    // The type badge gets a null quality, the same as in the grid cell.
                    InkBadge(text = formationTypeLabel(formation.type), quality = null)
                    Spacer(Modifier.width(4.dp))
                    // The quality badge uses the formation's own quality.
                    InkBadge(text = formation.quality.label, quality = formation.quality)
                    Spacer(Modifier.width(4.dp))
                    // Level text from the caller, 1 when no level record exists.
                    Text(
                        text = "Lv.$level",
                        color = InkColors.earth,
                        style = InkTypography.labelSmall,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(Modifier.height(2.dp))
                // The description is shown even when blank, unlike the detail dialog, which skips
                // a blank one.
                Text(
                    text = formation.description,
                    color = InkColors.inkLight,
                    style = InkTypography.bodySmall
                )
            }

            // Active indicator
            if (isActive) {
                // Uses the formation's quality for the badge style, the same as the quality badge.
                InkBadge(text = "激活中", quality = formation.quality)
            }
        }
    }
}

/**
 * Adapter from the screen's raw state to FormationRow: works out the realm-adjusted cost, the
 * level (default 1), whether this is the active formation, and whether stones cover the cost,
 * which fills FormationRow's selected argument.
 */
@Composable
private fun formationAvailableItem(
    formation: Formation,
    levels: Map<String, FormationLevelData>,
    realm: RealmType,
    activeId: String?,
    stones: Long,
    selectedFormation: MutableState<Formation?>,
) {
    // The same cost helper the detail dialog uses, so both agree on the number.
    val realmCost = getActualSetupCost(realm, formation)
    val level  = levels.get(formation.id)?.level ?: 1
    val equipped = formation.id == activeId
    // E.g. 100 stones against a cost of 120 gives false.
    val canDeploy = stones >= realmCost
    FormationRow(
        formation,
        level,
        equipped,
        canDeploy,
    ) { selectedFormation.value = formation }
}

/**
 * Adapter for the catalogue grid: checks the learned ids and makes a tap write the formation into
 * the shared selection.
 */
@Composable
private fun formationGridItem(formation: Formation, learnedIds: List<String>, selectedFormation: MutableState<Formation?>) {
    // A linear contains check over the learned ids.
    val learned = learnedIds.contains(formation.id)
    FormationGridItem(formation, learned) { selectedFormation.value = formation }
}

/**
 * Adapter for the fragment tab: finds this formation's fragment record, its learned state and
 * whether it can be learned, then builds the learn action.
 */
@Composable
private fun formationListItem(
    formation: Formation,
    model: FormationViewModel,
    fragments: List<FormationFragment>,
    learnedIds: List<String>
) {
    // The first record with a matching id, or null, which FragmentCard shows as 0/3.
    val fragment = fragments.find { it.formationId == formation.id }
    val isLearned = learnedIds.contains(formation.id)
    // Asked of the view model on each recomposition, so the learn button follows fragment changes
    // as the list recomposes.
    val canLearn = model.canLearnFromFragments(formation.id)
    // Keyed on model and formation so recomposition reuses the action and rebuilds it only
    // when either changes.
    val onLearn = remember(model, formation) { LearnFormationFragmentsAction(model, formation) }
    // The card body's click does nothing; only the learn button triggers an action.
    FragmentCard(formation, fragment, isLearned, canLearn, onClick = {}, onLearn = onLearn)
}

// One effect line of a formation, e.g. "· 攻击加成+15%".
@Composable
private fun FormationEffectLine(key: String, value: Double) {
    // Jade bullet line; all formatting rules come from describeFormationEffect.
    Text("· ${describeFormationEffect(key, value)}", color = InkColors.jade, style = InkTypography.bodySmall)
}

// One slot of the layout dialog: an empty slot offers the items to place, a filled one can be cleared.
@Composable
private fun SlotRow(
    slot: FormationSlot,
    index: Int,
    formation: Formation,
    availableForplace: List<Pair<String, String>>,
    onClearSlot: () -> Unit,
    onPlaceItem: (String, String) -> Unit
) {
    // The top row always shows the slot label and content; the placement row below appears only
    // for empty slots.
    InkCard {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Shows the slot's own label followed by a separator.
            Text("${slot.label}：", color = InkColors.ink, style = InkTypography.bodyMedium)
            // A placeholder in faint ink for an empty slot and the item name in gold for a filled
            // one; weight 1f pushes the remove button to the right edge.
            Text(slot.placedItem ?: "空", color = if (slot.placedItem != null) InkColors.gold else InkColors.inkFaint, style = InkTypography.bodyMedium, modifier = Modifier.weight(1f))
            // The remove button appears only when an item is placed.
            if (slot.placedItem != null) InkButton("移除", onClick = onClearSlot, variant = InkButtonVariant.GHOST, compact = true)
        }
        // Empty slots show one equal-width button per placement option.
        if (slot.placedItem == null) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Each button passes its own name and type pair, which LayoutDialog forwards with
                // the slot index.
                availableForplace.forEach { (name, type) ->
                    InkButton(name, onClick = { onPlaceItem(name, type) }, modifier = Modifier.weight(1f), variant = InkButtonVariant.SECONDARY, compact = true)
                }
            }
        }
    }
}

/**
 * One counter relation: the opposing formation's name, the multiplier coloured by direction, and
 * the description under it.
 */
@Composable
private fun CounterRow(counter: FormationCounter) {
    // A full-width card; the name row and the description stack inside it.
    InkCard(modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f pushes the multiplier to the right edge.
            Text("对阵${counter.counterName}", color = InkColors.ink, style = InkTypography.bodyMedium, modifier = Modifier.weight(1f))
            // Below 1 the formation is countered, above 1 it counters.
            Text("×${counter.modifier}", color = if (counter.modifier < 1.0) InkColors.cinnabar else InkColors.jade, style = InkTypography.labelLarge)
        }
        // The relation description in light ink below the row.
        Text(counter.description, color = InkColors.inkLight, style = InkTypography.bodySmall)
    }
}
