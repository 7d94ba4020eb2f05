/*
 * Builds the spirit beast screen and its dialogs. SpiritBeastScreen observes the view model's
 * LiveData for captured beasts, discovered species, the message, the player realm and per-beast
 * extended data, then shows one of five tabs. Dialogs are drawn on top of the tabs, each
 * controlled by a shared selected-beast holder plus one boolean flag per dialog. Tabs receive
 * plain lists and maps and report user actions through lambdas. The screen either calls the view
 * model directly or sets the selection and a flag. The top-level confirm helpers call the view
 * model first and then clear the flag and the selection through the MutableState holders passed to
 * them. Costs, chances and cooldowns are computed locally only to display them; the game-state
 * changes happen in the view model calls.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastEngine
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastPool
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastSpecies
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkMessageCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkTabRow
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastHost
import com.bravalin.insaitjoyball.zhutian.ui.component.InkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.InkTopBar
import com.bravalin.insaitjoyball.zhutian.ui.component.RealmBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberAdHelperState
import com.bravalin.insaitjoyball.zhutian.ui.component.rememberInkToastState
import com.bravalin.insaitjoyball.zhutian.ui.component.showAdWithUi
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.ranges.coerceAtMost
import kotlin.text.repeat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Highest level whose minimum intimacy is reached
internal fun getIntimacyLevel(intimacy: Int): IntimacyLevel = when {
    // The checks run from the highest threshold down, so the first match is the answer. A value at
    // or above BOND's minimum also satisfies every lower threshold but still returns BOND.
    // Reordering these branches would return a lower level. Anything below FAMILIAR's minimum,
    // including negative values, falls through to STRANGER.
    intimacy >= IntimacyLevel.BOND.minIntimacy -> IntimacyLevel.BOND
    intimacy >= IntimacyLevel.TRUST.minIntimacy -> IntimacyLevel.TRUST
    intimacy >= IntimacyLevel.CLOSE.minIntimacy -> IntimacyLevel.CLOSE
    intimacy >= IntimacyLevel.FAMILIAR.minIntimacy -> IntimacyLevel.FAMILIAR
    else -> IntimacyLevel.STRANGER
}

/**
 * Every dialog below depends on selectedBeast being non-null. The breakthrough, evolve, skill,
 * equip and preview dialogs each also need their own flag. The detail dialog opens when a beast is
 * selected and none of those five flags is set. The release dialog opens on top of the detail
 * dialog. The bestiary lore dialog uses a separate selectedSpecies holder, so it does not depend
 * on the beast selection.
 */
@Composable
fun SpiritBeastScreen(
    navController: NavController,
    viewModel: SpiritBeastViewModel = viewModel()
) {
    // observeAsState supplies initial values, so the first composition, before any LiveData emits,
    // renders empty lists and maps and the LIAN_QI realm. The message has no initial value, so it
    // starts as null and the message card stays hidden.
    val capturedBeasts by viewModel.capturedBeasts.observeAsState(emptyList())
    val discoveredSpecies by viewModel.discoveredSpecies.observeAsState(emptySet())
    val message by viewModel.message.observeAsState()
    val playerRealm by viewModel.playerRealm.observeAsState(RealmType.LIAN_QI)
    val extendedDataMap by viewModel.extendedDataMap.observeAsState(emptyMap())
    // This is a plain index from 0 to 4 into tabs, held with remember. It is not saved across
    // configuration changes, so the screen reopens on the first tab after, for example, a
    // rotation.
    var selectedTab by remember { mutableStateOf(0) }
    // The order of these labels must match the branches of the when block below: 0 my beasts, 1
    // interaction, 2 battle, 3 bestiary, 4 breeding. Reordering one without the other would show
    // the wrong content under a tab.
    val tabs = listOf("我的灵兽", "灵兽互动", "战斗设置", "灵兽图鉴", "灵兽繁殖")
    // The selection and the release, breakthrough and evolve flags are kept as MutableState
    // objects as well as delegated vars. The top-level helpers need the holder itself so they can
    // write to it from outside this function. The delegated var and the holder read and write the
    // same state.
    val selectedBeastState = remember { mutableStateOf<SpiritBeast?>(null) }
    var selectedBeast by selectedBeastState
    val showReleaseState = remember { mutableStateOf(false) }
    var showRelease by showReleaseState
    val showBreakthroughState = remember { mutableStateOf(false) }
    var showBreakthrough by showBreakthroughState
    val showEvolveState = remember { mutableStateOf(false) }
    var showEvolve by showEvolveState
    // These three flags are only delegated vars because their dialogs clear them in inline lambdas
    // and never hand them to a helper function.
    var showEquip by remember { mutableStateOf(false) }
    var showSkillLearn by remember { mutableStateOf(false) }
    var showBattlePreview by remember { mutableStateOf(false) }
    // This is independent of selectedBeast. Only the bestiary tab sets it, and the lore dialog at
    // the end of this function reads it.
    var selectedSpecies by remember { mutableStateOf<SpiritBeastSpecies?>(null) }
    // The ad helper state, the toast state and the coroutine scope are shared. The breeding tab's
    // ad button uses all three through showAdWithUi, and equipItemAction uses the toast state and
    // the scope to show its toast.
    val adHelperState = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current

    // With the key Unit, load runs once when the screen enters composition and is not repeated on
    // recomposition. It runs again only if the screen leaves composition and comes back.
    LaunchedEffect(Unit) { viewModel.load() }

    // The Scaffold's inner padding is applied after the background, so the paper color also fills
    // the area behind the insets.
    Scaffold(containerColor = InkColors.paper) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().background(InkColors.paper).padding(padding)
        ) {
            InkTopBar(
                title = "灵兽",
                onBack = { navController.popBackStack() },
                rightAction = {
                    Text(
                        "离线处理",
                        color = InkColors.water,
                        style = InkTextStyles.labelSmall,
                        modifier = Modifier
                            .padding(end = 12.dp)
                            .clickable {
                                // The call runs in the scope tied to this composition, so the
                                // coroutine is cancelled if the screen leaves composition before
                                // it finishes.
                                coroutineScope.launch {
                                    viewModel.showOfflineConfirm()
                                }
                            }
                    )
                }
            )
            // Changing tabs does not clear selectedBeast or any dialog flag, so an open dialog
            // stays open across tab switches.
            InkTabRow(tabs = tabs, selectedIndex = selectedTab, onTabSelected = { selectedTab = it })

            // The card appears whenever message is non-null, including the text that
            // releaseBeastAction writes after a release.
            message?.let {
                InkMessageCard(message = it, backgroundColor = InkColors.water.copy(alpha = 0.8f))
            }

            // weight(1f) gives the tab content the height left below the top bar, the tabs and the
            // message card. The lazy lists inside need this bounded height to scroll.
            Column(Modifier.weight(1f).fillMaxWidth()) {
                when (selectedTab) {
                    // Each action callback sets the selection before it sets the flag. The dialogs
                    // below only draw when both are set, and the detail dialog stays hidden while
                    // any of the five flags is true.
                    0 -> MyBeastsTab(
                        beasts = capturedBeasts,
                        beastDataMap = extendedDataMap,
                        realm = playerRealm,
                        onSelectBeast = { selectedBeast = it },
                        onBreakthrough = { selectedBeast = it; showBreakthrough = true },
                        onEvolve = { selectedBeast = it; showEvolve = true },
                        onEquip = { selectedBeast = it; showEquip = true },
                        onSkillLearn = { selectedBeast = it; showSkillLearn = true },
                        onBattlePreview = { selectedBeast = it; showBattlePreview = true }
                    )
                    // The interaction tab passes the beast id and an interaction type string
                    // straight to the view model. This screen keeps no state of its own for
                    // interactions.
                    1 -> InteractionTab(capturedBeasts, extendedDataMap, onInteraction = { id, type -> viewModel.interact(id, type) })
                    // The deploy switch and the strategy buttons go straight to the view model.
                    // Tapping a beast only sets the selection, which opens the detail dialog
                    // because no action flag is set.
                    2 -> BattleTab(
                        capturedBeasts, extendedDataMap,
                        onDeployChange = { id, deployed -> viewModel.setDeployed(id, deployed) },
                        onStrategyChange = { id, strategy -> viewModel.setSkillStrategy(id, strategy) },
                        onClickBeast = { selectedBeast = it }
                    )
                    // Tapping a species only sets selectedSpecies. The lore dialog appears only if
                    // the view model returns lore for that species.
                    3 -> BestiaryTab(discoveredSpecies, onSpeciesClick = { selectedSpecies = it })
                    // Breeding takes the two parent ids. The ad button routes through showAdWithUi
                    // with a label and spiritBeastAccelByAd as the reward callback, using the
                    // shared context, toast and scope.
                    4 -> BreedingTab(
                        capturedBeasts, extendedDataMap,
                        onBreed = { parent1Id, parent2Id -> viewModel.breedBeasts(parent1Id, parent2Id) },
                        onWatchAd = {
                            showAdWithUi(context, toastState, coroutineScope, "灵兽繁殖CD加速", { viewModel.spiritBeastAccelByAd() }, adHelperState)
                        }
                    )
                }
            }
        }
    }
    // The toast host is placed after the Scaffold, so toasts draw above the tab content.
    InkToastHost(toastState)

    // 突破弹窗
    selectedBeast?.let { beast ->
        if (showBreakthrough) {
            // Missing extended data falls back to a default record for this id. The chance is 0.5,
            // plus loyalty/200, plus 0.05 per recorded attempt, capped at 0.95. For example,
            // loyalty 60 with 2 attempts gives 0.5 + 0.3 + 0.1 = 0.9. Loyalty 100 with 3 attempts
            // gives 1.15, which is capped to 0.95. These figures are only what the dialog shows.
            val extData = extendedDataMap[beast.id] ?: BeastExtendedData(beastId = beast.id)
            val bonusChance = 0.5 + beast.loyalty / 200.0 + extData.breakthroughAttempts * 0.05
            val finalChance = minOf(bonusChance, 0.95)
            InkDialog(
                title = "突破",
                onDismiss = { showBreakthrough = false; selectedBeast = null },
                confirmText = "突破",
                // The result arrives as the view model's message; the dialog closes and the selection
                // is cleared.
                onConfirm = { confirmBreakthrough(viewModel, beast, showBreakthroughState, selectedBeastState) }
            ) {
                // Experience is shown against 1000, the same threshold MyBeastsItem uses to decide
                // whether to offer the breakthrough button at all.
                Text("当前经验：${beast.experience}/1000", color = InkColors.ink, style = InkTextStyles.bodyMedium)
                Spacer(Modifier.height(4.dp))
                // These two lines show the uncapped parts of the chance, so they can add up to
                // more than the capped total. For example, loyalty 100 shows +50%, and toInt
                // truncates toward zero.
                Text("忠诚度加成：+${( beast.loyalty / 200.0 * 100).toInt()}%", color = InkColors.jade, style = InkTextStyles.bodySmall)
                Spacer(Modifier.height(2.dp))
                Text("失败累计加成：+${(extData.breakthroughAttempts * 0.05 * 100).toInt()}%", color = InkColors.azure, style = InkTextStyles.bodySmall)
                Spacer(Modifier.height(4.dp))
                // This shows finalChance, the capped value, so it never exceeds 95% even when the
                // two lines above add up to more.
                Text("突破成功率：${(finalChance * 100).toInt()}%", color = InkColors.earth, fontWeight = FontWeight.Bold, style = InkTextStyles.bodyMedium)
                Spacer(Modifier.height(4.dp))
                Text("突破失败不会损失经验，但忠诚度越高成功率越高", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            }
        }
    }

    // 进阶弹窗
    selectedBeast?.let { beast ->
        if (showEvolve) {
            // Cost and material count grow with the current stage. Stage 0 costs 500 and one unit
            // of the first material. Stage 1 costs 1000 and two units. From stage 2 the material
            // changes and stage 2 costs 1500 and three units.
            val extData = extendedDataMap[beast.id] ?: BeastExtendedData(beastId = beast.id)
            val cost = (extData.evolutionStage + 1) * 500
            val materialName = if (extData.evolutionStage >= 2) "妖王精华" else "妖狼牙"
            val materialCount = extData.evolutionStage + 1
            InkDialog(
                title = "进阶",
                onDismiss = { showEvolve = false; selectedBeast = null },
                confirmText = "进阶",
                onConfirm = { confirmEvolve(viewModel, beast, showEvolveState, selectedBeastState) }
            ) {
                // getEvolvedNameLocal clamps out-of-range stages to the last name. At stage 2 the
                // current and next names are therefore the same final name.
                Text("当前阶段：${getEvolvedNameLocal(beast.species, extData.evolutionStage)}", color = InkColors.ink, style = InkTextStyles.bodyMedium)
                Spacer(Modifier.height(4.dp))
                Text("进阶后：${getEvolvedNameLocal(beast.species, extData.evolutionStage + 1)}", color = InkColors.cinnabar, fontWeight = FontWeight.Bold, style = InkTextStyles.bodyMedium)
                Spacer(Modifier.height(4.dp))
                Text("消耗灵石：$cost", color = InkColors.earth, style = InkTextStyles.bodySmall)
                Spacer(Modifier.height(2.dp))
                Text("消耗材料：${materialName}×${materialCount}", color = InkColors.earth, style = InkTextStyles.bodySmall)
                Spacer(Modifier.height(4.dp))
                Text("属性将大幅提升，外观名称也会变化", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            }
        }
    }

    // 学习技能弹窗
    selectedBeast?.let { beast ->
        if (showSkillLearn) {
            val extData = extendedDataMap[beast.id] ?: BeastExtendedData(beastId = beast.id)
            // getSkillBooks is called on every recomposition of this dialog. The list is not
            // cached here.
            val skillBooks = viewModel.getSkillBooks()
            // Learning and forgetting leave the dialog open. Only onDismiss clears the flag and
            // the selection, so the player can act on several skills in one visit.
            SkillLearnDialog(
                beast = beast,
                extData = extData,
                skillBooks = skillBooks,
                onLearn = { skillName -> learnSkillAction(viewModel, beast, skillName) },
                onForget = { skillName -> forgetSkillAction(viewModel, beast, skillName) },
                onDismiss = { showSkillLearn = false; selectedBeast = null }
            )
        }
    }

    // 装备弹窗
    selectedBeast?.let { beast ->
        if (showEquip) {
            val extData = extendedDataMap[beast.id] ?: BeastExtendedData(beastId = beast.id)
            // The full equipment list is read from the view model on each recomposition. Whether
            // each item is usable is decided per item inside EquipDialog through
            // isEquipmentAcquired.
            val equipments = viewModel.availableEquipments
            EquipDialog(
                beast = beast,
                extData = extData,
                availableEquipments = equipments,
                isEquipmentAcquired = { viewModel.isEquipmentAcquired(it) },
                onEquip = { equipment -> equipItemAction(viewModel, beast, coroutineScope, toastState, equipment) },
                onUnequip = { slot -> unequipItemAction(viewModel, beast, slot) },
                onDismiss = { showEquip = false; selectedBeast = null }
            )
        }
    }

    // 战斗属性预览弹窗
    selectedBeast?.let { beast ->
        if (showBattlePreview) {
            val extData = extendedDataMap[beast.id] ?: BeastExtendedData(beastId = beast.id)
            // The effective stats are recomputed from the beast and its extended data on each
            // recomposition and passed to the preview as they are.
            val effectiveStats = viewModel.calculateEffectiveStats(beast, extData)
            InkDialog(
                title = "战斗属性预览",
                onDismiss = { showBattlePreview = false; selectedBeast = null },
            ) {
                BeastBattlePreview(beast = beast, stats = effectiveStats, data = extData)
            }
        }
    }

    // The detail dialog shows only when a beast is selected and no action dialog is open, so two
    // dialogs for the same beast never stack. The exception is release, which opens over it.
    // return@let leaves only this let block, and the dialogs after it are still evaluated.
    selectedBeast?.let { beast ->
        if (showBreakthrough || showEvolve || showSkillLearn || showEquip || showBattlePreview) {
            return@let
        }
        InkDialog(
            title = beast.name,
            onDismiss = { selectedBeast = null }
        ) {
            BeastDetailContent(
                beast = beast,
                showActions = beast.isCaptured,
                data = extendedDataMap[beast.id],
                onFeed = {
                    viewModel.feedBeast(beast.id)
                    viewModel.capturedBeasts.value?.find { it.id == beast.id }?.let { selectedBeast = it }
                },
                onRelease = { showRelease = true }
            )
        }
    }

    // 放生确认弹窗
    if (showRelease) {
        val beast = selectedBeast ?: return
        InkDialog(
            title = "确认放生",
            onDismiss = { showRelease = false },
            confirmText = "放生",
            onConfirm = { releaseBeastAction(viewModel, beast, selectedBeastState, showReleaseState) }
        ) {
            // The amount of spirit stones shown comes from the engine's releaseBeast for this
            // snapshot. The confirm action shows the amount returned by the view model's own
            // releaseBeast call in its message.
            val stones = SpiritBeastEngine.releaseBeast(beast)
            Text("确定要放生${beast.name}吗？将获得灵石$stones。", color = InkColors.ink, style = InkTextStyles.bodyMedium)
        }
    }

    // 图鉴详情弹窗
    selectedSpecies?.let { species ->
        val lore = viewModel.getBeastLore(species)
        // If there is no lore for the species, no dialog is drawn, but selectedSpecies stays set
        // until another species is tapped.
        if (lore != null) {
            InkDialog(
                title = "${species.label}图鉴",
                onDismiss = { selectedSpecies = null }
            ) {
                BeastLoreContent(lore = lore)
            }
        }
    }
}

/**
 * These accessors read or write a MutableState holder passed in as a parameter, so functions
 * outside the composable can change the screen's state.
 */
private fun readTabIndex(state: MutableState<Int>): Int = state.value
private fun writeTabIndex(state: MutableState<Int>, value: Int) { state.value = value }
private fun readSelectedBeast(state: MutableState<SpiritBeast?>): SpiritBeast? = state.value

// ═══════════════════════════════════════════════════════════════
// 灵兽界面对话框状态辅助函数
// ═══════════════════════════════════════════════════════════════

private fun readReleaseFlag(state: MutableState<Boolean>): Boolean = state.value
/**
 * Each of these pairs touches only the holder passed to it. The named variants have identical
 * bodies and differ only in which flag the caller supplies.
 */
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

/**
 * The view model call comes first and uses the id from the beast parameter, which is a captured
 * snapshot, so clearing the selection afterwards cannot change the id used. The flag and the
 * selection are both cleared in the same click handler, so the next recomposition sees the dialog
 * closed.
 */
private fun confirmBreakthrough(vm: SpiritBeastViewModel, beast: SpiritBeast, flagState: MutableState<Boolean>, beastState: MutableState<SpiritBeast?>) {
    vm.attemptBreakthrough(beast.id); writeBreakthroughFlag(flagState, false); setSelectedBeast(beastState, null)
}

/**
 * This follows the same order as the breakthrough confirm: the view model call, then the flag is
 * cleared, then the selection is cleared.
 */
private fun confirmEvolve(vm: SpiritBeastViewModel, beast: SpiritBeast, flagState: MutableState<Boolean>, beastState: MutableState<SpiritBeast?>) {
    vm.evolveBeast(beast.id); writeEvolveFlag(flagState, false); setSelectedBeast(beastState, null)
}

/**
 * This only calls the view model. The skill dialog's open state is not touched, so the dialog
 * stays up after learning.
 */
private fun learnSkillAction(vm: SpiritBeastViewModel, beast: SpiritBeast, skillName: String) {
    vm.learnSkill(beast.id, skillName)
}

private fun forgetSkillAction(vm: SpiritBeastViewModel, beast: SpiritBeast, skillName: String) {
    vm.forgetSkill(beast.id, skillName)
}

/**
 * The view model's equipItem runs synchronously in the click handler. Only the toast is launched
 * in the scope, so equipping happens even if that coroutine is cancelled.
 */
private fun equipItemAction(
    vm: SpiritBeastViewModel, beast: SpiritBeast, scope: CoroutineScope, toastState: InkToastState, eq: BeastEquipment
) {
    vm.equipItem(beast.id, eq)
    scope.launch { SpiritBeastEquipToast(toastState, eq, scope) }
}

private fun unequipItemAction(vm: SpiritBeastViewModel, beast: SpiritBeast, slot: BeastEquipmentSlot) {
    vm.unequipItem(beast.id, slot)
}

/**
 * Assigning message.value requires message to be settable LiveData. Click handlers run on the main
 * thread, where setting LiveData's value is allowed. Clearing the selection also closes the detail
 * dialog underneath, and clearing the flag closes this release dialog.
 */
private fun releaseBeastAction(
    vm: SpiritBeastViewModel, beast: SpiritBeast, selectedBeast: MutableState<SpiritBeast?>, showRelease: MutableState<Boolean>
) {
    val gain = vm.releaseBeast(beast.id)
    vm.message.value = "放生${beast.name}，获得灵石$gain"
    setSelectedBeast(selectedBeast, null); writeReleaseFlag(showRelease, false)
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
    onBreakthrough: (SpiritBeast) -> Unit,
    onEvolve: (SpiritBeast) -> Unit,
    onEquip: (SpiritBeast) -> Unit,
    onSkillLearn: (SpiritBeast) -> Unit,
    onBattlePreview: (SpiritBeast) -> Unit
) {
    // The cap depends on the player's realm and is only shown here as captured/max. This tab does
    // not enforce it.
    val max = SpiritBeastEngine.maxCapturedBeasts(realm)
    Text(
        "已捕获 ${beasts.size}/$max",
        style = InkTextStyles.labelSmall,
        color = InkColors.inkLight
    )
    // With no beasts this shows an empty card and returns early, so the list is never composed.
    if (beasts.isEmpty()) {
        InkCard { }
        return
    }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Items are keyed by beast id, so each row's state follows its beast when the list changes
        // order. LazyColumn throws if two items share a key, so beast ids must be unique.
        items(beasts.size, key = { beasts[it].id }) { index ->
            MyBeastsItem(beasts, beastDataMap, onSelectBeast, onBreakthrough, onEvolve, onEquip, onSkillLearn, onBattlePreview, index)
        }
    }
}

/** 灵兽卡片及其操作按钮；index 须为 beasts 中的有效位置 */
@Composable
private fun MyBeastsItem(
    beasts: List<SpiritBeast>,
    beastDataMap: Map<String, BeastExtendedData>,
    onSelectBeast: (SpiritBeast) -> Unit,
    onBreakthrough: (SpiritBeast) -> Unit,
    onEvolve: (SpiritBeast) -> Unit,
    onEquip: (SpiritBeast) -> Unit,
    onSkillLearn: (SpiritBeast) -> Unit,
    onBattlePreview: (SpiritBeast) -> Unit,
    index: Int
) {
    // The index comes from items(beasts.size) over this same list, so it is always within bounds
    // for this composition.
    val beast = beasts[index]
    // The card's click and each button's click are built by helper functions from the matching
    // callback and this beast. Every action therefore reports the beast shown in this row.
    CapturedBeastCard(beast, beastDataMap[beast.id], MyBeastsBeastClick(onSelectBeast, beast))
    Spacer(Modifier.height(4.dp))
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // Breakthrough is only offered once the beast has gathered enough experience
        if (beast.experience >= 1000) InkButton("突破", MyBeastsBreakthroughClick(onBreakthrough, beast), Modifier.weight(1f), InkButtonVariant.PRIMARY)
        // All buttons have equal weight. When the breakthrough button is absent, the other four
        // share the full row width.
        InkButton("进阶", MyBeastsEvolveClick(onEvolve, beast), Modifier.weight(1f), InkButtonVariant.SECONDARY)
        InkButton("技能", MyBeastsLearnSkillClick(onSkillLearn, beast), Modifier.weight(1f), InkButtonVariant.GHOST)
        InkButton("装备", MyBeastsEquipClick(onEquip, beast), Modifier.weight(1f), InkButtonVariant.GHOST)
        InkButton("属性", BeastPreviewAction(onBattlePreview, beast), Modifier.weight(1f), InkButtonVariant.GHOST)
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
    // With no beasts this shows an empty card and returns, the same as MyBeastsTab.
    if (beasts.isEmpty()) {
        InkCard { }
        return
    }
    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Rows are keyed by beast id, as in MyBeastsTab.
        items(beasts.size, key = { beasts[it].id }) { index ->
            InteractionItem(beasts, beastDataMap, onInteraction, index)
        }
    }
}

/** 互动卡片：亲密度与心情，以及四种互动各自的今日剩余次数（每日3次） */
@Composable
private fun InteractionItem(
    beasts: List<SpiritBeast>,
    beastDataMap: Map<String, BeastExtendedData>,
    onInteraction: (String, String) -> Unit,
    index: Int
) {
    val beast = beasts[index]
    // A beast without extended data gets a default record, so the intimacy badge, mood badge and
    // counts come from that record's default values.
    val extData = beastDataMap[beast.id] ?: BeastExtendedData(beast.id)
    // Same day key as SpiritBeastViewModel.interact: device-local date plus the type.
    val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
    // A type that has no entry under today's key counts as 0 uses. Keys from earlier days are
    // never read, so the counts start over each day without being deleted. A key is the
    // eight-digit date, an underscore and the type, such as <date>_pet.
    fun uses(type: String) = extData.interactionCounts["${today}_$type"] ?: 0
    InkCard {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(beast.name, color = InkColors.ink, style = InkTextStyles.bodyMedium)
            IntimacyBadge(getIntimacyLevel(extData.intimacy))
            MoodBadge(extData.mood)
        }
        Text("亲密度效果：${intimacyLevelEffect(getIntimacyLevel(extData.intimacy))}", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
        Spacer(Modifier.height(4.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Each type allows 3 uses a day. InteractionButton disables itself once the count
            // reaches that maximum.
            InteractionButton("抚摸", uses("pet"), 3, InteractionPetClick(onInteraction, beast), Modifier.weight(1f))
            InteractionButton("玩耍", uses("play"), 3, InteractionPlayClick(onInteraction, beast), Modifier.weight(1f))
            InteractionButton("训练", uses("train"), 3, InteractionTrainClick(onInteraction, beast), Modifier.weight(1f))
            InteractionButton("喂食", uses("feed_interact"), 3, InteractionFeedInteractClick(onInteraction, beast), Modifier.weight(1f))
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

/** 亲密等级徽章 */
@Composable
private fun IntimacyBadge(level: IntimacyLevel) {
    // This when is exhaustive over IntimacyLevel, so adding a level will not compile until it is
    // given a color here and an effect text in intimacyLevelEffect.
    val color = when (level) {
        IntimacyLevel.STRANGER -> InkColors.inkFaint
        IntimacyLevel.FAMILIAR -> InkColors.inkLight
        IntimacyLevel.CLOSE -> InkColors.azure
        IntimacyLevel.TRUST -> InkColors.jade
        IntimacyLevel.BOND -> InkColors.cinnabar
    }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(2.dp))
            .background(color.copy(alpha = 0.15f))
            .border(0.5.dp, color, RoundedCornerShape(2.dp))
            .padding(horizontal = 4.dp, vertical = 1.dp)
    ) {
        Text(
            text = level.label,
            style = InkTextStyles.labelSmall,
            color = color
        )
    }
}

/** 心情徽章 */
@Composable
private fun MoodBadge(mood: BeastMood) {
    // The color and the symbol are chosen by two separate exhaustive whens. A new mood needs an
    // entry in both, and in the mood effect text in BeastBattlePreview.
    val color = when (mood) {
        BeastMood.HAPPY -> InkColors.jade
        BeastMood.NORMAL -> InkColors.inkLight
        BeastMood.DOWN -> InkColors.cinnabar
    }
    val symbol = when (mood) {
        BeastMood.HAPPY -> "☀"
        BeastMood.NORMAL -> "☁"
        BeastMood.DOWN -> "☂"
    }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(2.dp))
            .background(color.copy(alpha = 0.15f))
            .border(0.5.dp, color, RoundedCornerShape(2.dp))
            .padding(horizontal = 4.dp, vertical = 1.dp)
    ) {
        Text(
            text = "$symbol${mood.label}",
            style = InkTextStyles.labelSmall,
            color = color
        )
    }
}

/** 亲密等级效果描述 */
private fun intimacyLevelEffect(level: IntimacyLevel): String = when (level) {
    IntimacyLevel.STRANGER -> "无加成"
    IntimacyLevel.FAMILIAR -> "忠诚获取+10%"
    IntimacyLevel.CLOSE -> "攻击+5%"
    IntimacyLevel.TRUST -> "攻击+10%，忠诚获取+20%"
    IntimacyLevel.BOND -> "攻击+15%，防御+10%，忠诚获取+30%"
}

// 战斗数值明细：基础属性 / 实际战斗属性 / 心情 / 亲密度效果 / 装备加成
@Composable
private fun BeastBattlePreview(beast: SpiritBeast, stats: BeastEffectiveStats, data: BeastExtendedData) {
    // The base stats row reads the beast directly. The battle stats row reads the
    // BeastEffectiveStats passed in, so the two rows show the difference that mood, intimacy and
    // equipment make.
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ElementBadge(beast.element)
            Spacer(Modifier.width(6.dp))
            RealmBadge(beast.realm, beast.realmStage)
            Spacer(Modifier.width(6.dp))
            IntimacyBadge(stats.intimacyLevel)
            Spacer(Modifier.width(6.dp))
            MoodBadge(data.mood)
        }
        Spacer(Modifier.height(8.dp))
        InkDivider()
        Spacer(Modifier.height(8.dp))

        Text("基础属性", color = InkColors.inkLight, style = InkTextStyles.labelMedium)
        Spacer(Modifier.height(4.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            StatItem("气血", beast.hp.toString())
            StatItem("攻击", beast.attack.toString())
            StatItem("防御", beast.defense.toString())
            StatItem("速度", beast.speed.toString())
        }
        Spacer(Modifier.height(8.dp))

        Text("实际战斗属性", color = InkColors.cinnabar, style = InkTextStyles.labelMedium)
        Spacer(Modifier.height(4.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            StatItem("气血", stats.hp.toString())
            StatItem("攻击", stats.attack.toString())
            StatItem("防御", stats.defense.toString())
            StatItem("速度", stats.speed.toString())
        }
        Spacer(Modifier.height(8.dp))

        // This text is chosen from the mood in the extended data, not from the stats object. The
        // multiplier shown is only a label.
        val moodEffect = when (data.mood) {
            BeastMood.HAPPY -> "开心：战斗属性×1.2"
            BeastMood.NORMAL -> "普通：战斗属性×1.0"
            BeastMood.DOWN -> "低落：战斗属性×0.7"
        }
        Text("心情效果：$moodEffect", color = InkColors.azure, style = InkTextStyles.bodySmall)
        Text(
            "亲密度效果：${intimacyLevelEffect(stats.intimacyLevel)}",
            color = InkColors.jade,
            style = InkTextStyles.bodySmall
        )

        // The map is keyed by slot name, so there is at most one item per slot, and at most
        // three bonus lines.
        val equipmentList = data.equipment.values
        // With nothing equipped, the equipment section, including its heading, is left out.
        if (equipmentList.isNotEmpty()) {
            Spacer(Modifier.height(4.dp))
            Text("装备加成：", color = InkColors.earth, style = InkTextStyles.bodySmall)
            for (equipment in equipmentList) {
                Text(
                    "  ${equipment.name}：气血+${equipment.hpBonus} 攻+${equipment.attackBonus} " +
                        "防+${equipment.defenseBonus} 速+${equipment.speedBonus}",
                    color = InkColors.inkLight,
                    style = InkTextStyles.labelSmall
                )
            }
        }
        Spacer(Modifier.height(8.dp))

        // Auto-attack damage is calculated from the base SpiritBeast, not from the effective stats
        // shown above.
        Text(
            "自动攻击伤害：${SpiritBeastEngine.calculateBeastAutoAttackDamage(beast)}",
            color = InkColors.earth,
            fontWeight = FontWeight.Bold,
            style = InkTextStyles.bodyMedium
        )
        Text(
            "技能策略：${data.skillStrategy.label}",
            color = InkColors.inkLight,
            style = InkTextStyles.bodySmall
        )
    }
}

// The bestiary tab: a progress line, a status bar and a
// two-column grid of the spirit beast species.
@Composable
private fun BestiaryTab(
    collected: Set<SpiritBeastSpecies>,
    onSpeciesClick: (SpiritBeastSpecies) -> Unit
) {
    // The total counts every SpiritBeastSpecies entry. Progress is the size of the discovered set,
    // so it reaches total only when every species has been discovered.
    val total = SpiritBeastSpecies.entries.size
    val collectedCount = collected.size

    Text(
        text = "收集进度：$collectedCount/$total",
        style = InkTextStyles.labelSmall,
        color = InkColors.inkLight
    )
    InkStatusBar(
        label = "收集",
        current = collectedCount,
        max = total,
        barColor = InkColors.jade
    )

    Spacer(Modifier.height(4.dp))

    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Every species is listed, discovered or not, in enum order. The grid items have no keys,
        // so cells are identified by position.
        items(SpiritBeastSpecies.entries.toList()) { species ->
            BestiaryGridItem(
                species = species,
                isDiscovered = species in collected,
                onClick = { onSpeciesClick(species) }
            )
        }
    }
}

// Lore panel of a spirit beast: its background story, habitat, evolution path and base stats.
@Composable
private fun BeastLoreContent(lore: BeastLore) {
    Column {
        // The pool lookup can return null. In that case the element and realm badges and the base
        // stats section are left out, while the story, habitat and evolution path are still shown.
        val spirit = SpiritBeastPool.getBySpecies(lore.species)

        // 属性 + 境界行
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (spirit != null) {
                ElementBadge(spirit.element)
                Spacer(modifier = Modifier.width(6.dp))
                RealmBadge(spirit.realm, spirit.realmStage)
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // 水墨分隔线
        InkDivider()

        Spacer(modifier = Modifier.height(8.dp))

        // 背景故事
        Text(
            text = "背景故事",
            color = InkColors.earth,
            fontWeight = FontWeight.Bold,
            style = InkTextStyles.labelMedium
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = lore.description,
            color = InkColors.ink,
            style = InkTextStyles.bodyMedium
        )

        Spacer(modifier = Modifier.height(8.dp))

        // 栖息地
        Text(
            text = "栖息地",
            color = InkColors.earth,
            fontWeight = FontWeight.Bold,
            style = InkTextStyles.labelMedium
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = lore.habitat,
            color = InkColors.azure,
            style = InkTextStyles.bodyMedium
        )

        Spacer(modifier = Modifier.height(8.dp))

        // 进化路线
        Text(
            text = "进化路线",
            color = InkColors.earth,
            fontWeight = FontWeight.Bold,
            style = InkTextStyles.labelMedium
        )
        Spacer(modifier = Modifier.height(4.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // An arrow is placed before every step except the first. A three-step path therefore
            // renders as A → B → C, and an empty path renders an empty row.
            lore.evolutionPath.forEachIndexed { index, step ->
                if (index > 0) {
                    Text(
                        text = "→",
                        color = InkColors.inkFaint,
                        style = InkTextStyles.bodySmall
                    )
                }
                // 进化路线节点：圆角边框 + 大地色背景
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(2.dp))
                        .background(InkColors.earth.copy(alpha = 0.1f))
                        .border(
                            width = 0.5.dp,
                            color = InkColors.earth.copy(alpha = 0.5f),
                            shape = RoundedCornerShape(2.dp)
                        )
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    Text(
                        text = step,
                        color = InkColors.earth,
                        style = InkTextStyles.labelSmall
                    )
                }
            }
        }

        // 基础属性（如果找到了精灵数据）
        if (spirit != null) {
            Spacer(modifier = Modifier.height(8.dp))
            InkDivider()
            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = "基础属性",
                color = InkColors.earth,
                fontWeight = FontWeight.Bold,
                style = InkTextStyles.labelMedium
            )
            Spacer(modifier = Modifier.height(4.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                StatItem("气血", spirit.hp.toString())
                StatItem("攻击", spirit.attack.toString())
                StatItem("防御", spirit.defense.toString())
                StatItem("速度", spirit.speed.toString())
            }

            Spacer(modifier = Modifier.height(4.dp))

            // 技能描述
            Text(
                text = "技能：${spirit.skills.joinToString("、")}",
                color = InkColors.inkLight,
                style = InkTextStyles.bodySmall
            )

            Spacer(modifier = Modifier.height(2.dp))

            // 捕捉难度星级
            Text(
                text = "捕捉难度：${"★".repeat(spirit.captureDifficulty.coerceAtMost(5))}",
                color = InkColors.earth,
                style = InkTextStyles.bodySmall
            )
        }
    }
}

// Breeding tab: pick two parents from the list, preview the pairing and start breeding.
@Composable
private fun BreedingTab(
    beasts: List<SpiritBeast>,
    extendedData: Map<String, BeastExtendedData>,
    onBreed: (String, String) -> Unit,
    onWatchAd: () -> Unit
) {
    // This returns before any remember call, so the parent selections exist only while the tab has
    // at least two beasts.
    if (beasts.size < 2) {
        InkCard { Text("需要至少2只灵兽才能繁殖", color = InkColors.inkLight, style = InkTextStyles.bodyMedium) }
        return
    }
    // Parent choices are remembered inside this tab. Switching to another tab removes the tab from
    // composition and clears both choices.
    var parent1 by remember { mutableStateOf<SpiritBeast?>(null) }
    var parent2 by remember { mutableStateOf<SpiritBeast?>(null) }

    InkCard {
        Text("灵兽繁殖", color = InkColors.cinnabar, fontWeight = FontWeight.Bold, style = InkTextStyles.titleSmall)
        Text("同种类灵兽可繁殖后代，消耗1000灵石，消耗品质×80%，无最低限制", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
        Text("繁殖冷却时间：7天", color = InkColors.gold, style = InkTextStyles.bodySmall)
    }

    Spacer(Modifier.height(4.dp))

    // === 语义化 Pick-Two Breeding Slots ===
    val p1 = parent1
    // The delegated vars are copied into locals so the null checks below can smart-cast them.
    // Reading the var again after the check would not smart-cast.
    val p2 = parent2

    // The preview card appears only once both parents are chosen.
    if (p1 != null && p2 != null) {
        val data1 = extendedData[p1.id]
        val data2 = extendedData[p2.id]
        val sameSpecies = p1.species == p2.species
        // Breeding needs two distinct beasts of the same species. The same beast cannot fill both
        // slots from the list, because tapping a selected beast removes it.
        val canBreedNow = sameSpecies && p1.id != p2.id
        val now = System.currentTimeMillis()
        // The cooldown is 7 × 86,400,000 = 604,800,000 ms. A parent is on cooldown only if it has
        // extended data and less than that has passed since its lastBreedTime. A beast without
        // data is never on cooldown.
        val cd = 7L * 86400000L
        val cd1 = data1 != null && (now - data1.lastBreedTime) < cd
        val cd2 = data2 != null && (now - data2.lastBreedTime) < cd

        // Card A: Active Breeding Preview
        InkCard {
            Text("繁殖预览", color = InkColors.earth, fontWeight = FontWeight.Bold, style = InkTextStyles.labelMedium)
            Spacer(Modifier.height(4.dp))
            // Parent display with element icons
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(p1.name, color = InkColors.ink, style = InkTextStyles.bodyMedium)
                    ElementBadge(p1.element)
                }
                Text("×", color = InkColors.cinnabar, style = InkTextStyles.titleMedium)
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(p2.name, color = InkColors.ink, style = InkTextStyles.bodyMedium)
                    ElementBadge(p2.element)
                }
            }
            Spacer(Modifier.height(4.dp))

            // Rich state texts
            if (!sameSpecies) Text("⚠ 种类不同，无法繁殖", color = InkColors.cinnabar, style = InkTextStyles.bodySmall)
            // Remaining days are rounded down and then 1 is added. For example, after 2.5 days the
            // remaining 4.5 days display as 4 + 1 = 5. Right after breeding, 7 whole days display
            // as 8.
            if (cd1) { val rem = ((cd - (now - (data1?.lastBreedTime ?: 0L))) / 86400000L).toInt() + 1
                Text("⚠ ${p1.name}冷却中（${rem}天）", color = InkColors.cinnabar, style = InkTextStyles.bodySmall) }
            if (cd2) { val rem = ((cd - (now - (data2?.lastBreedTime ?: 0L))) / 86400000L).toInt() + 1
                Text("⚠ ${p2.name}冷却中（${rem}天）", color = InkColors.cinnabar, style = InkTextStyles.bodySmall) }

            // The ad button appears when either parent is on cooldown, even if the species also
            // differ.
            if (cd1 || cd2) {
                Spacer(Modifier.height(4.dp))
                InkButton(
                    text = "观仙缘·灵兽繁殖CD加速",
                    onClick = onWatchAd,
                    modifier = Modifier.fillMaxWidth(), variant = InkButtonVariant.GHOST
                )
            }

            // This success text uses the same condition that enables the breed button below.
            if (sameSpecies && !cd1 && !cd2 && p1.id != p2.id) {
                Text("✓ 可以繁殖，消耗1000灵石", color = InkColors.jade, style = InkTextStyles.bodySmall)
                Spacer(Modifier.height(4.dp))
                // The offspring estimate is the integer mean of the parents' stats. For example,
                // hp 300 and 451 give 751 / 2 = 375.
                Text("后代预估属性：气血~${(p1.hp + p2.hp) / 2} 攻击~${(p1.attack + p2.attack) / 2}", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
            }
            Spacer(Modifier.height(8.dp))
            // The button is disabled under the same condition that its onClick checks again, so a
            // click can only breed when the preview shows it is allowed.
            InkButton(
                text = "开始繁殖",
                onClick = {
                    if (canBreedNow && !cd1 && !cd2) {
                        onBreed(p1.id, p2.id)
                        // Both slots are cleared after breeding, which hides the preview card
                        // until two parents are chosen again.
                        parent1 = null; parent2 = null
                    }
                },
                variant = InkButtonVariant.PRIMARY,
                enabled = (canBreedNow && !cd1 && !cd2)
            )
        }
    }

    Spacer(Modifier.height(4.dp))
    Text("选择亲代（点击选择）", color = InkColors.inkLight, style = InkTextStyles.labelMedium)

    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        items(beasts, key = { it.id }) { beast ->
            val isP1 = parent1?.id == beast.id
            val isP2 = parent2?.id == beast.id
            val data = extendedData[beast.id]
            // now is read on each recomposition. Cooldown text and whether a row can be selected
            // update only when the list recomposes, not on a timer.
            val now = System.currentTimeMillis()
            val cooldownMs = 7L * 86400000L // 7天
            val onCooldown = data != null && (now - data.lastBreedTime) < cooldownMs
            // A beast can be selected only if it is off cooldown and one of these holds: it is
            // already chosen, a slot is free, or it matches parent1's species. For example, with a
            // fox in slot 1 and slot 2 empty, every beast off cooldown can be selected. Once both
            // slots are full, only beasts of parent1's species can be selected.
            val canSelect = !onCooldown && (isP1 || isP2 || parent1 == null || parent2 == null || parent1?.species == beast.species)
            val isSelected = isP1 || isP2
            val rarityColor = elementColor(beast.element)

            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(if (isSelected) Modifier.glowBorder(rarityColor, 2.dp, 6.dp) else Modifier)
                    .border(BorderStroke(if (isSelected) 2.dp else 1.dp,
                        if (isSelected) InkColors.cinnabar else if (!canSelect) InkColors.inkFaint else InkColors.jade),
                        inkCardShape())
                    .clickable(enabled = canSelect || isSelected) {
                        // The order of these branches matters. Tapping a chosen parent removes it.
                        // Otherwise the beast fills slot 1, then slot 2. With both slots full, the
                        // tapped beast replaces parent1 and parent2 is cleared. A selected beast
                        // stays clickable even when canSelect is false, so it can always be
                        // removed.
                        when {
                            isP1 -> { parent1 = null }
                            isP2 -> { parent2 = null }
                            parent1 == null -> { parent1 = beast }
                            parent2 == null -> { parent2 = beast }
                            else -> { parent1 = beast; parent2 = null }
                        }
                    },
                color = InkColors.paperDark, shape = inkCardShape()
            ) {
                Column(Modifier.padding(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            if (isP1) Text("【父】", color = InkColors.cinnabar, fontWeight = FontWeight.Bold, style = InkTextStyles.labelMedium)
                            if (isP2) Text("【母】", color = InkColors.cinnabar, fontWeight = FontWeight.Bold, style = InkTextStyles.labelMedium)
                            Text(beast.name, color = InkColors.ink, fontWeight = FontWeight.Bold, style = InkTextStyles.bodyMedium)
                            Text("[${beast.species.label}]", color = rarityColor, style = InkTextStyles.labelMedium)
                            Text(beast.element.label, color = elementColor(beast.element), style = InkTextStyles.labelSmall)
                        }
                        if (onCooldown) {
                            // onCooldown is true only when data is non-null, so the !! here always
                            // has a value. The remaining days use the same rounding as the preview
                            // card.
                            val remaining = ((cooldownMs - (now - data!!.lastBreedTime)) / 86400000L).toInt() + 1
                            Text("冷却${remaining}天", color = InkColors.cinnabar, style = InkTextStyles.labelSmall)
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("经验:${beast.experience}", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
                        Text("气血:${beast.hp}", color = InkColors.cinnabar, style = InkTextStyles.labelSmall)
                        Text("攻:${beast.attack}", color = InkColors.cinnabar, style = InkTextStyles.labelSmall)
                        Text("防:${beast.defense}", color = InkColors.jade, style = InkTextStyles.labelSmall)
                    }
                    RealmBadge(beast.realm, beast.realmStage)
                    // 品质可视化（以捕获难度为品质）
                    QualityBar(beast.captureDifficulty, Modifier.clickable { /* no-op to prevent parent click */ })
                }
            }
        }
    }
}

/** 卡片的微圆角，与 InkCard 相同 */
private fun inkCardShape() = RoundedCornerShape(4.dp)

/** 选中时的外圈光晕描边 */
private fun Modifier.glowBorder(color: Color, width: Dp, radius: Dp): Modifier =
    this.border(width, color.copy(alpha = 0.4f), RoundedCornerShape(radius)).padding(width)

/** 品质条：星级上限为5 */
@Composable
private fun QualityBar(quality: Int, modifier: Modifier = Modifier) {
    // The value is capped at 5 to match maxValue 5, so the bar never goes past full.
    InkStatusBar(label = "品质", value = quality.coerceAtMost(5), maxValue = 5, color = InkColors.gold, modifier = modifier)
}

// ========================================
// 技能学习弹窗
// ========================================

@Composable
private fun SkillLearnDialog(
    beast: SpiritBeast,
    extData: BeastExtendedData,
    skillBooks: List<SkillBook>,
    onLearn: (String) -> Unit,
    onForget: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Learning cost grows with the beast's realm
    val skillCost = when (beast.realm) {
        // This when is exhaustive over RealmType, so adding a realm requires a cost here and in
        // BeastDetailContent's feed cost. The cost is only shown next to each book's name.
        RealmType.LIAN_QI -> 200L
        RealmType.ZHU_JI -> 500L
        RealmType.JIN_DAN -> 1500L
        RealmType.YUAN_YING -> 4000L
        RealmType.HUA_SHEN -> 10000L
        RealmType.LIAN_XU -> 25000L
        RealmType.HE_TI -> 60000L
        RealmType.DA_CHENG -> 150000L
        RealmType.DU_JIE -> 400000L
    }

    // The title and onDismiss are passed by position.
    InkDialog("技能学习", onDismiss) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // 技能栏显示
            Text("技能槽：${extData.learnedSkills.size}/4",
                color = InkColors.ink, style = InkTextStyles.bodyMedium)
            // The slot count includes only learned skills. Innate skills from beast.skills do not
            // count toward the limit of 4.
            Spacer(Modifier.height(4.dp))

            // 已有技能列表
            val allSkills = (beast.skills + extData.learnedSkills).distinct()
            // The list joins innate and learned skills, innate first, with duplicates removed. An
            // empty list shows a placeholder line instead.
            Text("已有技能：", color = InkColors.inkLight, style = InkTextStyles.labelMedium)
            if (allSkills.isEmpty()) {
                Text("暂无技能", color = InkColors.inkFaint, style = InkTextStyles.bodySmall)
            } else {
                allSkills.forEach { skillName ->
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("• $skillName", color = InkColors.ink,
                            style = InkTextStyles.bodySmall, modifier = Modifier.weight(1f))
                        // Only learned skills get a forget button, so innate skills cannot be
                        // removed here. A skill that is both innate and learned still shows the
                        // button.
                        if (extData.learnedSkills.contains(skillName)) {
                            InkButton(
                                "遗忘",
                                { onForget(skillName) },
                                Modifier.width(60.dp),
                                InkButtonVariant.DANGER
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            InkDivider()
            Spacer(Modifier.height(8.dp))

            // 可学习技能书
            Text("可学技能书：", color = InkColors.earth, style = InkTextStyles.labelMedium)
            Spacer(Modifier.height(4.dp))
            LazyColumn(
                modifier = Modifier.height(200.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Books have no keys, so rows are identified by position.
                items(skillBooks) { book ->
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("${book.name}（$skillCost）", color = InkColors.ink,
                            style = InkTextStyles.bodySmall, modifier = Modifier.weight(1f))
                        // The learn button is hidden only when the book's name is already learned.
                        // A book whose name matches an innate skill still offers learning.
                        if (!extData.learnedSkills.contains(book.name)) {
                            InkButton(
                                "学习",
                                { onLearn(book.name) },
                                Modifier.width(60.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The top section lists every equipment slot with its current item or an empty marker. The bottom
 * section lists every available item, and only acquired items that are not already worn can be
 * clicked.
 */
@Composable
private fun EquipDialog(
    beast: SpiritBeast,
    extData: BeastExtendedData,
    availableEquipments: List<BeastEquipment>,
    isEquipmentAcquired: (String) -> Boolean,
    onEquip: (BeastEquipment) -> Unit,
    onUnequip: (BeastEquipmentSlot) -> Unit,
    onDismiss: () -> Unit,
) {
    InkDialog(
        title = "灵兽装备",
        onDismiss = onDismiss,
    ) {
        Column {
            // 当前装备
            Text("当前装备：", style = InkTextStyles.labelMedium, color = InkColors.inkLight)
            Spacer(modifier = Modifier.height(4.dp))
            // Equipment is looked up by slot.name, the enum's name, so it must be stored under
            // that exact key to show here.
            BeastEquipmentSlot.entries.forEach { slot ->
                val equip = extData.equipment[slot.name]
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "${slot.label}：",
                        style = InkTextStyles.bodySmall,
                        color = InkColors.inkLight,
                        modifier = Modifier.width(50.dp)
                    )
                    if (equip != null) {
                        Text(
                            equip.name + "（气血+${equip.hpBonus} 攻+${equip.attackBonus} 防+${equip.defenseBonus} 速+${equip.speedBonus}）",
                            style = InkTextStyles.bodySmall,
                            color = InkColors.ink,
                            modifier = Modifier.weight(1f)
                        )
                        InkButton(text = "卸下", onClick = { onUnequip(slot) }, variant = InkButtonVariant.DANGER, modifier = Modifier.width(50.dp))
                    } else {
                        Text("空", style = InkTextStyles.bodySmall, color = InkColors.inkFaint, modifier = Modifier.weight(1f))
                    }
                }
                Spacer(modifier = Modifier.height(4.dp))
            }

            Spacer(modifier = Modifier.height(8.dp))
            InkDivider()
            Spacer(modifier = Modifier.height(8.dp))

            // 可装备物品列表
            Text("可装备物品（需先从坊市购买，装备消耗300灵石）：", style = InkTextStyles.labelMedium, color = InkColors.earth)
            Spacer(modifier = Modifier.height(4.dp))

            LazyColumn(
                modifier = Modifier.height(200.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                items(availableEquipments) { equip ->
                    val owned = extData.equipment.values.any { it.name == equip.name }
                    // owned means an item with the same name is equipped in any slot. Both owned
                    // and acquired items are drawn in normal colors. Only items that are neither
                    // owned nor acquired are greyed out.
                    val acquired = isEquipmentAcquired(equip.name)
                    val notAcquired = !acquired && !owned

                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(4.dp))
                            .background(if (notAcquired) InkColors.paperDark else InkColors.paper)
                            .clickable(enabled = acquired && !owned) {
                                // The click is enabled only for acquired items that are not
                                // equipped. Owned items and items not yet acquired ignore taps.
                                onEquip(equip)
                            }
                            .padding(6.dp)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    "${equip.slot.label}：${equip.name}",
                                    style = InkTextStyles.bodySmall,
                                    color = if (notAcquired) InkColors.inkLight else InkColors.ink,
                                    fontWeight = FontWeight.Medium
                                )
                                Text(
                                    "气血+${equip.hpBonus} 攻+${equip.attackBonus} 防+${equip.defenseBonus} 速+${equip.speedBonus}",
                                    style = InkTextStyles.labelSmall,
                                    color = if (notAcquired) InkColors.inkFaint else InkColors.inkLight
                                )
                            }
                            Spacer(modifier = Modifier.width(8.dp))
                            // The status label follows the same order as the colors: equipped
                            // first, then available, otherwise not acquired.
                            if (owned) {
                                Text("已装备", style = InkTextStyles.labelSmall, color = InkColors.cinnabar)
                            } else if (acquired) {
                                Text("装备", style = InkTextStyles.labelSmall, color = InkColors.jade)
                            } else {
                                Text("未获取", style = InkTextStyles.labelSmall, color = InkColors.inkFaint)
                            }
                        }
                    }
                }
            }
        }
    }
}

// This part of the file draws the card for a captured beast: its portrait tile,
// name, element, realm, deployment and evolution tags, and its status bars.
// Members declared elsewhere in this file that this part uses:
//   fun getIntimacyLevel(intimacy: Int): IntimacyLevel
//   @Composable fun IntimacyBadge(level: IntimacyLevel)
//   @Composable fun MoodBadge(mood: BeastMood)
//   @Composable fun ElementBadge(type: ElementType)
//   fun elementColor(element: ElementType): Color
/**
 * 灵兽列表卡片
 */
@Composable
private fun CapturedBeastCard(
    beast: SpiritBeast,
    extData: BeastExtendedData?,
    onClick: () -> Unit
) {
    // The whole card uses one click target, which selects the beast. The action buttons are drawn
    // outside the card, in MyBeastsItem.
    InkCard(
        onClick = onClick
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(elementColor(beast.element).copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                // The portrait tile shows the first character of the name, or "?" when the name is
                // empty.
                Text(
                    beast.name.firstOrNull()?.toString() ?: "?",
                    color = elementColor(beast.element),
                    style = InkTextStyles.titleSmall,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(modifier = Modifier.width(10.dp))

            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(beast.name, color = InkColors.ink, style = InkTextStyles.bodyMedium, fontWeight = FontWeight.Medium)
                    Spacer(modifier = Modifier.width(6.dp))
                    ElementBadge(beast.element)
                    // The deployed tag needs extended data with isDeployed set. A beast without
                    // data never shows it.
                    if (extData?.isDeployed == true) {
                        Spacer(modifier = Modifier.width(4.dp))
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(2.dp))
                                .background(InkColors.cinnabar.copy(alpha = 0.15f))
                                .border(0.5.dp, InkColors.cinnabar, RoundedCornerShape(2.dp))
                                .padding(horizontal = 4.dp, vertical = 1.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text("出战", color = InkColors.cinnabar, style = InkTextStyles.labelSmall)
                        }
                    }
                }
                Spacer(modifier = Modifier.height(2.dp))
                RealmBadge(realm = beast.realm, stage = beast.realmStage)

                // 亲密度等级
                if (extData != null) {
                    Spacer(modifier = Modifier.height(2.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        IntimacyBadge(getIntimacyLevel(extData.intimacy))
                        Spacer(modifier = Modifier.width(4.dp))
                        MoodBadge(extData.mood)
                        // The stage tag appears only for stages above 0. An unevolved beast shows
                        // no tag.
                        if (extData.evolutionStage > 0) {
                            Spacer(modifier = Modifier.width(4.dp))
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(2.dp))
                                    .background(InkColors.earth.copy(alpha = 0.15f))
                                    .border(0.5.dp, InkColors.earth, RoundedCornerShape(2.dp))
                                    .padding(horizontal = 4.dp, vertical = 1.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Text("阶${extData.evolutionStage}", color = InkColors.earth, style = InkTextStyles.labelSmall)
                            }
                        }
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(6.dp))
        // The bars use fixed maxima: loyalty out of 100 and experience out of 1000. The intimacy
        // bar below uses 120.
        InkStatusBar(label = "忠诚", value = beast.loyalty, maxValue = 100, barColor = InkColors.jade)
        Spacer(modifier = Modifier.height(4.dp))
        InkStatusBar(label = "经验", value = beast.experience, maxValue = 1000, barColor = InkColors.azure)

        // 亲密度进度条
        if (extData != null) {
            Spacer(modifier = Modifier.height(4.dp))
            // The intimacy bar appears only when extended data exists, like the badges above.
            InkStatusBar(label = "亲密度", value = extData.intimacy, maxValue = 120, barColor = InkColors.purple)
        }
    }
}

// One cell of the bestiary grid: a card holding the species' element badge, name and capture
// difficulty, or a placeholder when the species is still undiscovered.
@Composable
private fun BestiaryGridItem(
    species: SpiritBeastSpecies,
    isDiscovered: Boolean,
    onClick: () -> Unit,
) {
    // Undiscovered cards receive a null onClick, so the lore dialog can only be opened for
    // discovered species.
    InkCard(
        onClick = if (isDiscovered) onClick else null,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            if (isDiscovered) {
                val beast = SpiritBeastPool.getBySpecies(species)
                // When the pool has no entry for the species, the badge color falls back to the
                // color for ElementType.NONE.
                val badgeColor = elementColor(beast?.element ?: ElementType.NONE)
                // Species icon placeholder
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(badgeColor.copy(alpha = 0.15f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        species.label.firstOrNull()?.toString() ?: "?",
                        color = badgeColor,
                        fontWeight = FontWeight.Bold,
                        style = InkTextStyles.titleMedium,
                    )
                }
                Spacer(Modifier.height(6.dp))
                Text(
                    species.label,
                    color = InkColors.ink,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    style = InkTextStyles.bodyMedium,
                )
                // The element and capture difficulty lines need a pool entry. Without one, only
                // the tile and the name are shown.
                beast?.let {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        "${it.element.label}系",
                        color = elementColor(it.element),
                        style = InkTextStyles.labelSmall,
                    )
                    Text(
                        "捕捉难度 ${"★".repeat(it.captureDifficulty.coerceAtMost(5))}",
                        color = InkColors.earth,
                        style = InkTextStyles.labelSmall,
                    )
                }
            } else {
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(InkColors.paperDark),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("???", color = InkColors.inkFaint, style = InkTextStyles.bodyMedium)
                }
                Spacer(Modifier.height(6.dp))
                Text(
                    "未发现",
                    color = InkColors.inkFaint,
                    textAlign = TextAlign.Center,
                    style = InkTextStyles.bodySmall,
                )
            }
        }
    }
}

// Detail panel of a spirit beast: realm, stats, skills, equipment and the feed and release actions.
@Composable
private fun BeastDetailContent(
    beast: SpiritBeast,
    showActions: Boolean,
    data: BeastExtendedData?,
    onFeed: () -> Unit,
    onRelease: () -> Unit
) {
    // This when is exhaustive over RealmType. The cost is only shown on the feed button, and the
    // actual feeding goes through the view model's feedBeast.
    val feedCost = when (beast.realm) {
        RealmType.LIAN_QI -> 100L
        RealmType.ZHU_JI -> 300L
        RealmType.JIN_DAN -> 800L
        RealmType.YUAN_YING -> 2000L
        RealmType.HUA_SHEN -> 5000L
        RealmType.LIAN_XU -> 12000L
        RealmType.HE_TI -> 30000L
        RealmType.DA_CHENG -> 80000L
        RealmType.DU_JIE -> 200000L
    }
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ElementBadge(beast.element)
            Spacer(modifier = Modifier.width(8.dp))
            RealmBadge(beast.realm, beast.realmStage)
            if (data != null) {
                Spacer(modifier = Modifier.width(8.dp))
                IntimacyBadge(getIntimacyLevel(data.intimacy))
                Spacer(modifier = Modifier.width(4.dp))
                MoodBadge(data.mood)
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        InkDivider()
        Spacer(modifier = Modifier.height(8.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            StatItem("气血", beast.hp.toString())
            StatItem("攻击", beast.attack.toString())
            StatItem("防御", beast.defense.toString())
            StatItem("速度", beast.speed.toString())
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Innate skills are listed first, then learned ones, joined with duplicates removed, as in
        // SkillLearnDialog.
        val allSkills = beast.skills + (data?.learnedSkills ?: emptyList())
        Text(
            text = "技能：${allSkills.distinct().joinToString("、")}",
            style = InkTextStyles.bodySmall,
            color = InkColors.inkLight
        )
        // 装备信息
        if (data != null && data.equipment.isNotEmpty()) {
            Spacer(modifier = Modifier.height(4.dp))
            val equipText = data.equipment.values.joinToString("、") { it.name }
            Text(
                text = "装备：$equipText",
                style = InkTextStyles.bodySmall,
                color = InkColors.earth
            )
        }
        // The screen passes beast.isCaptured as showActions. Captured beasts get the status bars
        // and the feed and release buttons. Other beasts show only their capture difficulty.
        if (showActions) {
            Spacer(modifier = Modifier.height(8.dp))
            InkStatusBar(label = "忠诚", value = beast.loyalty, maxValue = 100, color = InkColors.jade)
            Spacer(modifier = Modifier.height(4.dp))
            InkStatusBar(label = "经验", value = beast.experience, maxValue = 1000, color = InkColors.azure)
            if (data != null) {
                Spacer(modifier = Modifier.height(4.dp))
                InkStatusBar(label = "亲密度", value = data.intimacy, maxValue = 120, color = InkColors.purple)
            }
            Spacer(modifier = Modifier.height(8.dp))
            InkDivider()
            Spacer(modifier = Modifier.height(8.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                InkButton(
                    text = "喂养(${feedCost}灵石)",
                    onClick = onFeed,
                    modifier = Modifier.weight(1f),
                    variant = InkButtonVariant.PRIMARY
                )
                InkButton(
                    text = "放生",
                    onClick = onRelease,
                    modifier = Modifier.weight(1f),
                    variant = InkButtonVariant.DANGER
                )
            }
        } else {
            Spacer(modifier = Modifier.height(8.dp))
            // The star count is capped at 5, like the bestiary.
            Text(
                text = "捕捉难度：${"★".repeat(beast.captureDifficulty.coerceAtMost(5))}",
                style = InkTextStyles.bodySmall,
                color = InkColors.earth
            )
        }
    }
}

// ═══════════════════════════════════════════════════
// 小组件
// ═══════════════════════════════════════════════════

@Composable
private fun StatItem(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            label,
            color = InkColors.inkLight,
            style = InkTextStyles.labelSmall
        )
        Text(
            value,
            color = InkColors.ink,
            style = InkTextStyles.labelLarge
        )
    }
}

@Composable
private fun ElementBadge(type: com.bravalin.insaitjoyball.zhutian.data.model.ElementType) {
    // The badge fills with the element color at 15% alpha and uses the full color for its border
    // and text.
    val color = elementColor(type)
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(2.dp))
            .background(color.copy(alpha = 0.15f))
            .border(0.5.dp, color, RoundedCornerShape(2.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp)
    ) {
        Text(type.label, color = color, style = InkTextStyles.labelSmall)
    }
}

/**
 * This is exhaustive over every ElementType entry, so a new element must be given a color here
 * before the code compiles.
 */
private fun elementColor(element: com.bravalin.insaitjoyball.zhutian.data.model.ElementType): Color {
    return when (element) {
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.METAL -> InkColors.metal
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.WOOD -> InkColors.wood
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.WATER -> InkColors.water
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.FIRE -> InkColors.fire
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.EARTH -> InkColors.earth
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.WIND -> InkColors.wind
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.THUNDER -> InkColors.thunder
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.ICE -> InkColors.ice
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.YIN -> InkColors.purple
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.DEMON -> InkColors.cinnabar
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.LIGHT -> InkColors.gold
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.NONE -> InkColors.inkFaint
    }
}

// ═══════════════════════════════════════════════════
// 进化系统
// ═══════════════════════════════════════════════════

private fun getEvolvedNameLocal(species: SpiritBeastSpecies, stage: Int): String {
    // Each species has three stage names. Some names appear under more than one species, so a name
    // cannot be used to find its species.
    val names = when (species) {
        SpiritBeastSpecies.FOX -> listOf("灵狐", "天狐", "九尾天狐")
        SpiritBeastSpecies.TURTLE -> listOf("玄龟", "灵龟", "玄武")
        SpiritBeastSpecies.CROW -> listOf("火鸦", "炎鸦", "朱雀")
        SpiritBeastSpecies.PHOENIX -> listOf("冰凰", "寒凰", "冰鸾")
        SpiritBeastSpecies.ROC -> listOf("雷鹏", "天鹏", "大鹏金翅鸟")
        SpiritBeastSpecies.WHALE -> listOf("虚空鲸", "虚空巨鲸", "吞天鲸")
        SpiritBeastSpecies.DRAGON -> listOf("幼龙", "蛟龙", "真龙")
        SpiritBeastSpecies.TIGER -> listOf("白虎", "灵虎", "庚金白虎")
        SpiritBeastSpecies.SNAKE -> listOf("青蛇", "灵蛇", "青蛟")
        SpiritBeastSpecies.DEER -> listOf("仙鹿", "灵鹿", "九色鹿")
        SpiritBeastSpecies.CRANE -> listOf("仙鹤", "灵鹤", "九天玄鹤")
        SpiritBeastSpecies.CARP -> listOf("锦鲤", "灵鲤", "龙鲤")
        SpiritBeastSpecies.BUTTERFLY -> listOf("灵蝶", "凤蝶", "七彩蝶")
        SpiritBeastSpecies.RABBIT -> listOf("玉兔", "月兔", "银月兔")
        SpiritBeastSpecies.OWL -> listOf("夜枭", "幽枭", "暗影枭")
        SpiritBeastSpecies.LION -> listOf("小狮", "雄狮", "金毛狮")
        SpiritBeastSpecies.PEACOCK -> listOf("孔雀", "灵孔雀", "九彩孔雀")
        SpiritBeastSpecies.WOLF -> listOf("银狼", "魔狼", "啸月狼")
        SpiritBeastSpecies.QILIN -> listOf("玉麒麟", "祥瑞麒麟", "五行麒麟")
        SpiritBeastSpecies.SWAN -> listOf("天鹅", "银天鹅", "凌波天鹅")
        SpiritBeastSpecies.GRIFFIN -> listOf("金翅大鹏", "大鹏王", "鲲鹏")
        SpiritBeastSpecies.SERPENT -> listOf("蛟龙", "螭龙", "应龙")
        SpiritBeastSpecies.CHEETAH -> listOf("玄豹", "暗豹", "风豹")
        SpiritBeastSpecies.UNICORN -> listOf("独角兽", "圣兽", "天马")
        SpiritBeastSpecies.BASILISK -> listOf("九头蛇", "海德拉", "上古蛇神")
        SpiritBeastSpecies.ANCIENT_DRAGON -> listOf("古龙", "祖龙", "洪荒祖龙")
        SpiritBeastSpecies.THUNDER_BEAST -> listOf("雷兽", "雷麒麟", "天雷兽")
        SpiritBeastSpecies.CELESTIAL -> listOf("天马", "神圣天马", "天使兽")
        SpiritBeastSpecies.DIVINE_BEAST -> listOf("神兽·白泽", "瑞兽", "祥瑞神兽")
        SpiritBeastSpecies.PRIMORDIAL_DRAGON -> listOf("原始祖龙", "太初祖龙", "混沌祖龙")
    }
    // Stages 0 to 2 pick the matching name. Any other stage, including a negative one, returns the
    // last name. For example, stage 3 and stage -1 both give the third name.
    return if (stage >= 0 && stage < names.size) names[stage] else names.last()
}

// ── State getter helpers (for State delegation) ───────────────────────────

private fun realmFromState(realm: State<RealmType>): RealmType = realm.value

/**
 * This unwraps a State holding the extended data map, in the same way realmFromState does for the
 * realm.
 */
private fun extendedDataFromState(data: State<Map<String, BeastExtendedData>>): Map<String, BeastExtendedData> = data.value

// ── State setter helpers (for MutableState delegation) ─────────────────────

private fun setSelectedBeast(state: MutableState<SpiritBeast?>, value: SpiritBeast?) { state.value = value }
/**
 * These setters assign the given value to whichever holder is passed in, like setSelectedBeast.
 */
private fun setSelectedSpecies(state: MutableState<SpiritBeastSpecies?>, value: SpiritBeastSpecies?) { state.value = value }
private fun setBreedingSelection1(state: MutableState<SpiritBeast?>, value: SpiritBeast?) { state.value = value }
private fun setBreedingSelection2(state: MutableState<SpiritBeast?>, value: SpiritBeast?) { state.value = value }

// Battle tab: the deployed beast card and the scrollable beast list.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BattleTab(
    beasts: List<SpiritBeast>,
    extendedList: Map<String, BeastExtendedData>,
    onDeployChange: (String, Boolean) -> Unit,
    onStrategyChange: (String, SkillStrategy) -> Unit,
    onClickBeast: (SpiritBeast) -> Unit
) {
    // With no beasts this shows a placeholder card and returns before the deployed card or the
    // list is drawn.
    if (beasts.isEmpty()) {
        InkCard { Text("暂无灵兽", style = InkTextStyles.bodyMedium, color = InkColors.inkLight) }
        return
    }

    // 当前出战灵兽
    val deployedBeast = beasts.firstOrNull { extendedList[it.id]?.isDeployed == true }

    // 出战灵兽卡片
    if (deployedBeast != null) {
        // deployedBeast is the first beast in list order whose data marks it as deployed. If
        // several are flagged, only that first one appears in this card, while each flagged row
        // below still shows its own tag.
        val ext = extendedList[deployedBeast.id] ?: BeastExtendedData(deployedBeast.id)
        InkCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("出战灵兽：", style = InkTextStyles.bodyMedium, color = InkColors.inkLight)
                Text(
                    deployedBeast.name,
                    style = InkTextStyles.bodyMedium,
                    color = InkColors.cinnabar,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.width(8.dp))
                ElementBadge(deployedBeast.element)
                RealmBadge(deployedBeast.realm, deployedBeast.realmStage)
            }
            Spacer(Modifier.height(4.dp))
            Text("技能策略：${ext.skillStrategy.label}", style = InkTextStyles.bodySmall, color = InkColors.azure)
            // Damage is calculated from the base beast, the same as in the battle preview dialog.
            Text(
                "自动攻击伤害：${
                    com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastEngine.calculateBeastAutoAttackDamage(deployedBeast)
                }",
                style = InkTextStyles.bodySmall, color = InkColors.earth
            )
        }
    } else {
        InkCard {
            Text(
                "当前无出战灵兽，在下方列表中打开「出战」开关",
                style = InkTextStyles.bodySmall,
                color = InkColors.inkLight
            )
        }
    }

    Spacer(Modifier.height(4.dp))
    Text("灵兽列表", style = InkTextStyles.titleSmall, color = InkColors.ink)

    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Rows are keyed by beast id, as in the other tabs.
        items(beasts, key = { it.id }) { beast ->
            val ext = extendedList[beast.id] ?: BeastExtendedData(beast.id)

            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = InkColors.paper.copy(alpha = 0.5f)
            ) {
                // clickable comes before padding, so the padded area also responds to taps.
                // Tapping only selects the beast, which opens the detail dialog.
                Column(
                    modifier = Modifier
                        .clickable { onClickBeast(beast) }
                        .padding(10.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(beast.name, style = InkTextStyles.bodyMedium, color = InkColors.ink)
                        Spacer(Modifier.width(6.dp))
                        RealmBadge(beast.realm, beast.realmStage)
                        Spacer(Modifier.width(4.dp))
                        ElementBadge(beast.element)
                        Spacer(Modifier.weight(1f))
                        if (ext.isDeployed) {
                            Text("出战", style = InkTextStyles.labelMedium, color = InkColors.jade)
                        }
                    }
                    Text(
                        "攻 ${beast.attack} 防 ${beast.defense} 速 ${beast.speed}",
                        style = InkTextStyles.labelMedium,
                        color = InkColors.inkLight
                    )

                    Spacer(Modifier.height(4.dp))

                    // 出战开关和技能策略（同一行）
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                "出战",
                                style = InkTextStyles.labelSmall,
                                color = InkColors.inkLight
                            )
                            Spacer(Modifier.width(4.dp))
                            // The switch is controlled by ext.isDeployed. Toggling it only reports
                            // the new value, and the switch moves once the updated extended data
                            // arrives.
                            Switch(
                                checked = ext.isDeployed,
                                onCheckedChange = { onDeployChange(beast.id, it) },
                                modifier = Modifier.height(24.dp)
                            )
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                "策略",
                                style = InkTextStyles.labelSmall,
                                color = InkColors.inkLight
                            )
                            Spacer(Modifier.width(4.dp))
                            // There is one segmented button per SkillStrategy entry.
                            // itemShape(index, count) rounds only the outer ends of the first and
                            // last buttons. The selected button is the one matching the beast's
                            // current strategy.
                            SingleChoiceSegmentedButtonRow {
                                SkillStrategy.entries.forEachIndexed { index, strategy ->
                                    SegmentedButton(
                                        shape = SegmentedButtonDefaults.itemShape(
                                            index,
                                            SkillStrategy.entries.size
                                        ),
                                        selected = ext.skillStrategy == strategy,
                                        onClick = { onStrategyChange(beast.id, strategy) },
                                        label = {
                                            Text(
                                                strategy.label,
                                                style = InkTextStyles.labelSmall
                                            )
                                        }
                                    )
                                }
                            }
                        }
                    }
                    // Auto-attack damage is shown only on deployed rows.
                    if (ext.isDeployed) {
                        Text(
                            "自动攻击伤害: ${
                                com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastEngine.calculateBeastAutoAttackDamage(
                                    beast
                                )
                            }",
                            style = InkTextStyles.labelSmall, color = InkColors.earth
                        )
                    }
                }
            }
        }
    }
}
