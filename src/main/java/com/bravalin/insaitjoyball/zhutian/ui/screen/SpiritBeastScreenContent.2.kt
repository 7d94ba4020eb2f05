/*
 * Builds the spirit beast screen as a single padded column: a back bar, a title, a row of tab
 * buttons, an optional message card, and then the body of whichever tab is selected. All screen
 * state arrives as Compose State or MutableState holders. Reading `.value` inside the composable
 * makes it recompose when a holder changes. Tab callbacks either write to those shared holders
 * (the selected beast, dialog flags and the lore species) so the caller can show the matching
 * dialog, or pass the action to the view model. Tab indices 0 to 4 pick the beasts, interaction,
 * battle, bestiary and breeding content.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastSpecies
import com.bravalin.insaitjoyball.zhutian.ui.component.AdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.BackBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own. Every field is a holder owned by the caller, so each write made here
 * is seen wherever the caller reads that holder.
 */
private class SpiritBeastScreenContent(
    private val navController: NavController,
    private val viewModel: SpiritBeastViewModel,
    private val context: Context,
    private val toastState: InkToastState,
    private val scope: CoroutineScope,
    private val adState: AdHelperState,
    private val tabs: List<String>,
    private val selectedTab: MutableState<Int>,
    private val message: State<String?>,
    private val capturedBeasts: State<List<SpiritBeast>>,
    private val extendedDataMap: State<Map<String, BeastExtendedData>>,
    private val playerRealm: State<RealmType>,
    private val selectedBeast: MutableState<SpiritBeast?>,
    private val showBreakthroughDialog: MutableState<Boolean>,
    private val showEvolveDialog: MutableState<Boolean>,
    private val showSkillDialog: MutableState<Boolean>,
    private val showEquipDialog: MutableState<Boolean>,
    private val showDetailDialog: MutableState<Boolean>,
    private val discoveredSpecies: State<Set<SpiritBeastSpecies>>,
    private val showLoreDialog: MutableState<SpiritBeastSpecies?>
) {
    /**
     * Declared as `operator fun invoke`, so an instance can be called like a composable with the
     * scaffold's padding. The content is inset by that padding and then by another 16dp.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // 标题栏
            BackBar(title = "灵兽", onBack = { navController.popBackStack() })

            Text("灵兽", style = InkTextStyles.titleLarge, color = InkColors.ink)

            // Tab 选择
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each label's position in `tabs` is the index stored in `selectedTab`. The button
                // whose index equals the current value uses PRIMARY and the rest use GHOST.
                // `weight(1f)` shares the row width equally, so with five labels each button gets
                // a fifth of the width left after the 4dp gaps.
                tabs.forEachIndexed { index, label ->
                    InkButton(
                        text = label,
                        onClick = { selectedTab.value = index },
                        modifier = Modifier.weight(1f),
                        variant = if (selectedTab.value == index) InkButtonVariant.PRIMARY else InkButtonVariant.GHOST
                    )
                }
            }

            // 消息提示
            val currentMessage = message.value
            // The message is read once into a local so the null check and the Text use the same
            // value. The card shows only while the message is non-null.
            if (currentMessage != null) {
                InkCard {
                    Text(currentMessage, style = InkTextStyles.bodySmall, color = InkColors.gold)
                }
            }

            // Only indices 0 to 4 have content. Any other index shows nothing below the message,
            // for example if `tabs` held a sixth label and it was selected.
            when (selectedTab.value) {
                0 -> {
                    // Each show callback sets its dialog flag and the selected beast in the same
                    // click, so the dialog can read the beast on the next recomposition.
                    // `onSelectBeast` only changes the selection and opens no dialog.
                    MyBeastsTab(
                        beasts = capturedBeasts.value,
                        extendedDataMap = extendedDataMap.value,
                        playerRealm = playerRealm.value,
                        onSelectBeast = { beast -> selectedBeast.value = beast },
                        onShowBreakthrough = { beast -> showBreakthroughDialog.value = true; selectedBeast.value = beast },
                        onShowEvolve = { beast -> showEvolveDialog.value = true; selectedBeast.value = beast },
                        onShowSkills = { beast -> showSkillDialog.value = true; selectedBeast.value = beast },
                        onShowEquip = { beast -> showEquipDialog.value = true; selectedBeast.value = beast }
                    )
                }
                1 -> {
                    // Interactions pass the beast id and interaction type straight to the view
                    // model. The list and the extended data map come from the same reads made in
                    // this composition.
                    InteractionTab(
                        beasts = capturedBeasts.value,
                        extendedDataMap = extendedDataMap.value,
                        onInteract = { id, type -> viewModel.interact(id, type) }
                    )
                }
                2 -> {
                    // Deployment and skill strategy changes go to the view model. Only the detail
                    // action opens a dialog, through `showDetailDialog` together with
                    // `selectedBeast`.
                    BattleTab(
                        beasts = capturedBeasts.value,
                        extendedDataMap = extendedDataMap.value,
                        onSetDeployed = { id, v -> viewModel.setDeployed(id, v) },
                        onSetStrategy = { id, s -> viewModel.setSkillStrategy(id, s) },
                        onShowDetail = { beast -> showDetailDialog.value = true; selectedBeast.value = beast }
                    )
                }
                3 -> {
                    // The bestiary gets only the set of discovered species. Lore stores the
                    // species itself in `showLoreDialog`, so a non-null value both opens the
                    // dialog and says which species it shows.
                    BestiaryTab(
                        discovered = discoveredSpecies.value,
                        onShowLore = { species -> showLoreDialog.value = species }
                    )
                }
                4 -> {
                    // Breeding sends the two parent ids to `breedBeasts`. `onAdCheck` gives
                    // `showAdWithUi` the context, toast state, scope, a label, a reward callback
                    // and the ad state.
                    BreedingTab(
                        beasts = capturedBeasts.value,
                        extendedDataMap = extendedDataMap.value,
                        onBreed = { parent1Id, parent2Id -> viewModel.breedBeasts(parent1Id, parent2Id) },
                        onAdCheck = {
                            showAdWithUi(
                                context,
                                toastState,
                                scope,
                                "灵兽繁殖CD加速",
                                {
                                    // 广告奖励未生效时提示玩家
                                    if (!viewModel.spiritBeastAccelByAd()) {
                                        // The reward callback runs `spiritBeastAccelByAd`. Only
                                        // when that returns false does it launch a failure toast
                                        // on `scope`.
                                        scope.launch { toastState.show("加速失败") }
                                    }
                                },
                                adState
                            )
                        }
                    )
                }
            }
        }
    }
}
